/*
 * Hosts a configurable WebView page inside the app's activity framework. onCreate sets up the
 * WebView's JavaScript, storage, zoom, cookies and downloads, then loads an asset page named by an
 * intent extra, restored history, or a URL from a string resource. CustomWebChromeClient answers
 * storage-quota and geolocation prompts; it parks a pending geolocation callback and origin in
 * activity fields until a dialog or onRequestPermissionsResult (request code 1) resolves them.
 * CustomWebViewClient sends every navigation through handleUrlOverride, which hands special
 * schemes (and, when externalHandling is set, all non-web URIs) to other apps and keeps lastUrl
 * current. Page start and finish flip pageLoading and expand or collapse the refresh menu item,
 * while onPause and onResume pause the WebView and cookie syncing.
 */
package com.mivorio.dev7644.app410631;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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

public class Custompage334705 extends MivorioActivity
{
	/**
	 * Shared by all instances; isParentReachable asks it whether this activity matches the
	 * "material" theme.
	 */
	private static MivorioActivity.ThemeChecker reachability;
	/**
	 * Both location permissions are requested together, always with request code 1, which
	 * onRequestPermissionsResult matches on.
	 */
	private static String[] locationPermissions;
	WebView webView;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
	 * -1.
	 */
	int cachedId = -1;
	/**
	 * True by default: handleUrlOverride then opens every non-web URI in another app and consumes
	 * the navigation. When false, SMS links go through openIntentUri and other unknown URLs stay
	 * in the WebView.
	 */
	private boolean externalHandling;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built mid-load starts with the refresh item expanded.
	 */
	private boolean pageLoading;
	/**
	 * False by default, so the WebView geolocation setting is never switched on and every
	 * geolocation prompt is denied.
	 */
	private boolean geolocationEnabled;
	/**
	 * Held from a geolocation prompt until the permission result arrives;
	 * onRequestPermissionsResult answers it only when both this and the origin are non-null.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback;
	private String pendingLocationOrigin;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together, while
     * the on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomControlsEnabled;
	/**
	 * Null until onCreateOptionsMenu runs, so updateRefreshItem and onPageFinished check it before
	 * use.
	 */
	MenuItem refreshItem;

    public Custompage334705()
    {
        externalHandling = true;
        pageLoading = false;
        geolocationEnabled = false;
        zoomControlsEnabled = true;
        pendingLocationCallback = null;
        pendingLocationOrigin = null;
    }

    static
    {
        reachability = new MivorioActivity.ThemeChecker();
        locationPermissions = new String[] {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
        };
    }

	@Override
	protected String getActivityTitleForAnalytics()
	{
        return getString(R.string.Custompage334705_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	@Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

	@Override
    protected boolean isDetailActivity()
    {
    	return false;
    }
	@Override
    protected boolean isParentReachable()
    {
    	return reachability.matchesTheme(this, "material");
    }

	/** Calls a no-argument WebView method by name, ignoring any failure. */
	private void invokeWebViewMethod(String name)
	{
            // Reflection lets onPause and onResume call WebView methods by name; a missing method
            // or one that throws is ignored. Nothing happens while webView is still null.
            if(webView != null)
            try
            {
                java.lang.reflect.Method method = WebView.class.getMethod(name, new Class[0]);
                method.invoke(webView, new Object[0]);
            }
            catch(NoSuchMethodException ignored) { }
            catch(IllegalAccessException ignored) { }
            catch(InvocationTargetException ignored) { }
	}

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(cachedId == -1)
            cachedId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage334705_activity_title);
        // The CookieSyncManager singleton must exist before onResume, onPause and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomWebChromeClient());
        if(geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name so it lies under the app's own data
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies are only set on API 21 and later.
        if(android.os.Build.VERSION.SDK_INT >= 21)
        {
            webView.getSettings().setMixedContentMode(2);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if(android.os.Build.VERSION.SDK_INT > 7)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom, overview mode and wide viewport all follow zoomControlsEnabled.
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);
        webView.setDownloadListener(new DownloadListener()
                {
                    @Override
                    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                    {
                        // Downloads are never fetched by the WebView. A VIEW intent with the URL
                        // and MIME type is tried first, then IntentHelper.openUrl if no activity
                        // matches, and a toast appears if that also finds none.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(Uri.parse(url), mimetype);
                        try
                        {
                            Custompage334705.this.startActivity(intent);
                        }
                        catch(ActivityNotFoundException anfEx)
                        {
                            try
                            {
                                IntentHelper.openUrl(Custompage334705.this.webView.getContext(), url);
                            }
                            catch (ActivityNotFoundException e2)
                            {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        // Load order: a non-empty NAVIGATION_PAGE extra wins, then saved WebView state, then the
        // URL in the string resource.
        String navigationPage = "";
        Intent intent = getIntent();
        if(intent != null)
            navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        if((navigationPage == null) || (navigationPage.equals("")))
        {
            if(savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            } else
            {
                webView.loadUrl(getString(R.string.Custompage334705_webview_content));
            }
        } else
        {
            String pageUrl = "file:///android_asset/Custompage334705" + navigationPage;
            webView.loadUrl(pageUrl);
        }
        // onDelayedAdLoad repeats this same ad request into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed found refreshItem null in onPageStarted, so
        // the loading indicator is expanded here instead.
        if(pageLoading)
            updateRefreshItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history first; the activity handles it only when no history is
        // left.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.refresh)
        {
            // Refresh reloads the current page; the item is consumed even when webView is null.
            if(webView != null)
                webView.reload();
            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses the WebView and stops cookie syncing while hidden; onResume reverses both steps
        // in the same order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        // Other request codes, or results arriving with no pending prompt, go to the superclass.
        if(requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Granted only if there is at least one result and every entry is 0
        // (PackageManager.PERMISSION_GRANTED). An empty array counts as denied, and {0, -1} gives
        // false at the second entry.
        boolean granted = false;
        if(grantResults.length > 0)
        {
            int results[] = grantResults;
            int i = 0;
            granted = true;
            while(i < results.length)
            {
                if(results[i] == 0)
                {
                    i++;
                    continue;
                }
                granted = false;
                break;
            }
        }
        // The final false tells the WebView not to retain the decision, so the next prompt from
        // this origin asks again.
        pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
        // Clearing both fields makes later results fall through to the superclass.
        pendingLocationCallback = null;
        pendingLocationOrigin = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // This saved history is what onCreate restores when no navigation extra is given.
        webView.saveState(outState);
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

    /**
     * The expanded action view serves as the loading indicator; onPageFinished collapses it.
     */
    protected final void updateRefreshItem()
    {
        if(refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    private final class CustomWebChromeClient extends WebChromeClient
    {
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the page's estimate: a 5 MB estimated size yields a 10 MB quota,
            // whatever the current quota is.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if(Custompage334705.this.geolocationEnabled)
            {
                // If both permissions are already held, the origin is allowed at once without
                // retaining the decision.
                if(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334705.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334705.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any request so that the dialog listeners or
                // onRequestPermissionsResult can answer later.
                Custompage334705.this.pendingLocationCallback = callback;
                Custompage334705.this.pendingLocationOrigin = origin;
                // When neither permission needs a rationale, the system request is made directly;
                // otherwise a dialog explains it first.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334705.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334705.this, "android.permission.ACCESS_COARSE_LOCATION"))
                {
                    ActivityCompat.requestPermissions(Custompage334705.this, Custompage334705.locationPermissions, 1);
                    return;
                }
                String msg = getString(R.string.location_permission_request);
                android.content.DialogInterface.OnClickListener clickListener = new android.content.DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i)
                    {
                         // Cancel denies the origin; OK starts the system request, whose result
                         // arrives in onRequestPermissionsResult with code 1.
                         switch (i) {
        case DialogInterface.BUTTON_NEGATIVE:
									Custompage334705.this.pendingLocationCallback.invoke(Custompage334705.this.pendingLocationOrigin, false, false);
									break;
        case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage334705.this,
											Custompage334705.locationPermissions, 1);
									break;
    }
                    }
                };
                android.content.DialogInterface.OnCancelListener cancelListener = new android.content.DialogInterface.OnCancelListener() {

                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        // Dismissing the dialog without a button also denies the origin.
                        Custompage334705.this.pendingLocationCallback.invoke(Custompage334705.this.pendingLocationOrigin, false, false);
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(Custompage334705.this)).setMessage(msg).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
                return;
            } else
            {
                // With geolocation disabled, every origin is denied without asking for
                // permissions.
                callback.invoke(origin, false, false);
                return;
            }
        }

        private CustomWebChromeClient()
        {
        }
    }

    private final class CustomWebViewClient extends WebViewClient
    {
        /**
         * Most recent URL this client loaded or handed off. It starts empty, and about:blank
         * navigation replays it.
         */
        String lastUrl = "";

        private boolean openIntentUri(Uri uri, String schemeType)
        {
            // Recorded before the attempt, so lastUrl changes even when no app can take the
            // intent.
            lastUrl = uri.toString();
            try
            {
                // Any exception from building or starting the intent shows a toast and returns
                // false.
                Intent intent = IntentHelper.createIntent(uri, schemeType);
                startActivity(intent);
            }
            catch(Exception ex)
            {
                Toast.makeText(getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        private boolean handleUrlOverride(WebView view, Uri uriSrc)
        {
            // Returns true to consume the navigation and false to let the WebView load it. The
            // checks run in order: app links, tel, SMS, mailto, geo, market, vnd.youtube, the
            // externalHandling branch, the asset URL, about:blank, then the default.
            String schemeType = uriSrc.getScheme();
            String url = uriSrc.toString();
            boolean isSMSIntent;
            // App links are opened through IntentHelper, with a toast if that reports failure; the
            // navigation is consumed either way.
            if(UriUtils.isAppLink(uriSrc))
            {
                if(!IntentHelper.openAppLink(Custompage334705.this, uriSrc))
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] {
                        UriUtils.toDisplayString(uriSrc)
                    }), Toast.LENGTH_SHORT).show();
                lastUrl = uriSrc.toString();
                return true;
            }
            if("tel".equals(schemeType))
            {
            	Uri uri = UriUtils.toDialUri(uriSrc);
                // tel links become a dial URI opened with DIAL, which shows the dialer with the
                // number instead of placing a call.
                openIntentOrToast("android.intent.action.DIAL", IntentFactory.prepareUri(uri, 5432), com.mivorio.dev7644.app410631.R.string.dialer_not_available);
                return true;
            }
            isSMSIntent = "sms".equals(schemeType) || "smsto".equals(schemeType);
            // With externalHandling on, SMS links skip this and reach the external branch below.
            if(!externalHandling && isSMSIntent)
            {
                Uri smsUri = IntentFactory.prepareUri(uriSrc, 5432);
                openIntentUri(smsUri, schemeType);
                return true;
            }
            if("mailto".equals(schemeType))
            {
            	Uri mailToUri = IntentFactory.prepareUri(uriSrc, 5418);
                openIntentOrToast("android.intent.action.VIEW", mailToUri, com.mivorio.dev7644.app410631.R.string.no_email_clients_configured);
                return true;
            }
            if("geo".equals(schemeType))
            {
            	Uri geoUri = IntentFactory.prepareUri(uriSrc, 5418);
                openIntentOrToast("android.intent.action.VIEW", geoUri, com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_map_location);
                return true;
            }
            if("market".equals(schemeType))
            {
            	Uri marketUri = IntentFactory.prepareUri(uriSrc, 5432);
                openIntentOrToast("android.intent.action.VIEW", marketUri, com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_market_link);
                return true;
            }
            if("vnd.youtube".equals(schemeType))
            {
            	Uri youTubeUri = IntentFactory.prepareUri(uriSrc, 5383);
                openIntentOrToast("android.intent.action.VIEW", youTubeUri, com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url);
                return true;
            }
            // With external handling on, only URIs that isWebUri accepts stay in the WebView.
            // Everything else goes to another app, and the navigation is consumed even when that
            // fails.
            if(externalHandling)
            {
                String externalUrl;
                Uri externalUri = null;
                externalUrl = null;
                try
                {
                    // Web URIs load in place, and lastUrl is updated to them.
                    if(UriUtils.isWebUri(uriSrc))
                    {
                        lastUrl = url;
                        return false;
                    }
                    // Anything else is converted and opened externally; a missing handler is only
                    // toasted, and the navigation still counts as handled.
                    externalUri = IntentFactory.toExternalUri(uriSrc);
                    externalUrl = externalUri.toString();
                    try
                    {
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    }
                    catch(ActivityNotFoundException anfEx)
                    {
                    	Toast.makeText(getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                }
                catch(Exception ex)
                {
                    // Any other failure shows a toast with the best display string available.
                    // lastUrl becomes the converted URL if there is one, otherwise the original,
                    // and the navigation is consumed in every case.
                    if(UriUtils.isWebUri(uriSrc))
                        Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] {
                            UriUtils.formatForDisplay(UriUtils.toDisplayString(uriSrc))
                        }), Toast.LENGTH_SHORT).show();
                    else
                    if(externalUri != null)
                    {
                        Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] {
                            UriUtils.toDisplayString(externalUri)
                        }), Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else
                    {
                        Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] {
                            UriUtils.toDisplayString(uriSrc)
                        }), Toast.LENGTH_SHORT).show();
                    }
                }
                lastUrl = url;
                return true;
            }
            // This exact asset URL is left for the WebView to load.
            if("file:///android_asset/webkit/".equals(url))
            {
                return false;
            }
            // about:blank replays lastUrl. If its scheme is one handled here (mivorio, tel,
            // mailto, geo, market, vnd.youtube, sms, smsto), it is routed again through
            // handleUrlOverride; otherwise it is loaded directly. For example, a lastUrl of
            // "geo:0,0" reopens the map app rather than showing a blank page.
            if("about:blank".equalsIgnoreCase(url))
            {
                Uri lastUri = Uri.parse(lastUrl);
                boolean isHandledScheme;
                if(lastUri != null)
                {
                    String scheme = lastUri.getScheme();
                    if(!"mivorio".equals(scheme) && !"tel".equals(scheme) && !"mailto".equals(scheme) && !"geo".equals(scheme) && !"market".equals(scheme) && !"vnd.youtube".equals(scheme) && !"sms".equals(scheme) && !"smsto".equals(scheme))
                        isHandledScheme = false;
                    else
                        isHandledScheme = true;
                } else
                {
                    isHandledScheme = false;
                }
                if(isHandledScheme)
                {
                    handleUrlOverride(view, lastUri);
                    return true;
                } else
                {
                    view.loadUrl(lastUrl);
                    return true;
                }
            }
            // Any other URL stays in the WebView and becomes lastUrl.
            lastUrl = url;
            return false;
        }

        private boolean openIntentOrToast(String intentStr, Uri uri, int toastMsg)
        {
            // lastUrl is updated before the attempt. Failure shows toastMsg unless it is 0,
            // returns false, and callers ignore the result.
            lastUrl = uri.toString();
            try
            {
                Intent intent = new Intent(intentStr, uri);
                startActivity(intent);
            }
            catch(Exception e)
            {
                if(toastMsg != 0)
                    Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        public final void onLoadResource(WebView view, String url)
        {
        }

        public final void onPageFinished(WebView view, String url)
        {
            // Loading has finished, so the indicator collapses and cookies are flushed to storage.
            pageLoading = false;
            if(refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            CookieSyncManager.getInstance().sync();
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Expands the refresh item when it already exists; otherwise onCreateOptionsMenu does
            // it later using pageLoading.
            pageLoading = true;
            updateRefreshItem();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The request-based callback used on API 24 and later; it routes through the same handler
         * as the string form.
         */
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
        	return handleUrlOverride(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed, and lastUrl is set to it.
            if(url != null && !url.equals(""))
                return handleUrlOverride(view, Uri.parse(url));
            lastUrl = url;
            return true;
        }

    }

}
