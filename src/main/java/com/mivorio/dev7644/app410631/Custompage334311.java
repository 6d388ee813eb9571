/*
 * Shows one WebView screen that loads either a bundled HTML page or a page path passed in the
 * launching intent, and decides where each link the page opens should go. onCreate configures the
 * WebView and attaches ChromeClient, which handles storage quota and geolocation prompts, and
 * UrlClient, which routes navigation through handleUrl before loading the starting page. handleUrl
 * either hands a link to another app or lets the WebView load it, and it records each handled link
 * in lastUrl for the about:blank case. A geolocation prompt that needs runtime permission is held
 * in geoCallback and geoOrigin until onRequestPermissionsResult answers it. onPageStarted and
 * onPageFinished set pageLoading, which decides whether the refresh menu item's action view is
 * expanded.
 */
package com.mivorio.dev7644.app410631;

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

public class Custompage334311
        extends MivorioActivity
{
    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
     * rely on onCreate having run first.
     */
    WebView webView;
    /**
     * Set only in onCreateOptionsMenu, so it is null until the menu exists; animateRefresh and
     * onPageFinished check for that.
     */
    MenuItem refreshItem;

    /**
     * -1 marks "not yet resolved"; onCreate replaces it with ThemeResolver.resolve only while it
     * still holds -1.
     */
    int pageId = -1;
    private int previousPageId = -1;

    /**
     * When true, handleUrl lets the WebView load web URIs and hands every other unmatched scheme,
     * sms and smsto included, to IntentFactory.toExternalUri and IntentHelper.openUrl; when false,
     * sms links go to handleIntentUri and unmatched schemes load in the WebView.
     */
    private boolean externalLinks = true;
    /**
     * Lets onCreateOptionsMenu expand the refresh item when the menu is built while a page is
     * already loading.
     */
    private boolean pageLoading = false;
    /**
     * Not reassigned in this class, so as shown the WebView geolocation setting stays off and
     * ChromeClient denies every location prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * onRequestPermissionsResult answers a geolocation prompt only for this request code.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Fine and coarse location are requested together, and onRequestPermissionsResult treats the
     * prompt as allowed only if every entry comes back granted.
     */
    private static String[] permissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Pending geolocation prompt: set together with geoOrigin just before permissions are
     * requested, then invoked and cleared in onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Static, so one checker serves every instance; isParentReachable consults it.
     */
    private static MivorioActivity.ThemeChecker checker = new MivorioActivity.ThemeChecker();

    /**
     * Invokes the no-argument method with the specified name on the WebView
     * through reflection, if such a method exists.
     *
     * @param functionName Name of the method on WebView to invoke
     */
    private void invokeWebViewMethod(String functionName) {
        // Returns quietly when called before onCreate has assigned the WebView.
        if (webView == null) {
            return;
        }
        try {
            // getMethod finds only public methods, inherited ones included; a missing method, or
            // an exception thrown inside it, is swallowed, so callers get no signal either way.
            Method m = WebView.class.getMethod(functionName);
            m.invoke(webView);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Ignore. We just won't be able to invoke this method
        }
    }

    /**
     * Checks that a file URL points inside this page's asset folder.
     *
     * @param url File URL to check
     * @return true if the URL resolves to a location under the asset folder
     */
    private static boolean isAssetPageUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null
                || !path.startsWith("/android_asset/Custompage334311") || path.indexOf('\\') >= 0) {
            return false;
        }
        for (String segment : uri.getPathSegments()) {
            if (".".equals(segment) || "..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * onPageFinished collapses the action view that this expands.
     */
    protected final void animateRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334311_activity_title);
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
        // The parent screen is reachable only when the shared checker reports the "material" theme
        // for this activity.
        return checker.matchesTheme(this, "material");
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
        // Resolved once; a value set before onCreate is kept.
        if (pageId == -1) {
            pageId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334311_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl call below, so the first page load already
        // goes through UrlClient.
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // On API 21 and above the WebView allows mixed content in compatibility mode and accepts
        // third-party cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons while still allowing pinch zoom whenever zoomEnabled is
        // true.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is first offered to any app that views the URL with its MIME type, then to
        // IntentHelper.openUrl, and only if both find no activity is a toast shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String redirectUrl = "";
        // The extra may be absent, which leaves redirectUrl null; the check below covers both null
        // and empty.
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            redirectUrl = currentIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (redirectUrl != null && !redirectUrl.equals("")
                && isAssetPageUrl("file:///android_asset/Custompage334311" + redirectUrl)) {
            redirectUrl = "file:///android_asset/Custompage334311" + redirectUrl;
            webView.loadUrl(redirectUrl);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334311_webview_content));
            }
        }
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // A load may already have started before the menu existed; pageLoading lets the refresh
        // item catch up.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            animateRefresh();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; returning true consumes the key, so the
        // activity closes only when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The refresh item is reported as handled even when there is no WebView to reload.
        if (i == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls WebView.onPause by name; if the lookup or the call fails, the failure is
        // swallowed.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results arriving when no prompt is waiting, go to
        // the superclass.
        if (requestCode != REQUEST_LOCATION || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, as from an interrupted request, counts as a denial.
        boolean allGranted = false;
        if (grantResults.length > 0) {
            // All must be granted.
            allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }

        // retain is false, so the WebView does not remember the decision for this origin. Clearing
        // the fields afterwards sends any later result for this request code to the superclass.
        geoCallback.invoke(geoOrigin, allGranted, false);
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written into the same bundle that onCreate passes to restoreState when no valid page
        // extra is present.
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

    private final class ChromeClient
            extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example an estimate of 5,000,000 bytes yields a
            // quota of 10,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation off, every origin is refused at once and nothing is stored.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            boolean locationAllowed = true;
            // Both fine and coarse location must already be granted to allow the origin without
            // asking.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334311.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334311.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                locationAllowed = false;
            }

            if (locationAllowed) {
                callback.invoke(origin, true, false);
                return;
            }

            // Request location permissions
            geoCallback = callback;
            // Stored before requesting because the answer arrives later, in
            // onRequestPermissionsResult or the dialog listeners.
            geoOrigin = origin;

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334311.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage334311.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // OK starts the permission request; Cancel and dismissing the dialog
                            // both deny the stored prompt.
                            case android.content.DialogInterface.BUTTON_POSITIVE:
                                // Ask for permission
                                ActivityCompat.requestPermissions(Custompage334311.this, permissions, REQUEST_LOCATION);
                                break;
                            case android.content.DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage334311.this);
                dialogBuilder.setMessage(getString(R.string.location_permission_request)).
                        setPositiveButton(android.R.string.ok, permissionListener).
                        setNegativeButton(android.R.string.cancel, permissionListener).
                        setOnCancelListener(cancelListener);
                dialogBuilder.create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Custompage334311.this, permissions, REQUEST_LOCATION);
            }
            return;
        }
    }

    private final class UrlClient
            extends WebViewClient
    {
        String lastUrl = "";

        /**
         * Records the URI before trying, so lastUrl holds it even if no app accepts it. Any
         * exception yields false plus a toast when message is non-zero; the callers in handleUrl
         * ignore the result and still return true.
         */
        private boolean launchIntent(String action, Uri uri, int message) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (message != 0) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * IntentHelper builds the intent from the URI and the original scheme, given as
         * fallbackScheme.
         */
        private boolean handleIntentUri(Uri uri, String fallbackScheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, fallbackScheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returning true keeps the WebView from loading the URI; false lets it load. The checks
         * run in a fixed order: app links, tel, sms and smsto when externalLinks is off, mailto,
         * geo, market and vnd.youtube, then the externalLinks branch, then the internal-page and
         * about:blank cases.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links are always consumed; the user gets a toast only when opening one fails.
            if (UriUtils.isAppLink(uri)) {
                // If we failed, we notify the user about it
                if (!IntentHelper.openAppLink(Custompage334311.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links open the dialer with ACTION_DIAL, so no call starts without the user.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if ((!externalLinks) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                handleIntentUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs return false here and load in the WebView; every other URI is converted and
            // sent outside.
            if (externalLinks) {
                Uri reopenUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        // Let the WebView load this URI itself
                        lastUrl = url;
                        return false;
                    }
                    reopenUri = IntentFactory.toExternalUri(uri);
                    url = reopenUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), url);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Failed to build or open the link, notify the user and bail
                    if (UriUtils.isWebUri(uri)) {
                        // The failure toast names the converted URI if conversion had already
                        // succeeded, and the original URI otherwise; in every case the WebView
                        // stays on the current page.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    } else if (reopenUri != null) {
                        // If we failed, we notify the user about it
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(reopenUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = reopenUri.toString();
                        return true;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }
                // After a hand-off the WebView stays put, and lastUrl holds the converted URL.
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // Let the WebView load this internal page itself
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // We try to see if we can still do something with the page we were on
                Uri backUri = Uri.parse(lastUrl);
                // For example, if lastUrl is "tel:123" from an earlier dial hand-off, handleUrl
                // runs on it again; if lastUrl is a web page, that page is loaded again instead of
                // the blank one.
                boolean reprocess = false;
                if (backUri != null) {
                    String backScheme = backUri.getScheme();
                    // These are the schemes this client hands off to other apps, plus an
                    // app-specific scheme, so a blank page after one of them is treated as the
                    // hand-off's leftover.
                    if ("mivorio".equals(backScheme) ||
                            "tel".equals(backScheme) || "mailto".equals(backScheme) ||
                            "geo".equals(backScheme) || "market".equals(backScheme) ||
                            "vnd.youtube".equals(backScheme) ||
                            "sms".equals(backScheme) || "smsto".equals(backScheme)) {
                        reprocess = true;
                    }
                }
                if (reprocess) {
                    // The previous URI is one we hand off, so process it again
                    handleUrl(view, backUri);
                    return true;
                }
                // Otherwise go back to the last URL
                view.loadUrl(lastUrl);
                return true;
            }
            // With externalLinks off, any remaining scheme is recorded and loaded by the WebView.
            lastUrl = url;
            return false;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Collapsing here undoes the expansion done in onPageStarted; the menu item may not
            // exist yet.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies from the finished page to storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            animateRefresh();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * On newer platforms this overload receives the request; both overloads end in handleUrl.
         */
        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and stored as lastUrl.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }
    }
}
