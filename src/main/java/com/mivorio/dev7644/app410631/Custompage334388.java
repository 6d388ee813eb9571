/*
 * Shows a web page in a WebView and decides, link by link, whether the page loads in place or goes
 * to another activity through an intent. App links and the phone, mail, map, store and video
 * schemes are always handed off; SMS is handed off directly only when external apps are off, and
 * any other non-web scheme only when they are on. onCreate sets up the WebView with a
 * WebViewClient for routing and load tracking and a WebChromeClient for database quota and
 * geolocation prompts. It then picks the start page from an intent extra, saved state or a string
 * resource. The shared loading flag lets the refresh item show progress even when the menu is
 * built after loading began. Geolocation prompts that need a runtime permission are parked in
 * fields until onRequestPermissionsResult answers them under request code 1.
 */
package com.mivorio.dev7644.app410631;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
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

import com.mivorio.dev7644.app410631.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity that owns the WebView; useExternalApps, geolocationEnabled and zoomEnabled are only
 * read in this class, so their initial values decide its behaviour.
 */
public class Custompage334388 extends MivorioActivity {

    /**
     * -1 marks the colour as not yet resolved, which onCreate checks before asking ThemeResolver.
     */
    int themeColor = -1;
    WebView webView;
    private int pendingIndex = -1;
    /**
     * When true, non-web links go to other apps, and sms and smsto links skip their own branch and
     * reach the external-app branch instead.
     */
    private boolean useExternalApps = true;
    /**
     * Set true by onPageStarted and false by onPageFinished, and read by onCreateOptionsMenu to
     * restore the indicator when a load started before the menu existed.
     */
    private boolean loading = false;
    /**
     * Stays null until the options menu is inflated, so every use checks it first.
     */
    MenuItem refreshItem;
    /**
     * While false, the WebView geolocation setting is never switched on and every page prompt is
     * denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together under request code 1.
     */
    private static String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * geoCallback and geoOrigin hold one pending page prompt between the permission request and
     * its result, and are cleared once it is answered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Looks up a public no-argument WebView method by name and calls it; if the method is missing
     * or the call fails, nothing happens.
     */
    private void invokeWebViewMethod(final String methodName) {
        if (webView != null) {
            try {
                final Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore this
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
    /**
     * Expands the refresh item's action view as a loading indicator, and does nothing before the
     * menu is inflated.
     */
    protected final void showLoadingState() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the shared theme checker matches the "material"
        // theme.
        return themeHelper.matchesTheme(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(themeColor == -1) {
            themeColor = ThemeResolver.resolve(this);
        }

        this.setToolbarTitle(R.string.Custompage334388_activity_title);
        // Creating the sync manager here lets onPageFinished, onPause and onResume call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
            // webView1 comes from the webview_main layout set in setContentView().
            webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());

        // The prompt handler checks the same flag, so pages get no location while it is false.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient (new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored in the app's own databases folder under its package name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies exist only from Lollipop on, hence the
        // version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugins are switched on only above ECLAIR_MR1 (API 7).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom works without on-screen buttons, and overview mode
        // with a wide viewport fits wide pages to the screen.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are offered as ACTION_VIEW with the URL and MIME type. If no activity takes
        // that typed intent, the bare URL goes to IntentHelper.openUrl, and if that also finds no
        // activity a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            /* (non-Javadoc)
             * @see android.webkit.DownloadListener#onDownloadStart(java.lang.String, java.lang.String, java.lang.String, java.lang.String, long)
             */
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype,
                                        final long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                final Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, mimetype);
                try {
                    startActivity(intent);
                }
                catch (final ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    }
                    catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String loadUrl = "";
        Intent startIntent = getIntent();
        if (startIntent != null) {
            loadUrl = startIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        // A null or empty extra falls through, and a non-empty extra wins over saved state even
        // when the activity is recreated.
        if (loadUrl != null && !loadUrl.equals("")) {
            loadUrl = "file:///android_asset/Custompage334388" + loadUrl;
            webView.loadUrl(loadUrl);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Custompage334388_webview_content));
        }

        // Fills the content ad slot; onDelayedAdLoad makes the same call again.
        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    /**
     * Sends every navigation through handleUrl and tracks page start and finish for the refresh
     * indicator.
     */
    private final class PageWebViewClient extends WebViewClient {

        /**
         * Last URL handled or handed off, used to recover when navigation lands on about:blank.
         */
        String lastUrl = "";

        /**
         * Returns true when it has consumed the navigation and false to let the WebView load it.
         * The checks run in a fixed order and the first match wins: app link, tel, SMS when
         * external apps are off, mailto, geo, market, vnd.youtube, then the external-app branch,
         * then pass-through.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            final String scheme = uri.getScheme();

            final String url = uri.toString();

            // A failed app-link open only shows a toast, and lastUrl records the link either way.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334388.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // The tel URI is turned into a dial URI and opened with ACTION_DIAL, which shows
                // the dialer rather than placing the call.
                final Uri dialUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                launchAction(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            }
            else if ((!useExternalApps) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                launchAction(
                        Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                launchAction(
                        Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                launchAction(
                        Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }
            else if (useExternalApps) {
                Uri resolvedUri = null;
                String safeUrl = null;
                try {
                    if (!UriUtils.isWebUri(uri)) {
                        resolvedUri = IntentFactory.toExternalUri(uri);
                        safeUrl = resolvedUri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), safeUrl);
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                    Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = safeUrl;
                        return true;
                    }
                    lastUrl = url;
                    return false;
                }
                catch (final Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (resolvedUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(resolvedUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = safeUrl;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            }
            // done with navigation scheme handlers. pass anything else through to the webview.
            else {
                // Reached only when useExternalApps is false; the webkit asset folder loads
                // normally.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }
                else if ("about:blank".equalsIgnoreCase(url)) {
                    final Uri previous = Uri.parse(lastUrl);
                    boolean handle = previous != null;

                    if (handle) {
                        final String previousUrl = previous.getScheme();
                        handle = "mivorio".equals(previousUrl) ||
                                "tel".equals(previousUrl) ||
                                "mailto".equals(previousUrl) ||
                                "geo".equals(previousUrl) ||
                                "market".equals(previousUrl) ||
                                "vnd.youtube".equals(previousUrl) ||
                                "sms".equals(previousUrl) ||
                                "smsto".equals(previousUrl);
                    }

                    if (handle) {
                        handleUrl(view, previous);
                        return true;
                    }

                    view.loadUrl(lastUrl);

                    return true;
                }
                else {
                    lastUrl = url;
                    return false;
                }
            }
        }
        /**
         * API 24+ overload; both overloads share handleUrl.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            // A null or empty URL is swallowed and stored as lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // End of load: clear the flag, collapse the indicator and flush cookies to storage.
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // The flag is set first so a menu built during this load can restore the indicator.
            loading = true;
            showLoadingState();
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                                    final String description, final String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * lastUrl is set before the attempt so the about:blank recovery sees it. Any failure shows
         * a toast and returns false, a result the callers in handleUrl ignore.
         */
        private boolean launchUri(final Uri uri, final String scheme) {
            lastUrl = uri.toString();
            try {
                final Intent i = IntentHelper.createIntent(uri, scheme);
                startActivity(i);
                return true;
            }
            catch (final Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Same as launchUri but with the caller's action and message; a message id of 0 suppresses
         * the toast.
         */
        private boolean launchAction(final String action, final Uri uri, final int errorMessageId) {
            lastUrl = uri.toString();
            try {
                final Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            }
            catch (final Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    }

    /**
     * Handles web database quota requests and geolocation prompts.
     */
    private final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so a 5 MB estimate gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // When both permissions are already granted the origin is allowed at once; retain is
            // false, so the WebView asks again next time.
            if (geolocationEnabled) {

                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334388.this, "android.permission.ACCESS_FINE_LOCATION") ==
                        PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334388.this, "android.permission.ACCESS_COARSE_LOCATION") ==
                                PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                // A second prompt before a result overwrites the stored callback, so only the
                // latest origin is answered.
                Custompage334388.this.geoCallback = callback;
                Custompage334388.this.geoOrigin = origin;

                // When the platform asks for an explanation, a dialog is shown first: OK requests
                // the permissions, while Cancel or dismissing denies the stored origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334388.this, "android.permission.ACCESS_FINE_LOCATION") ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334388.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    final String rationale = getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334388.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Custompage334388.this.geoCallback.invoke(Custompage334388.this.geoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Custompage334388.this.geoCallback.invoke(Custompage334388.this.geoOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage334388.this)
                                    .setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .setOnCancelListener(cancelListener)
                                    .create()
                                    .show();
                } else {
                    // Otherwise the request goes out directly, and the answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Custompage334388.this, locationPermissions, 1);
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A load that started before the menu existed gets its indicator shown here.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showLoadingState();
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final android.view.KeyEvent event) {
        // Back first steps through WebView history, and falls back to the default only when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Returns true even when there is no WebView to reload.
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; onResume undoes both.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Access counts as granted only when the result list is non-empty and every entry is
        // granted: [GRANTED, DENIED] gives false, and an empty list from a cancelled request also
        // gives false.
        boolean granted = false;
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            // Answers the parked prompt, then clears it so a later result cannot answer it twice.
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;
        }
        else {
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
        super.onSaveInstanceState(outState);
        // The saved state is restored in onCreate only when no navigation extra is present.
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
        // This is the layout view to use for this page
        setContentView(R.layout.webview_main);
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334388_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported to analytics.
        return "Custom Page";
    }
    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes string array resource.
        final Resources resources = getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    /**
     * Static theme checker shared by all instances and used by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
}
