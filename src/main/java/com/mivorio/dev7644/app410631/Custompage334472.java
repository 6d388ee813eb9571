/*
 * Shows one page in a WebView inside a toolbar activity and decides, link by link, whether a URL
 * loads in the WebView or is handed to another app. onCreate configures the WebView, installs
 * ChromeClient for database quota and geolocation prompts, UrlOverrideClient for navigation and
 * page-load callbacks, and a download listener, then picks the start page from an intent extra,
 * saved state or a string resource. A geolocation request is split across ChromeClient and
 * onRequestPermissionsResult: the pending callback and origin wait in fields until the system
 * answers request code 1. Page callbacks and onCreateOptionsMenu share pageLoading and
 * refreshItem, so the loading indicator appears whichever happens first.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Custompage334472 extends MivorioActivity {

    /**
     * Assigned in onCreate; callWebViewMethod and the refresh menu action check it for null before
     * use.
     */
    WebView webView;
    /**
     * Set in onCreateOptionsMenu, which can run after a page has started loading, so it is null
     * until then and every use checks for null.
     */
    MenuItem refreshItem;
    /**
     * When true, sms and smsto links skip their own branch in handleUrl and non-web URIs go to
     * another app; the android_asset and about:blank checks are reached only when false. Not
     * reassigned in this class.
     */
    private boolean useExternalHandler = true;
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it from ThemeResolver only in that
     * case.
     */
    int themeStyle = -1;
    private int lastIndex = -1;
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * Both are requested together under request code 1, the code onRequestPermissionsResult
     * matches.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * True from onPageStarted until onPageFinished, so a menu built mid-load can restore the
     * loading indicator.
     */
    private boolean pageLoading = false;
    /**
     * Not changed in this class, so onCreate leaves WebView geolocation off and
     * onGeolocationPermissionsShowPrompt denies the origin.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the single pending geolocation request while the system permission dialog is open; a
     * second prompt before the answer replaces it, and onRequestPermissionsResult clears both
     * fields after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and invokes it; if the method is
     * missing, inaccessible or throws, the exception is swallowed and nothing else happens.
     */
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
    }

    private final class ChromeClient extends WebChromeClient{
        /**
         * Asks for twice the estimated size, ignoring the current and total quota; for example an
         * estimate of 5 MB requests 10 MB.
         */
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes when enabled: allow at once if both permissions are held, request
            // them directly, or explain first in a dialog. The third invoke argument false means
            // the WebView does not remember the decision.
            if (geolocationEnabled) {
                // Both fine and coarse must be granted; holding only coarse still goes down the
                // request path.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334472.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334472.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Permissions are already granted
                    callback.invoke(origin, true, false);
                    return;
                }
                else {
                    // No permissions granted, queue the callback and request permissions
                    geoCallback = callback;
                    geoOrigin = origin;
                    // The rationale check is true when the user has declined before without
                    // blocking further prompts; only then is the explanation dialog shown.
                    if (!(ActivityCompat.shouldShowRequestPermissionRationale(Custompage334472.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                          ActivityCompat.shouldShowRequestPermissionRationale(Custompage334472.this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        // No rationale needed, request directly
                        ActivityCompat.requestPermissions(Custompage334472.this,
                            locationPermissions, 1);
                        return;
                    }
                    else {
                        String body = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request again
                                        ActivityCompat.requestPermissions(Custompage334472.this,
                                            locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // "Cancel"
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside touch still denies the
                        // origin, so the WebView's request is always answered.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage334472.this);
                        builder.setMessage(body)
                               .setPositiveButton(android.R.string.ok, listener)
                               .setNegativeButton(android.R.string.cancel, listener)
                               .setOnCancelListener(cancelListener)
                               .create()
                               .show();
                        return;
                    }
                }
            }

            // Reject the request if geolocation is not enabled
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Routes every navigation through handleUrl and tracks load state; lastUrl remembers the last
     * URL handled so an about:blank navigation can return to it.
     */
    private final class UrlOverrideClient extends WebViewClient{
        /**
         * Updated by handleUrl, launchUri and launchAction.
         */
        String lastUrl = "";

        public void onLoadResource(WebView view, String url) {
        }

        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Overload used on API 24 and later; both overloads end in handleUrl so the rules are the
         * same on every version.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        /**
         * A null or empty URL is recorded and swallowed, so the WebView loads nothing.
         */
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }
            else {
                lastUrl = url;
                return true;
            }
        }

        /**
         * Returning true means the WebView does not load the URL itself. Checks run in order, so
         * app links are matched before any of the named schemes below.
         */
        private boolean handleUrl(final WebView view, Uri uri) {
            // orig keeps the incoming URL because uri is reassigned inside several branches before
            // lastUrl is set.
            String scheme = uri.getScheme();
            String orig = uri.toString();
            // App links are always consumed; when IntentHelper cannot open one, a toast shows a
            // readable form of the link.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334472.this, uri)) {
                    String message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // The tel prefix is stripped before prepareUri, and ACTION_DIAL only opens the
                // dialer with the number; it does not place the call.
                uri = IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432);
                // The link is consumed whether or not a dialer opens; launchAction has already
                // shown the toast on failure.
                if (!launchAction(Intent.ACTION_DIAL, uri, R.string.dialer_not_available)) {
                    return true;
                }

                return true;
            }

            // launchUri lets IntentHelper build the intent from the scheme instead of using a
            // fixed action.
            if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                uri = IntentFactory.prepareUri(uri, 5432);
                if (!launchUri(uri, scheme)) {
                    return true;
                }

                return true;
            }

            // Like the geo, market and vnd.youtube branches, this prepares the URI, opens it with
            // ACTION_VIEW and consumes it, each branch with its own error message.
            if ("mailto".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5418);
                if (!launchAction(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured)) {
                    return true;
                }

                return true;
            }

            if ("geo".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5418);
                if (!launchAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location)) {
                    return true;
                }

                return true;
            }

            if ("market".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5432);
                if (!launchAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link)) {
                    return true;
                }

                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5383);
                if (!launchAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url)) {
                    return true;
                }

                return true;
            }

            // In this mode URLs that UriUtils.isWebUri accepts stay in the WebView and everything
            // else is sent to another app.
            if (useExternalHandler) {
                // Declared outside the try so the fallbacks after the catch can tell how far
                // conversion got.
                String url = null;
                Uri encoded = null;
                try {
                    // Load web URLs internally, send the rest out
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = orig;
                        return false;
                    }

                    // A missing app is handled here with a toast; any other exception skips to the
                    // catch and the fallbacks below.
                    encoded = IntentFactory.toExternalUri(uri);
                    url = encoded.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), url);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }
                catch (Exception e) {
                }

                // Reached only after an exception; the failure toast shows the original for a web
                // URI, the converted URI if conversion succeeded, or else the original, and the
                // link is consumed in each case.
                if (UriUtils.isWebUri(uri)) {
                    String message = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    lastUrl = orig;
                    return true;
                }

                if (encoded != null) {
                    String message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(encoded));
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }

                String message = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                lastUrl = orig;
                return true;
            }

            // Reached only when useExternalHandler is false; this exact asset URL loads in the
            // WebView.
            if ("file:///android_asset/webkit/".equals(orig)) {
                return false;
            }

            if ("about:blank".equalsIgnoreCase(orig)) {
                // On "about:blank", go back to the last URL
                String last = lastUrl;
                uri = Uri.parse(last);
                if (uri != null) {
                    scheme = uri.getScheme();
                    // Schemes that must not reach loadUrl are dispatched again through handleUrl;
                    // for example a lastUrl of tel:123 reopens the dialer instead of loading in
                    // the page.
                    boolean handle = ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme));
                    if (handle) {
                        handleUrl(view, uri);
                        return true;
                    }
                }
                view.loadUrl(last);
                return true;
            }

            // Any other URL loads in the WebView and becomes the new lastUrl.
            lastUrl = orig;
            return false;
        }

        /**
         * Records lastUrl before starting the activity, so it is updated even on failure; any
         * exception gives a toast and false.
         */
        private boolean launchUri(Uri uri, String scheme) {
            String url = uri.toString();
            lastUrl = url;

            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }

        /**
         * Same contract as launchUri with a fixed action; an errResid of 0 suppresses the toast.
         */
        private boolean launchAction(String action, Uri uri, int errResid) {
            String url = uri.toString();
            lastUrl = url;

            Intent intent;
            try {
                intent = new Intent(action, uri);
                startActivity(intent);
            }
            catch (Exception e) {
                if (errResid != 0) {
                    Toast.makeText(getApplicationContext(), errResid, Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            return true;
        }

        /**
         * Ends the loading state by collapsing the refresh item's action view, then asks
         * CookieSyncManager to write cookies to storage.
         */
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            showLoadingIndicator();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    @Override
    protected boolean isParentReachable() {
        // True only when ThemeChecker matches the current theme against "material".
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334472_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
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
        // Runs the base setup first, so the toolbar and layout views looked up below already
        // exist.
        super.onCreate(savedInstanceState);

        if (themeStyle == -1) {
            themeStyle = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334472_activity_title);

        // Must precede the getInstance calls in onResume, onPause and onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Clients are installed before the first loadUrl so callbacks from that load reach them.
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Add callback for URL loading
        webView.setWebViewClient(new UrlOverrideClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Databases are kept under the app's data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // API 21 and later only: mixed content is allowed in compatibility mode and this WebView
        // accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            // Allow mixed (HTTP and HTTPS) content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom works with the on-screen zoom buttons hidden, and
        // pages lay out on a wide viewport zoomed to fit.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Register for downloads
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    Context context = webView.getContext();
                    try {
                        IntentHelper.openUrl(context, url);
                    }
                    catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String dialog = "";

        Intent intent = getIntent();
        if (intent != null) {
            dialog = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (dialog != null && !dialog.equals("")) {
            String data = "file:///android_asset/Custompage334472" + dialog;
            webView.loadUrl(data);
        }
        else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            }
            else {
                String url = getString(R.string.Custompage334472_webview_content);
                webView.loadUrl(url);
            }
        }

        // Monetization
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // App menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The menu can be built after onPageStarted, so the loading indicator is reapplied here.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads an ad into the same container used in onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; the activity gets the key only when there is
        // no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reloads the current page, which fires onPageStarted and shows the indicator again.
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
        // Pauses the WebView and cookie syncing; onResume reverses both.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only a pending geolocation request is answered here; otherwise the result passes
                // to the base class.
                if (geoCallback != null && geoOrigin != null) {
                    boolean granted = true;
                    // Granted only if every result is granted; an empty result array, as for an
                    // interrupted request, counts as denial.
                    if (grantResults.length > 0) {
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    else {
                        granted = false;
                    }
                    geoCallback.invoke(geoOrigin, granted, false);
                    // Cleared so a later result with code 1 is not delivered to an answered
                    // callback.
                    geoCallback = null;
                    geoOrigin = null;
                    return;
                }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // Pairs with restoreState in onCreate, used when no navigation extra is present.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Expanding the refresh item's action view is the loading indicator; onPageFinished collapses
     * it.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        // The layout supplies webView1 and contentAdLayout, both looked up in onCreate.
        setContentView(R.layout.webview_main);
    }
}
