/*
 * Shows a web page in a WebView inside an activity and decides, link by link, whether the page
 * loads in place or is handed to another app through an intent. The first page comes from a
 * navigation extra (an asset path), from saved state, or from a string resource, in that order.
 * ChromeClient turns WebView geolocation prompts into runtime permission requests; it stores the
 * callback and origin in fields, and onRequestPermissionsResult answers them later.
 * UrlLoadingClient sets pageLoading and expands or collapses the refresh menu item, and records
 * the last handled URL in lastUrl. Lifecycle methods pass pause and resume on to the WebView and
 * stop or start cookie syncing.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage334650 extends MivorioActivity {
    WebView webView;
    /**
     * -1 means not yet resolved; onCreate sets it through ThemeResolver only while it is still -1.
     */
    int menuStyle = -1;
    private int lastState = -1;
    /**
     * Picks the branch at the end of handleUrl: when true, web links load in place and every other
     * unmatched URL goes to an outside app; when false, sms/smsto links go out through
     * openUriWithApp and other URLs load in the view.
     */
    private boolean useInternalHandling = true;
    MenuItem refreshItem;
    /**
     * True from onPageStarted until onPageFinished, so that onCreateOptionsMenu can show the
     * loading state if the menu is built while a page is still loading.
     */
    private boolean pageLoading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and every prompt is answered with a
     * denial.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Set when a permission request is started and read in onRequestPermissionsResult, which acts
     * only when both this and pendingGeoOrigin are non-null and then clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Fine and coarse location are always requested together, under request code 1.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so one checker is shared by all instances of this activity.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    /**
     * Answers geolocation prompts and storage quota requests from the page.
     */
    private final class ChromeClient extends WebChromeClient {
        // Adds Geolocation support to WebView.
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // See if we already have proper permissions or if we still need to ask
                boolean needToPrompt = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334650.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334650.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                // Both permissions are already granted, so the origin is allowed at once;
                // retain=false means the WebView does not remember the answer and asks again next
                // time.
                if (!needToPrompt) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before any request or dialog, because the answer comes back later in
                    // onRequestPermissionsResult or in the dialog listeners.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // If neither permission needs a rationale, the system request runs directly;
                    // otherwise an explanation dialog comes first and the OK button starts the
                    // request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334650.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334650.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // No need to show a rationale the first time.
                        ActivityCompat.requestPermissions(Custompage334650.this, locationPermissions, 1);
                    } else {
                        String message = Custompage334650.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // One listener serves both buttons, so the button id decides
                                // between requesting and denying.
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Launch the permissions request
                                        ActivityCompat.requestPermissions(Custompage334650.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the origin without asking the system.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        AlertDialog dlg = new AlertDialog.Builder(Custompage334650.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, okButton)
                                .setNegativeButton(android.R.string.cancel, okButton)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Dismissing the dialog without a button (back key or a tap
                                    // outside) also denies, so the WebView still gets an answer.
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    }
                                })
                                .create();
                        dlg.show();
                    }
                }
            } else {
                // Geolocation is turned off for this page, so every origin is denied.
                callback.invoke(origin, false, false);
            }
        }

        // Doubles the quota to the estimated database size times two.
        @Override
        public void onExceededDatabaseQuota(
                String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // For example, an estimated size of 5 MB sets a quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);

        }
    }

    /**
     * Routes each navigation through handleUrl and drives the refresh item from page start and
     * finish.
     */
    private final class UrlLoadingClient extends WebViewClient {
        /**
         * The last URL this client handled or let load; the about:blank branch of handleUrl
         * re-handles or reloads it.
         */
        String lastUrl = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            // Expands the refresh action view while the page loads; it does nothing until the menu
            // has been created.
            enableRefresh();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);
            // Writes cookies to storage after each finished page; relies on the instance created
            // in onCreate.
            CookieSyncManager.getInstance().sync();
        }

        /**
         * Used on API 24 and up, where the request carries a Uri; both overloads end up in
         * handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView displayView, WebResourceRequest request) {
            Uri uri = request.getUrl();

            return handleUrl(displayView, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView displayView, String url) {

            // A null or empty URL is swallowed: returning true stops the WebView from loading
            // anything.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(displayView, uri);

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        /**
         * Returns true when the app dealt with the URL, so the WebView must not load it, and false
         * to let the WebView load it. The checks run in order: app links first, then the
         * scheme-specific intents, then the general handling.
         */
        private boolean handleUrl(WebView displayView, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links should always trigger the app to handle it
            if (UriUtils.isAppLink(uri)) {
                // The app link is opened through IntentHelper; a failure only shows a toast, and
                // true is returned either way so the WebView never loads it.
                boolean success = IntentHelper.openAppLink(Custompage334650.this, uri);
                if (!success) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            // Dialer links
            if ("tel".equals(scheme)) {
                // The tel URI is turned into a dial URI and prepared; the DIAL action opens the
                // dialer with the number filled in and does not place the call.
                Uri dialUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                startIntentForUri("android.intent.action.DIAL", dialUri, R.string.dialer_not_available);
                return true;
            }


            // Attempt to handle users request to send an SMS OUTSIDE the app
            if (!useInternalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Reached only when useInternalHandling is false; when it is true, sms links fall
                // through to the general branch below.
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                openUriWithApp(smsUri, scheme);
                return true;
            }
            // Mail links
            if ("mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube all follow the same pattern: the URI is
                // prepared with the number shown, opened with a VIEW intent, and true is returned
                // whether or not an app was found.
                Uri mailUri = IntentFactory.prepareUri(uri, 5418);
                startIntentForUri("android.intent.action.VIEW", mailUri, R.string.no_email_clients_configured);
                return true;
            }
            // Handle any explicit maps calls
            if ("geo".equals(scheme)) {
                Uri geoUri = IntentFactory.prepareUri(uri, 5418);
                startIntentForUri("android.intent.action.VIEW", geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            // Allow any Google Play Store URIs
            if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.prepareUri(uri, 5432);
                startIntentForUri("android.intent.action.VIEW", marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            // Allow any Youtube URIs
            if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
                startIntentForUri("android.intent.action.VIEW", youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // With internal handling on, web (http/https) links return false and load in this view.
            // Every other URL not matched above is translated and opened through IntentHelper rather
            // than in this view.
            if (useInternalHandling) {
                // Declared outside the try so the catch can tell whether translation had already
                // succeeded.
                Uri translatedUri = null;

                try {
                    // If this is a web (http/https) link we need to return false, otherwise we return true
                    if (UriUtils.isWebUri(uri)) {
                        // Web links return false so the WebView loads them itself.
                        lastUrl = url;
                        return false;
                    }
                    // If toExternalUri throws, translatedUri stays null and the catch takes the
                    // last branch.
                    translatedUri = IntentFactory.toExternalUri(uri);
                    url = translatedUri.toString();
                    try {
                        // Only ActivityNotFoundException is handled here; any other exception from
                        // openUrl goes to the outer catch with translatedUri already set.
                        IntentHelper.openUrl(displayView.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                } catch (Exception e) {
                    // The outer catch picks its message from how far the work got: a web URI, then
                    // a translated URI, then the raw URI; each path still returns true.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        url = uri.toString();
                        // This will maintain the URL as typed
                        lastUrl = url;
                        // Was handled
                        return true;
                    }
                    // Catchall to fail any URI
                    if (translatedUri != null) {
                        // Translation worked but opening failed; url already holds the translated
                        // string, so lastUrl records that.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(translatedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }

                    // Translation itself failed, so the toast and lastUrl both use the original
                    // URI.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = uri.toString();
                    return true;
                }
            } else {
                // Normal execution, handle the URL here
                if ("file:///android_asset/webkit/".equals(url)) {
                    // The little weirdness in webkit, just treat it like it never happened :)
                    return false;
                }
                // A blank page is never shown; the previous URL is used instead.
                if ("about:blank".equalsIgnoreCase(url)) {
                    // A blank page replaces the last URL instead of being shown
                    Uri lastURI = Uri.parse(lastUrl);

                    // Set when the previous URL used one of the schemes that are sent to other
                    // apps, so it is sent through handleUrl again rather than loaded into the
                    // view.
                    boolean hack = false;
                    if (lastURI != null) {
                        String lastScheme = lastURI.getScheme();

                        if ("mivorio".equals(lastScheme)
                                || "tel".equals(lastScheme)
                                || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme)
                                || "market".equals(lastScheme)
                                || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme)
                                || "smsto".equals(lastScheme)) {
                            // Known problem, manually handle it
                            hack = true;
                        }
                    }
                    // For example, if the last URL was tel:123, about:blank opens the dialer
                    // again; otherwise the previous URL is reloaded, and both paths return true so
                    // the blank page is not loaded.
                    if (hack) {
                        handleUrl(displayView, lastURI);
                        return true;
                    }
                    // Restore the last known working URL
                    displayView.loadUrl(lastUrl);
                    return true;
                } else {
                    // Any other URL is recorded and loads in the view.
                    lastUrl = url;
                    return false;
                }
            }
        }

        /**
         * Records lastUrl before launching, so a failed launch still updates it; a failedMessage
         * of 0 turns the toast off; returns whether the activity started.
         */
        private boolean startIntentForUri(String action, Uri uri, int failedMessage) {
            boolean success = false;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                success = true;
            } catch (Exception e) {
                if (0 != failedMessage) {
                    Toast.makeText(getApplicationContext(), failedMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return success;
        }

        /**
         * Builds the intent through IntentHelper.createIntent; any exception, not only a missing
         * app, shows the generic toast and returns false.
         */
        private boolean openUriWithApp(Uri uri, String scheme) {
            boolean success = false;
            lastUrl = uri.toString();
            try {
                // Open the link in another app
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                success = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return success;
        }
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the current theme matches "material".
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334650_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }
    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names are read from an array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Before the menu is inflated refreshItem is null and this does nothing; onCreateOptionsMenu
     * calls it again if a page is still loading.
     */
    protected final void enableRefresh() {
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded so the theme style is resolved only once per instance.
        if (menuStyle == -1) {
            menuStyle = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334650_activity_title);


        // Must come before the getInstance calls in onPageFinished, onPause and onResume.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        
        // Both clients are set before any URL is loaded, so the first page also goes through them.
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new UrlLoadingClient());

        // JavaScript, script-opened windows, database storage and DOM storage are turned on; the
        // database path is the app's own databases directory.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookie settings exist only from API 21 on, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state is set only above API 7.
        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // The one zoomEnabled flag controls zoom, overview mode and wide viewport together; the
        // on-screen zoom buttons are always hidden, leaving pinch zoom.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);


        // A download first tries a VIEW intent with the server's MIME type, then
        // IntentHelper.openUrl, and shows a toast only if both find no app.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // getStringExtra returns null when the extra is missing, which is why both null and empty
        // are checked below.
        String initialPage = "";
        {
            Intent intent = getIntent();
            if (intent != null) {
                initialPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
            }
        }
        if (initialPage != null && !initialPage.equals("")) {
            // Patch up and prepend any navigation page
            String url = "file:///android_asset/Custompage334650" + initialPage;
            webView.loadUrl(url);
        } else {
            // Go with the default page
            if (savedInstanceState != null) {
                // History saved by onSaveInstanceState is restored only when there is no
                // navigation extra; with no saved state, the default URL comes from a string
                // resource.
                webView.restoreState(savedInstanceState);
            } else {
                String url = getString(R.string.Custompage334650_webview_content);
                webView.loadUrl(url);
            }
        }
        // Ad loading is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // refreshItem stays null until this point, which enableRefresh and onPageFinished both
        // check.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
            enableRefresh();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through WebView history; only when there is none does the
        // activity handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Returns true even if webView is null, so the event is always consumed.
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result with no pending callback, go to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allGranted = false;
            // An empty result (an interrupted request) counts as denied; for example, [GRANTED,
            // DENIED] also gives false.
            if (grantResults.length > 0) {
                allGranted = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            // retain=false, so the WebView asks again on a later prompt.
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused by reflection after the activity, and cookie syncing stops while
        // it is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");

        // Restarts the syncing that onPause stopped.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Lets onCreate call restoreState and bring back the page history.
        webView.saveState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; a missing method or a
     * failing call is ignored, and nothing happens when webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Class[] methodSignature = {};
                Method method = WebView.class.getMethod(methodName, methodSignature);
                Object[] methodValues = {};
                method.invoke(webView, methodValues);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        setContentView(com.mivorio.dev7644.app410631.R.layout.webview_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
       return true;
    }
}
