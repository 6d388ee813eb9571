/*
 * Shows one in-app page in a WebView and decides where each link it follows should go. onCreate
 * sets up JavaScript, storage, zoom and cookies, then loads an asset page named by a navigation
 * extra, the saved page state, or a default URL from resources, in that order of preference.
 * PageWebViewClient routes each navigation: app links and phone, mail, map, store and video URIs
 * are handed to other apps through intents, and web URIs stay in the view; lastUrl records where
 * it went so a later about:blank can go back there. PageChromeClient answers geolocation prompts
 * and parks the WebView callback and origin in fields until onRequestPermissionsResult, with
 * request code 1, settles them. The loading flag links the page callbacks to the options menu so
 * the refresh item can show progress.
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

public class Custompage334953 extends MivorioActivity {
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it about
     * the current theme.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate fills it in once from the theme resolver.
     */
    int adState = -1;

    private int savedState = -1;
    /**
     * When true, non-web URIs are turned into external URIs and opened in other apps while web
     * URIs load in the view; when false, SMS links get their own branch and the about:blank
     * handling in shouldOverrideNavigation takes effect.
     */
    private boolean useAppHandling = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because a
     * page can start loading before the menu exists.
     */
    private boolean loading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and whether PageChromeClient can
     * grant a prompt at all; when false, every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together, so turning it off also disables overview
     * mode and the wide viewport.
     */
    private boolean zoomEnabled = true;

    /**
     * Fine and coarse location are always requested together under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Together with pendingGeoOrigin, holds a geolocation prompt while the permission request is
     * open; onRequestPermissionsResult invokes it and then sets both back to null.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method or a call that throws is silently ignored, and nothing happens while webView
     * is null, so onPause and onResume can call it at any time.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expands the refresh item's action view as a progress indicator. Before the menu is inflated
     * refreshItem is null and the call does nothing, which is why onCreateOptionsMenu checks
     * loading again.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334953_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the current theme matches "material".
        return parentChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded by the -1 value so the theme is resolved at most once for this instance.
        if (adState == -1) {
            adState = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334953_activity_title);

        // The cookie sync singleton must exist before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage goes under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookies are set only on API 21 and above; older
        // versions keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // The on-screen zoom buttons stay hidden even when built-in zoom is on, so only pinch zoom
        // is offered.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved here. The URL is handed to an app that can view its MIME type,
        // then to the generic URL opener if none exists, and a toast appears only when both
        // attempts fail.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                downloadIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(downloadIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        boolean uiIntentProcessed = false;
        // getStringExtra returns null when the extra is missing, so the check below tests for both
        // null and an empty string.
        String nav = "";
        Intent uiIntent = getIntent();
        if (uiIntent != null) {
            nav = uiIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        if (nav != null && !nav.equals("")) {
            String url = "file:///android_asset/Custompage334953" + nav;
            webView.loadUrl(url);
            uiIntentProcessed = true;
        }
            
        if (!uiIntentProcessed) {
            // With no extra, a recreated activity gets its saved page history back, and a fresh
            // start loads the default content URL.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                   webView.loadUrl(getString(R.string.Custompage334953_webview_content));
            }
        }

        // Ad loading


        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);

        AdConfig.Placement adConfig = AdConfig.Placement.CONTENT;

        // Loads the ad into the content layout with the CONTENT placement; onDelayedAdLoad repeats
        // the same call later.
        AdLoader.loadAd(this, layout, adConfig);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so the page callbacks can expand or collapse the refresh item's progress view.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdConfig.Placement adConfig = AdConfig.Placement.CONTENT;
        AdLoader.loadAd(this, layout, adConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history and reaches the activity's normal back handling only
        // when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Returns true even when webView is null, so the refresh item is never passed on to
            // the base class.
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused; onResume starts it again and onPageFinished forces a
        // sync after each page.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a code-1 result with a waiting prompt is handled here; any other result goes to the
        // base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // Access is granted only if at least one result came back and every result is granted.
            // An empty array, as when the request is interrupted, denies it, and for example
            // [GRANTED, DENIED] also denies it.
            boolean allowed = (grantResults.length > 0);
            if (allowed) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }
            // The third argument false tells the WebView not to keep the decision, so the origin
            // is asked again next time.
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base state and the page state are saved. onCreate restores the page state only when
        // no navigation extra is present.
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    private final class PageChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                  long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is raised to twice the estimated size; for example, an estimate of 5 MB
            // allows 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // If either location permission is missing, the prompt is parked and permission is
                // requested; only when both are already granted does the else branch allow it at
                // once.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334953.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334953.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // If the system suggests explaining the request for either permission, a
                    // dialog is shown first; otherwise the permission request starts straight
                    // away.
                    boolean explain = (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334953.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                       || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334953.this, Manifest.permission.ACCESS_COARSE_LOCATION));

                    if (!explain) {
                        ActivityCompat.requestPermissions(Custompage334953.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // OK goes on to the permission request, whose answer comes
                                    // back through onRequestPermissionsResult; Cancel, like
                                    // dismissing the dialog, denies the origin straight away.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334953.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Canceled
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Canceled
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Custompage334953.this)
                                       .setMessage(message)
                                       .setPositiveButton(android.R.string.ok, clickListener)
                                       .setNegativeButton(android.R.string.cancel, clickListener)
                                       .setOnCancelListener(cancelListener)
                                       .create()
                                       .show();
                    }
                } else {
                    // Both permissions are already held, so the origin is allowed without asking.
                    callback.invoke(origin, true, false);
                }
            } else {
                // With geolocation off, every origin is refused.
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL shown in the view or handed to another app; the about:blank branch reloads
         * or re-dispatches it.
         */
        String lastUrl = "";

        /**
         * Records the URL before launching, so lastUrl is updated even when no app can handle it.
         * Any exception from building or starting the intent shows a toast and returns false.
         */
        private boolean openIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent action = IntentHelper.createIntent(uri, scheme);
                startActivity(action);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Starts an intent of the given action on the URI. A failureStringId of 0 turns off the
         * toast on failure, and the result tells whether an activity was started.
         */
        private boolean openIntentWithFallback(String intentType, Uri uri, int failureStringId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(intentType, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (failureStringId != 0) {
                    Toast.makeText(getApplicationContext(), failureStringId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

     
        /**
         * Returns true when the WebView must not load the URI itself. The checks run in order, so
         * an app link is handled before any scheme test and the tel, mail, geo, market and video
         * schemes go out to other apps whatever useAppHandling says.
         */
        private boolean shouldOverrideNavigation(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlLocation = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334953.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The URI is first turned into a dial URI; ACTION_DIAL opens the dialer without
                // placing the call.
                Uri u = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                openIntentWithFallback(Intent.ACTION_DIAL, u, R.string.dialer_not_available);
                return true;
            } else if (!useAppHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri u = IntentFactory.prepareUri(uri, 5432);
                openIntentForUri(u, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri u = IntentFactory.prepareUri(uri, 5418);
                openIntentWithFallback(Intent.ACTION_VIEW, u, R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                Uri u = IntentFactory.prepareUri(uri, 5418);
                openIntentWithFallback(Intent.ACTION_VIEW, u, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri u = IntentFactory.prepareUri(uri, 5432);
                openIntentWithFallback(Intent.ACTION_VIEW, u, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri u = IntentFactory.prepareUri(uri, 5383);
                openIntentWithFallback(Intent.ACTION_VIEW, u, R.string.no_app_found_to_open_url);
                return true;
            } else if (useAppHandling) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    // Web URIs return false, so the WebView loads them itself; every other URI is
                    // converted into an external URI first.
                    if (!UriUtils.isWebUri(uri)) {
                        externalUri = IntentFactory.toExternalUri(uri);
                        externalUrl = externalUri.toString();
                    } else {
                        // Let the web view display normally
                        lastUrl = urlLocation;
                        return false;
                    }

                    try {
                        // A missing handler only shows a toast; the navigation still counts as
                        // handled and lastUrl becomes the external URL.
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)),
                            Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = urlLocation;
                    return true;
                }
            } else {
                // The WebKit asset URL always loads in the view and does not change lastUrl.
                if ("file:///android_asset/webkit/".equals(urlLocation)) {
                    return false;
                }

                // A blank page is never shown; the view goes back to lastUrl instead.
                if ("about:blank".equalsIgnoreCase(urlLocation)) {
                    // Return to the last URL instead of showing the blank page
                    Uri previous = Uri.parse(lastUrl);

                    boolean isSpecialPreviousScheme = false;

                    if (previous != null) {
                        String previousScheme = previous.getScheme();
                        isSpecialPreviousScheme = ("mivorio".equals(previousScheme)
                            || "tel".equals(previousScheme)
                            || "mailto".equals(previousScheme)
                            || "geo".equals(previousScheme)
                            || "market".equals(previousScheme)
                            || "vnd.youtube".equals(previousScheme)
                            || "sms".equals(previousScheme)
                            || "smsto".equals(previousScheme));
                    }

                    // If the last URL used one of the special schemes, it is sent through this
                    // method again rather than loaded; for example, a lastUrl of "tel:123" reopens
                    // the dialer.
                    if (isSpecialPreviousScheme) {
                        shouldOverrideNavigation(view, previous);
                        return true;
                    }
                    // Otherwise the last ordinary URL is loaded again in place of the blank page.
                    view.loadUrl(lastUrl);
                    return true;
                }

                // Any other URL loads in the view and becomes the new lastUrl.
                lastUrl = urlLocation;
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the flag before collapsing the refresh item, so a menu created afterwards
            // does not show progress, then pushes cookies to storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is set first so that a menu inflated later during this load still shows the
            // indicator.
            loading = true;
            showLoadingIndicator();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * On API 24 and above the request-based variant is called; it passes the request URL to
         * the same routing as the string variant.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideNavigation(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: it is recorded as lastUrl and the WebView is told
            // not to load it.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            } else {
                Uri uri = Uri.parse(url);
                return shouldOverrideNavigation(view, uri);
            }
        }
    }
}
