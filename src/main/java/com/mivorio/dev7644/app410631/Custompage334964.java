/*
 * Shows one web page in a WebView under a toolbar with a refresh menu item. Link taps go through a
 * WebViewClient that either lets the WebView load web links or hands other schemes to outside apps
 * as intents. onCreate configures the WebView, installs both client classes and picks the page: an
 * asset path from the launching intent's extra, else saved state, else a URL from a string
 * resource. The page client and the menu code share loading and refreshItem to expand and collapse
 * the refresh action view while a page loads. Geolocation prompts park their callback in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers request code 1.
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
import android.graphics.Color;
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

public class Custompage334964 extends MivorioActivity {
    private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
    /**
     * Both location permissions are requested together, and onRequestPermissionsResult treats the
     * request as granted only if every returned entry is granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * White doubles as "not chosen yet": onCreate replaces it with the colour from ThemeResolver.
     */
    int windowColor = Color.WHITE;
    private int customColor = -1;
    private boolean geolocationEnabled = false;
    /**
     * Selects the branch in _shouldOverrideUrlLoading: when true, sms and smsto links skip their
     * own case and non-web URIs are opened outside the app.
     */
    private boolean handleExternally = true;
    /**
     * Holds the WebView's geolocation callback only while a permission request or rationale dialog
     * is pending; onRequestPermissionsResult invokes it and clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Drives five zoom and viewport settings in onCreate at once.
     */
    private boolean zoomEnabled = true;
    WebView webView;
    MenuItem refreshItem;
    /**
     * True between onPageStarted and onPageFinished, so onCreateOptionsMenu can show the indicator
     * if the menu is built after loading began.
     */
    private boolean loading = false;
    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }
    @Override
    protected boolean isParentReachable() { return helper.matchesTheme(this, "material"); }
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isDetailActivity() { return false; }
    private final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL this client handled or let load; the about:blank branch replays it.
         */
        String lastUrl = "";
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { if ((url != null) && (!url.equals(""))) return _shouldOverrideUrlLoading(view, Uri.parse(url)); else { lastUrl = url; return true; } }
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { return _shouldOverrideUrlLoading(view, request.getUrl()); }
        /**
         * Returns true when the app dealt with the URL, so the WebView must not load it, and false
         * to let the WebView load it. App links are checked first, then fixed schemes, then the
         * handleExternally split, so a scheme matched earlier never reaches the generic branches.
         */
        private boolean _shouldOverrideUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme(); String url = uri.toString();
            // App links are always consumed; if opening fails, a toast shows the link in display
            // form.
            if (UriUtils.isAppLink(uri)) { if (!IntentHelper.openAppLink(Custompage334964.this, uri)) Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show(); lastUrl = uri.toString(); return true; }
            // ACTION_DIAL only puts the number into the dialer; the user still has to place the
            // call.
            if ("tel".equals(scheme)) { startActivityForIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available); return true; }
            // Only reached with handleExternally false; otherwise sms and smsto links fall through
            // to the external branch below.
            if ((!handleExternally) && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) { launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme); return true; }
            // mailto, geo, market and vnd.youtube each map to ACTION_VIEW with their own error
            // text; even when no app opens them they return true, so the WebView never tries to
            // load the scheme.
            if ("mailto".equals(scheme)) { startActivityForIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured); return true; }
            if ("geo".equals(scheme)) { startActivityForIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location); return true; }
            if ("market".equals(scheme)) { startActivityForIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link); return true; }
            if ("vnd.youtube".equals(scheme)) { startActivityForIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url); return true; }
            if (handleExternally) {
                // Web links stay in the WebView, everything else is opened outside the app
                Uri httpsUri = null;
                try {
                    // Returning false lets the WebView load web links itself.
                    if (UriUtils.isWebUri(uri)) { lastUrl = url; return false; }
                    // Non-web URIs are converted and handed to IntentHelper; web URIs returned
                    // false just above.
                    httpsUri = IntentFactory.toExternalUri(uri);
                    url = httpsUri.toString();
                    // A missing handler is caught here and still counts as handled; any other
                    // exception from openUrl reaches the outer catch with httpsUri already set.
                    try { IntentHelper.openUrl(view.getContext(), url); }
                    catch (ActivityNotFoundException ex) { Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show(); }
                    lastUrl = url; return true;
                }
                catch (Exception ex) {
                    // Three toast variants: web URI, converted URI known, or neither. If
                    // toExternalUri throws, httpsUri is still null, so the toast shows the
                    // original uri.
                    if (UriUtils.isWebUri(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    else
                        if (httpsUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(httpsUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = url; return true;
                        }
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // After a failure the URL is recorded and still consumed, so the WebView does not
                // load it.
                lastUrl = url; return true;
            }
            else {
                // This exact asset URL is always left to the WebView.
                if ("file:///android_asset/webkit/".equals(url)) return false;
                // about:blank replays the previous URL: a listed special scheme is dispatched
                // through this method again, anything else loads in the WebView. For example,
                // lastUrl "tel:123" followed by about:blank opens the dialer again.
                if ("about:blank".equalsIgnoreCase(url)) {
                    Uri lastUri = Uri.parse(lastUrl); String lastScheme = null;
                    boolean specialLink = false;
                    // Guards against a null parse result, which leaves lastScheme null and so no
                    // special link.
                    if (lastUri != null) lastScheme = lastUri.getScheme();
                    if (("mivorio".equals(lastScheme)) || ("tel".equals(lastScheme)) || ("mailto".equals(lastScheme)) || ("geo".equals(lastScheme)) || ("market".equals(lastScheme)) || ("vnd.youtube".equals(lastScheme)) || ("sms".equals(lastScheme)) || ("smsto".equals(lastScheme))) specialLink = true;
                    if (specialLink) _shouldOverrideUrlLoading(view, lastUri); else view.loadUrl(lastUrl);
                    return true;
                }
                // Any other URL is recorded and loaded by the WebView itself.
                lastUrl = url; return false;
            }
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) { return super.shouldInterceptRequest(view, url); }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { loading = true; showLoadingIndicator(); }
        @Override
        public void onPageFinished(WebView view, String url) { loading = false; if (refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem); CookieSyncManager.getInstance().sync(); }
        @Override
        public void onLoadResource(WebView view, String url) { }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
        /**
         * Records the URL before trying, so an about:blank replay can repeat it. Any exception is
         * caught, not only a missing activity, and an errorMessageReference of 0 suppresses the
         * toast.
         */
        private boolean startActivityForIntent(String action, Uri data, int errorMessageReference) {
            lastUrl = data.toString();
            try { Intent intent = new Intent(action, data); startActivity(intent); return true; }
            catch (Exception ex) { if (errorMessageReference != 0) Toast.makeText(getApplicationContext(), errorMessageReference, Toast.LENGTH_SHORT).show(); return false; }
        }
        /**
         * Same pattern as startActivityForIntent, but with a fixed error toast.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try { Intent intent = IntentHelper.createIntent(uri, scheme); startActivity(intent); return true; }
            catch (Exception ex) { Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show(); return false; }
        }
    }
    private final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) { quotaUpdater.updateQuota(estimatedSize * 2); }
        /**
         * With geolocation disabled the origin is denied. With both permissions held it is allowed
         * without being remembered, since the third argument is false. Otherwise the callback is
         * parked and a runtime request is made, preceded by a rationale dialog when Android asks
         * for one.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334964.this, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334964.this, Manifest.permission.ACCESS_COARSE_LOCATION)  == PackageManager.PERMISSION_GRANTED)
                    callback.invoke(origin, true, false);
                else {
                    pendingGeoCallback = callback; pendingGeoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334964.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334964.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        // OK starts the runtime request with code 1; Cancel denies at once through
                        // the parked fields.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { switch (which) { case DialogInterface.BUTTON_POSITIVE: ActivityCompat.requestPermissions(Custompage334964.this, locationPermissions, 1); break; case DialogInterface.BUTTON_NEGATIVE: pendingGeoCallback.invoke(pendingGeoOrigin, false, false); break; } } };
                        // Dismissing the dialog with back or an outside tap also denies the
                        // origin.
                        new android.support.v7.app.AlertDialog.Builder(Custompage334964.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialogInterface) { pendingGeoCallback.invoke(pendingGeoOrigin, false, false); } }).create().show();
                    }
                    else ActivityCompat.requestPermissions(Custompage334964.this, locationPermissions, 1);
                }
            }
            else callback.invoke(origin, false, false);
        }
    }
    /**
     * Calls a public no-argument WebView method by name through reflection; a missing method or a
     * failed call is silently ignored.
     */
    private void callWebViewMethod(String name) { if (webView != null) { try { WebView.class.getMethod(name).invoke(webView); } catch (NoSuchMethodException ignore) { } catch (IllegalAccessException ignore) { } catch (InvocationTargetException ignore) { } } }
    /**
     * Pauses the WebView and cookie syncing; onResume restarts both.
     */
    @Override protected void onPause() { super.onPause(); callWebViewMethod("onPause"); CookieSyncManager.getInstance().stopSync(); }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (windowColor == Color.WHITE) windowColor = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage334964_activity_title);
        // The CookieSyncManager instance must exist before getInstance is called in
        // onPageFinished, onPause or onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        // Turned on only when the flag is set; the prompt handler checks the same flag.
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies are set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT  > 7) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Built-in zoom is enabled but its on-screen buttons are hidden, leaving pinch gestures.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads open as a view intent with the URL and MIME type; if no app matches,
        // IntentHelper tries the plain URL, and only then is a toast shown.
        webView.setDownloadListener(new DownloadListener() { @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) { Intent i = new Intent(Intent.ACTION_VIEW); i.setDataAndType(Uri.parse(url), mimetype); try { startActivity(i); } catch (ActivityNotFoundException ex) { try { IntentHelper.openUrl(webView.getContext(), url); } catch (ActivityNotFoundException e2) { Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show(); } } } });
        String curPage = "";
        Intent i = getIntent();
        // The extra may be absent, giving null, which the next check treats like an empty page.
        if (i != null) curPage = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        if ((curPage == null) || (curPage.equals(""))) {
            // Saved state is restored only when no page extra is given, such as after rotation;
            // otherwise the default URL loads.
            if (savedInstanceState != null) webView.restoreState(savedInstanceState);
            else webView.loadUrl(getString(R.string.Custompage334964_webview_content));
        }
        else {
            String url = ("file:///android_asset/Custompage334964" + curPage);
            webView.loadUrl(url);
        }
        // Loads an ad into the content layout; onDelayedAdLoad repeats this call.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    @Override protected void setContentView() { setContentView(R.layout.webview_main); }
    @Override protected void onStop() { super.onStop(); }
    @Override protected void onStart() { super.onStart(); }
    @Override protected void onResume() { super.onResume(); callWebViewMethod("onResume"); CookieSyncManager.getInstance().startSync(); }
    /**
     * Pairs with restoreState in onCreate, which uses it only when no page extra is given.
     */
    @Override public void onSaveInstanceState(Bundle savedInstanceState) { super.onSaveInstanceState(savedInstanceState); webView.saveState(savedInstanceState); }
    @Override protected void onDestroy() { super.onDestroy(); }
    /**
     * Keeps the refresh item for the page callbacks, and shows the indicator now if a page was
     * already loading when the menu was built.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.webview_options_menu, menu); refreshItem = menu.findItem(R.id.refresh); if (loading) { showLoadingIndicator(); } return super.onCreateOptionsMenu(menu); }
    /**
     * Refresh reloads the page; the event counts as handled even when webView is null.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) { if (item.getItemId() == R.id.refresh) { if (webView != null) webView.reload(); return true; } else  return super.onOptionsItemSelected(item); }
    @Override public void onBackPressed() { super.onBackPressed(); }
    /**
     * Back first steps through WebView history; only with no history left does the key go to the
     * superclass.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { if (keyCode == KeyEvent.KEYCODE_BACK) { if (webView.canGoBack()) { webView.goBack(); return true; } } return super.onKeyDown(keyCode, event); }
    /**
     * granted ends true only for a non-empty array in which every entry is granted: [GRANTED,
     * DENIED] gives false, and an empty array from a cancelled request also gives false. The
     * parked callback is answered and both fields are cleared; other codes, or no parked callback,
     * go to the superclass.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) { boolean granted = false; if (grantResults.length > 0) { for (int granting : grantResults) { if (granting != PackageManager.PERMISSION_GRANTED) { granted = false; break; } else granted = true; } } pendingGeoCallback.invoke(pendingGeoOrigin, granted, false); pendingGeoCallback = null; pendingGeoOrigin = null; } else super.onRequestPermissionsResult(requestCode, permissions, grantResults); }
    @Override public void onDelayedAdLoad() { super.onDelayedAdLoad(); AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT); }
    @Override protected boolean isToolbarEnabled() { return true; }
    @Override protected String getActivityTypeForAnalytics() { return "Custom Page"; }
    @Override protected String getActivityTitleForAnalytics() { return getString(R.string.Custompage334964_activity_title); }
    /**
     * Does nothing until the options menu has supplied refreshItem.
     */
    protected final void showLoadingIndicator() { if (refreshItem != null) android.support.v4.view.MenuItemCompat.expandActionView(refreshItem); }
}
