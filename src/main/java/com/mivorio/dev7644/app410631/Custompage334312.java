/*
 * Shows a web page inside a WebView screen that has a toolbar, a refresh menu item and a content
 * ad. onCreate configures the WebView and then loads one of three things: a bundled asset page
 * named by an intent extra, the saved WebView state, or the home URL from resources.
 * CustomWebViewClient decides for each navigation whether the WebView loads it or an outside app
 * receives an intent. It also records the last URL it saw, so that an about:blank navigation can
 * replay it. CustomWebChromeClient answers geolocation prompts and parks the WebView callback and
 * origin in fields until onRequestPermissionsResult returns the runtime permission decision. The
 * pageLoading flag and refreshItem tie page load events to the refresh spinner.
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

/**
 * The WebView is created in onCreate, so the handlers that read webView without a null check, such
 * as onKeyDown and onSaveInstanceState, rely on onCreate having already run.
 */
public class Custompage334312 extends MivorioActivity {

    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
    /**
     * These two permissions are requested together under request code 1, and
     * onRequestPermissionsResult matches that code to finish a pending geolocation prompt.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    WebView webView;
    MenuItem refreshItem;
    int adMode = -1;
    private int lastState = -1;
    private boolean handleExternalLinks = true;
    /**
     * True between onPageStarted and onPageFinished. onCreateOptionsMenu reads it to start the
     * spinner when the menu is built after a load has already begun.
     */
    private boolean pageLoading = false;
    /**
     * When false, onCreate leaves WebView geolocation off and every location prompt from a page is
     * denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four settings together in onCreate: built-in zoom, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds a geolocation request while the rationale dialog or the system permission dialog is
     * open. It is set together with geoOrigin, and both are cleared together once a permission
     * result arrives.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method, or one that throws, is silently ignored, and nothing happens before webView
     * is set.
     */
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e1) {
            }
        }
    }

    /**
     * Expands the refresh item's action view, which serves as the loading indicator, and
     * onPageFinished collapses it again. Does nothing until onCreateOptionsMenu has stored the
     * item.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334312_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the theme helper reports a match for the material
        // theme.
        return activityHelper.matchesTheme(this, "material");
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

        // -1 marks the ad mode as not yet read, so it is fetched from ThemeResolver only once.
        if (adMode == -1) {
            adMode = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334312_activity_title);

        // Creates the cookie sync singleton before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        // Get the WebView
        webView = (WebView) findViewById(R.id.webView1);
        // Location prompts and database quota requests from pages go to CustomWebChromeClient.
        webView.setWebChromeClient(new CustomWebChromeClient());
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Every navigation is routed through CustomWebViewClient.handleUrl, which chooses between
        // loading the URL in place and sending an intent.
        webView.setWebViewClient(new CustomWebViewClient());

        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's own databases directory, whose path is
        // built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Allow Mixed HTTP and HTTPS Content after 5 has default to not allow it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content, and third-party
            // cookies are accepted for this WebView. Both calls exist only from API 21 onward,
            // which is why the version check guards them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // setPluginState exists from API level 8, so the check uses greater than 7.
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);

        // The on-screen zoom buttons stay hidden even when pinch zoom is enabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // The WebView does not save downloads itself; instead, the download URL is handed to
        // another app.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // First tries an app registered for this MIME type. If none exists, it opens the
                // plain URL, and if that also fails, it shows a toast.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (android.content.ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Starts empty, so a missing intent leaves the fallback branches below to choose the page.
        String localPageFileName = "";

        Intent intent = getIntent();
        if (intent != null) {
            localPageFileName = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if ((localPageFileName != null) && (!localPageFileName.equals(""))) {
            localPageFileName = "file:///android_asset/Custompage334312" + localPageFileName;
            webView.loadUrl(localPageFileName);

        } else {
            // Without an asset page, the WebView history saved by onSaveInstanceState is restored,
            // for example after a configuration change; otherwise the home URL is loaded.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {

                // Web home defined in strings.xml
                webView.loadUrl(getString(R.string.Custompage334312_webview_content));
            }
        }

        // The ad is loaded into this layout here and again in onDelayedAdLoad.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The menu may be built after onPageStarted has already fired. Without the item, that
        // callback could not start the spinner, so the stored pageLoading flag starts it here
        // instead.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            this.startRefreshAnimation();
        }

        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the WebView history first, and the activity handles the key only when there
        // is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return (super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Refresh reloads the current page, and the resulting onPageStarted starts the spinner
        // again. A null webView still consumes the item.
        if (itemId == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
            return (true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses WebView processing through reflection, then stops cookie syncing until onResume
        // starts it again.
        callWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 1 while a geolocation callback is pending; any other result is
        // passed to the parent activity.
        if (requestCode == 1 && this.geoCallback != null && this.geoOrigin != null) {
            boolean allowed = false;
            // Location is allowed only if at least one result came back and every result is
            // granted. An empty array, which the system can deliver when the request is
            // interrupted, counts as denied. For example, {GRANTED, DENIED} gives false.
            if (grantResults.length > 0) {
                allowed = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }

            // The final false tells the WebView not to remember the decision, so the origin is
            // asked again on its next request.
            this.geoCallback.invoke(this.geoOrigin, allowed, false);
            // Clearing both fields makes any later result with code 1 fall through to the parent
            // activity.
            this.geoCallback = null;
            this.geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        callWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward list in the bundle so that onCreate can restore
        // it.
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

    private final class CustomWebChromeClient extends WebChromeClient {
        /**
         * Every quota request is granted without asking the user. For example, an estimated size
         * of 5,000,000 bytes yields a quota of 10,000,000.
         */
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated size so the database can grow
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        /**
         * Answers a page's location request. It denies at once when geolocation is off and allows
         * at once when both location permissions are already held. Otherwise it stores the
         * callback and asks the user, sometimes after a rationale dialog.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Custompage334312.this.geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334312.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334312.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // We already have the permissions, so we can just invoke the callback
                    callback.invoke(origin, true, false);
                } else {
                    // Stored so that onRequestPermissionsResult, or the dialog listeners below,
                    // can answer the WebView later.
                    Custompage334312.this.geoCallback = callback;
                    Custompage334312.this.geoOrigin = origin;

                    // The rationale dialog appears only when the system reports that a rationale
                    // should be shown for either permission; otherwise the permission request is
                    // sent straight away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334312.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage334312.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = Custompage334312.this.getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Both buttons share this listener. The negative button denies the
                                // origin and the positive one asks the system for the permissions.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Custompage334312.this.geoCallback.invoke(Custompage334312.this.geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334312.this, locationPermissions, 1);
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside tap denies the origin,
                        // just like the negative button.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Custompage334312.this.geoCallback.invoke(Custompage334312.this.geoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(Custompage334312.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create();

                        dialog.show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage334312.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Each navigation passes through handleUrl. Returning true means the app handled or blocked it
     * and the WebView does not load it; returning false lets the WebView load the URL.
     */
    private final class CustomWebViewClient extends WebViewClient {

        /**
         * The last URL seen or opened. When an about:blank navigation arrives, this value is used
         * to replay that link or reload that page.
         */
        String lastUrl = "";

        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriStr = uri.toString();

            // App links are checked before any scheme. A failure to open one only shows a toast,
            // and the navigation is still consumed.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334312.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                this.lastUrl = uri.toString();
                return true;
            }

            // Phone links are converted to a dial URI and opened in the dialer, so the call itself
            // is not placed.
            if ("tel".equals(scheme)) {
                Uri phoneUri = UriUtils.toDialUri(uri);
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(phoneUri, 5432), R.string.dialer_not_available);

                return true;
            } else if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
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
            } else if (handleExternalLinks) {
                Uri httpUri = null;
                String extUrl = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        // This is already supported by WebView, so let it handle the link
                        this.lastUrl = uriStr;
                        return false;
                    } else {
                        // Non-web URIs are converted by IntentFactory and opened outside the app,
                        // and a missing handler only produces a toast.
                        httpUri = IntentFactory.toExternalUri(uri);
                        extUrl = httpUri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), extUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = extUrl;
                        return true;
                    }
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        if (httpUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(httpUri)), Toast.LENGTH_SHORT).show();
                            this.lastUrl = extUrl;
                            return true;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    this.lastUrl = uriStr;
                    return true;
                }
            }

            // The asset webkit directory is passed through for the WebView to load itself.
            if ("file:///android_asset/webkit/".equals(uriStr)) {
                return false;
            }
            if ("about:blank".equalsIgnoreCase(uriStr)) {
                // Handle the last special-scheme link again, or go back to the last page
                Uri lastUri = Uri.parse(this.lastUrl);
                // Replays only the special schemes handled above, plus mivorio. Anything else,
                // including ordinary web pages, is reloaded with loadUrl.
                String lastScheme = (lastUri == null) ? null : lastUri.getScheme();
                boolean isLinkEnabled = "mivorio".equals(lastScheme)
                        || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme)
                        || "geo".equals(lastScheme)
                        || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme)
                        || "sms".equals(lastScheme)
                        || "smsto".equals(lastScheme);

                if (isLinkEnabled) {
                    this.handleUrl(view, lastUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }

                return true;
            }

            this.lastUrl = uriStr;
            return false;
        }

        /**
         * Records the URI before trying, so lastUrl is set even when no app handles the intent. In
         * that case it shows a toast and returns false.
         */
        private boolean openExternalIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent i = IntentHelper.createIntent(uri, scheme);
                startActivity(i);
                return true;
            } catch (Exception ex) {
                // No app can handle the specialized scheme
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Follows the same pattern as openExternalIntent but with a fixed action, and a
         * failureResourceId of 0 suppresses the toast. The callers in handleUrl ignore the result
         * and return true regardless.
         */
        private boolean launchIntent(String intentAction, Uri uri, int failureResourceId) {
            this.lastUrl = uri.toString();
            try {
                Intent i = new Intent(intentAction, uri);
                startActivity(i);
                return true;
            } catch (Exception ex) {
                // No app can handle the intent
                if (failureResourceId != 0) {
                    Toast.makeText(getApplicationContext(), failureResourceId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Ends the loading state set by onPageStarted, collapses the spinner and flushes cookies
         * to storage.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            Custompage334312.this.pageLoading = false;

            if (Custompage334312.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage334312.this.refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is set before the spinner starts, so a menu created later can still show
            // it.
            Custompage334312.this.pageLoading = true;

            Custompage334312.this.startRefreshAnimation();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return (super.shouldInterceptRequest(view, url));
        }

        /**
         * Used on API 24 and later, while older versions call the String overload below. Both
         * overloads funnel into handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();

            return handleUrl(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked from loading and recorded as lastUrl.
            if ((url == null) || url.equals("")) {
                this.lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }
    }
}
