/*
 * Hosts a WebView screen that loads an asset page named by an intent extra, a saved back/forward
 * state, or a default URL from resources, in that order of preference. onCreate configures the
 * WebView, attaches ChromeClient for storage quota and geolocation prompts and UrlWebViewClient
 * for navigation, and sends downloads to other apps. UrlWebViewClient passes each non-empty
 * navigation through handleUrlLoading, which hands special schemes and non-web links to other apps
 * and records lastUrl so a later about:blank load can return to it. A geolocation request without
 * runtime permission parks its callback in pendingGeoCallback and pendingGeoOrigin until
 * onRequestPermissionsResult answers request code 1. Page start and finish toggle
 * loadingInProgress and the refresh item's action view.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334957 extends MivorioActivity
{

    /**
     * Assigned in onCreate from the layout; onSaveInstanceState and onKeyDown use it without a
     * null check, so they rely on onCreate having run first.
     */
    WebView webView;
    /**
     * Null until the options menu is inflated, which is why showRefreshItem and onPageFinished
     * check it before touching it.
     */
    MenuItem refreshMenuItem;
    /**
     * -1 means not resolved yet; onCreate only asks ThemeResolver when it still holds -1.
     */
    int pageId = -1;
    /**
     * When true, handleUrlLoading skips the sms/smsto branch and sends any link its scheme checks
     * did not match to another app, unless it is a web URI.
     */
    private boolean handleExternally = true;
    /**
     * True between onPageStarted and onPageFinished, so a menu created after a load began can
     * still show the refresh item expanded.
     */
    private boolean loadingInProgress = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and whether ChromeClient can ever
     * grant a location request.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomControlsEnabled = true;
    /**
     * Kept with pendingGeoOrigin between the permission request and its result; both are cleared
     * after the result is delivered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Custompage334957_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Shared by every instance because it is static; only used to test the current theme name.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();

    protected boolean isParentReachable()
    {
        // The parent screen counts as reachable only when the theme check matches the string
        // "material".
        return themeHelper.matchesTheme(this, "material");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private int lastId = -1;
    /**
     * Fine and coarse location are always requested together with request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this.pageId == -1)
        {
            this.pageId = ThemeResolver.resolve(this);
        }
        // Sets the toolbar title from the same string resource that getActivityTitleForAnalytics
        // reports.
        setToolbarTitle(R.string.Custompage334957_activity_title);

        // initializing cookie syncing
        CookieSyncManager.createInstance(this);
        // getting the reference of the web view from its id defined in layout XML file
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is switched on in the settings only when the flag is set; otherwise the
        // settings are left as they are.
        if (this.geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());
        // JavaScript, automatic window opening, database storage and DOM storage are enabled so
        // that scripted pages and their local storage work inside the view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, e.g. com.mivorio.dev7644.app410631 gives
        // /data/data/com.mivorio.dev7644.app410631/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed content and third-party cookies are set only on API 21 and above, where those
        // calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Allow mixed content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Allow third party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only above API 7, where the call is available.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        // On-screen zoom buttons stay hidden even when built-in zoom is on, so pinch zoom works
        // without overlay controls.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);

        // Downloads are never saved by the WebView; the URL goes out first as an ACTION_VIEW
        // intent carrying the MIME type, then through IntentHelper.openUrl, and if that also finds
        // no app, a toast is shown.
        webView.setDownloadListener(new DownloadListener()
        {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try
                {
                    startActivity(i);
                } catch (ActivityNotFoundException ex)
                {
                    try
                    {
                        IntentHelper.openUrl(webView.getContext(), url);
                    }
                    catch (ActivityNotFoundException e2)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null)
        {
            navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        // A non-empty extra wins over saved state, so an activity recreated from an intent with
        // the extra reloads the asset page and drops the restored history.
        if ((navigationPage != null && !navigationPage.equals("")))
        {
            String url = "file:///android_asset/Custompage334957" + navigationPage;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null)
        {
            // Restores the back/forward list that onSaveInstanceState stored into the same bundle.
            webView.restoreState(savedInstanceState);
        }
        else
        {
            // loading the page's default content
            webView.loadUrl(getString(R.string.Custompage334957_webview_content));
        }

        //LOAD CONTENT AD
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        // The refresh item is kept so page loads can expand and collapse its action view; if a
        // load is already running when the menu appears, it is expanded at once.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (this.loadingInProgress)
        {
            showRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Requests the same content-placement ad again into the same container after the
        // superclass handles the delayed load.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh:
                // Refresh reloads the current page and still reports the item as handled if the
                // WebView does not exist yet.
                if (webView != null)
                {
                    webView.reload();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause()
    {
        super.onPause();
        // The WebView pause is called through reflection by name, so a missing or failing method
        // is ignored rather than crashing the pause.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused and restarts in onResume, so the two calls must stay
        // paired.
        CookieSyncManager.getInstance().stopSync();
    }

    @SuppressWarnings("unchecked")
    private void invokeWebViewMethod(String methodName)
    {
        if (webView == null)
        {
            return;
        }
        try
        {
            Method m = WebView.class.getMethod(methodName);
            m.invoke(webView);
        } catch (NoSuchMethodException e)
        {
            // ignore; method not found
        } catch (IllegalAccessException e)
        {
            // ignore; unable to invoke method
        } catch (InvocationTargetException e)
        {
            // ignore; error invoking method
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume()
    {
        super.onResume();
        // Mirrors onPause: resumes the WebView through reflection, then restarts cookie syncing.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results for other request codes, or results arriving after the pending callback was
        // cleared, go to the superclass instead.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // location is granted only if every requested permission was granted
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                granted = false;
                break;
            }
        }
        // Passing false for retain means the WebView does not remember the answer, so the page is
        // asked again next time; the fields are then cleared so a late duplicate result falls
        // through to the superclass.
        pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
        // Saves the WebView history into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outstate);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through the WebView history; only when there is no page to go back to
        // does the activity handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected final void showRefreshItem()
    {
        // Expands the refresh item's action view while a page loads; onPageFinished collapses it
        // again.
        if (this.refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
    }

    /*
     * class that extends WebChromeClient
     *
     */
    private final class ChromeClient extends WebChromeClient
    {

        @Override
        @SuppressWarnings("deprecation")
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size whatever the current quota or total usage is, e.g.
            // an estimate of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // When the flag is off, the request is denied at once without being remembered.
            if (Custompage334957.this.geolocationEnabled)
            {
                int grant = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334957.this, Manifest.permission.ACCESS_FINE_LOCATION);
                int grant2 = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334957.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                // The origin is granted immediately only when both fine and coarse location are
                // already granted; one missing permission starts the request flow.
                if ((grant == PackageManager.PERMISSION_GRANTED) && grant2 == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // The callback and origin are stored before asking, because the answer arrives
                    // later in onRequestPermissionsResult or in the dialog listeners.
                    Custompage334957.this.pendingGeoCallback = callback;
                    Custompage334957.this.pendingGeoOrigin = origin;
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(Custompage334957.this,
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean shouldShowRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(Custompage334957.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
                    // A rationale dialog is shown first if the system says a rationale is due for
                    // either permission; OK starts the request with code 1, while Cancel or
                    // dismissing the dialog denies the stored origin.
                    if (shouldShowRationale || shouldShowRationale2)
                    {
                        String prompt = Custompage334957.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334957.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Custompage334957.this.pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog)
                            {
                                Custompage334957.this.pendingGeoCallback.invoke(Custompage334957.this.pendingGeoOrigin, false, false);
                            }
                        };
                        // Show some kind of dialog
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage334957.this);
                        builder.setMessage(prompt)
                                .setPositiveButton(android.R.string.ok, clicker)
                                .setNegativeButton(android.R.string.cancel, clicker)
                                .setOnCancelListener(cancel)
                                .create()
                                .show();
                    }
                    else
                    {
                        // With no rationale needed, permission is requested directly with code 1.
                        ActivityCompat.requestPermissions(Custompage334957.this, locationPermissions, 1);
                    }
                }
            }
            else
            {
                callback.invoke(origin, false, false);
            }
        }
    }

    /*
    * This class extends WebViewClient
    */
    private final class UrlWebViewClient extends WebViewClient
    {
        /**
         * Holds the last URL this client handled or handed to another app; it starts empty and is
         * what an about:blank load returns to.
         */
        String lastUrl = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Marks the load as running and expands the refresh item; onPageFinished reverses
            // both.
            loadingInProgress = true;
            showRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }


        @Override
        public void onPageFinished(WebView view, String url)
        {
            loadingInProgress = false;
            if (Custompage334957.this.refreshMenuItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage334957.this.refreshMenuItem);
            }
            // After each finished page, cookies are flushed so they survive the process.
            CookieSyncManager.getInstance().sync();
        }

        private boolean launchIntentWithAction(String action, Uri uri, int defaultErrorMessage)
        {
            // The URI is recorded before launching, so lastUrl points at it even when no app could
            // open it.
            lastUrl = uri.toString();
            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e)
            {
                // Any launch failure is caught; a message id of 0 suppresses the toast, and
                // callers here ignore the returned flag.
                if (defaultErrorMessage != 0)
                {
                    Toast.makeText(getApplicationContext(), defaultErrorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Builds the intent through IntentHelper.createIntent; the caller here passes the URI
         * scheme as the action argument, and any failure shows the generic "no app" toast.
         */
        private boolean launchIntentForUri(Uri uri, String action)
        {
            lastUrl = uri.toString();
            try
            {
                Intent intent = IntentHelper.createIntent(uri, action);
                startActivity(intent);
                return true;
            } catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returning true keeps the WebView from loading the URI. Returning false lets it load. The
         * checks run in order and the first match wins: app links, tel, sms, mailto, geo,
         * market, vnd.youtube, then the external catch-all.
         */
        private boolean handleUrlLoading(WebView view, Uri forcedUri)
        {
            Uri uri = forcedUri;
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App links are checked before any scheme and always consume the navigation, even when
            // opening fails, in which case a toast shows the URI.
            if (UriUtils.isAppLink(uri))
            {
                boolean opened = IntentHelper.openAppLink(Custompage334957.this, uri);
                if (!opened)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            String dataString = url;
            // check for the tel: scheme
            if ("tel".equals(scheme))
            {
                // tel links open the dialer with the extracted number rather than placing a call.
                launchIntentWithAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            // check for mailto: scheme
            if ("mailto".equals(scheme))
            {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            // check for geo: scheme
            if ("geo".equals(scheme))
            {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            // check for market: protocol
            if ("market".equals(scheme))
            {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            // check for vnd.youtube: protocol
            if ("vnd.youtube".equals(scheme))
            {
                launchIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // open any other link outside the WebView
            if (handleExternally)
            {
                String fixed = null;
                Uri fixedUri = null;
                try
                {
                    // Web URIs are loaded by the WebView itself rather than handed out.
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = dataString;
                        return false;
                    }
                    fixedUri = IntentFactory.toExternalUri(uri);
                    fixed = fixedUri.toString();
                    try
                    {
                        IntentHelper.openUrl(view.getContext(), fixed);
                    } catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fixed;
                    return true;
                } catch (Exception ex)
                {
                    // reported by the toasts below
                }
                // After an exception, the toast names the web URI if it was one, else the
                // converted URI if the conversion had succeeded before opening failed, else the
                // original URI.
                if (UriUtils.isWebUri(uri))
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = dataString;
                    return true;
                }
                if (fixedUri != null)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fixedUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = fixed;
                    return true;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                lastUrl = dataString;
                return true;
            }
            // This asset URL always loads in place.
            if ("file:///android_asset/webkit/".equals(url))
            {
                return false;
            }
            // Reached only when handleExternally is false, since that branch always returns; e.g.
            // lastUrl "tel:123" is dispatched again and redials, while an https lastUrl is loaded
            // into the view.
            if ("about:blank".equalsIgnoreCase(url))
            {
                // Follow the last URL if it was one of the app-handled schemes,
                // otherwise reload it in the WebView.
                boolean redirect = false;
                String backUrlString = lastUrl;
                Uri lastUri = Uri.parse(backUrlString);
                if (lastUri != null)
                {
                    String scheme2 = lastUri.getScheme();
                    if ("mivorio".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2)
                            || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2)
                            || "sms".equals(scheme2) || "smsto".equals(scheme2))
                    {
                        redirect = true;
                    }
                }
                if (redirect)
                {
                    // If the fallback url is one of our app links then
                    // redirect to it.
                    handleUrlLoading(view, lastUri);
                    return true;
                }

                // Re-load the previously registered URL.
                view.loadUrl(lastUrl);
                return true;
            }
            // Any other URL is recorded and left for the WebView to load.
            lastUrl = url;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed without loading anything, and lastUrl takes that
            // value.
            if (url == null || url.equals(""))
            {
                this.lastUrl = url;
                return true;
            }
            return this.handleUrlLoading(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return this.handleUrlLoading(view, request.getUrl());
        }
    }
}
