/*
 * Shows a page in an embedded WebView inside a toolbar activity. The first URL comes from an
 * intent extra naming a bundled asset; failing that, from saved WebView state; failing that, from
 * a string resource. onCreate configures the WebView, while pause and resume are passed on to the
 * WebView and the cookie sync, and WebView state is saved with the instance state.
 * PageWebViewClient decides for each intercepted navigation whether the WebView loads it or an
 * external app is started, and it drives the refresh menu item through pageLoading.
 * PageChromeClient answers geolocation prompts, keeping a pending callback and origin in
 * geoCallback and geoOrigin until onRequestPermissionsResult or the rationale dialog answers them.
 */
package com.mivorio.dev7644.app410631;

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

@SuppressWarnings("Convert2Diamond")
public class Custompage334453 extends MivorioActivity
{
    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult checks for before it answers a pending geolocation prompt.
     */
    private static String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
    private static ThemeChecker themeChecker = new ThemeChecker();

    /**
     * -1 marks the color as not resolved yet, so onCreate fills it from ThemeResolver only once.
     */
    int themeColor = -1;

    private int lastState = - 1;
    /**
     * When true, non-web links leave the WebView through an external app, and SMS links fall
     * through to that generic path instead of their own branch.
     */
    private boolean openExternalLinks = true;
    /**
     * Set between onPageStarted and onPageFinished, so a menu created in the middle of a load can
     * start the refresh animation at once.
     */
    private boolean pageLoading = false;

    /**
     * Gates both the WebView geolocation setting in onCreate and every prompt in PageChromeClient;
     * while it is false, each prompt is denied at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * One switch drives built-in zoom, zoom support, overview mode and the wide viewport together.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds a geolocation prompt that is waiting for the runtime permission dialog; it is set
     * together with geoOrigin and cleared once that result is delivered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    WebView webView;
    MenuItem refreshItem;

    /**
     * Looks up a public no-argument WebView method by name and calls it. If the method is missing,
     * not accessible or throws, the call is dropped silently. Nothing happens before onCreate has
     * assigned webView.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e1) {
            }
            catch (IllegalAccessException e2) {
            }
            catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has found the refresh item; that method repeats the
     * call when a load is already running.
     */
    protected final void startRefreshAnimation()
    {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Custompage334453_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Up navigation to the parent is offered only when the current theme matches "material".
     */
    @Override
    protected boolean isParentReachable()
    {
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The check keeps any color set before onCreate instead of resolving it again.
        if (themeColor == -1) themeColor = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Custompage334453_activity_title);

        //noinspection deprecation
        CookieSyncManager.createInstance(this);

        // The chrome client is attached before the geolocation setting and the web client, and the
        // settings below are applied before any URL is loaded, so the first page already uses
        // them.
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        // Plugin state is only set on SDK levels above 7.
        if (Build.VERSION.SDK_INT > 7) {
            //noinspection deprecation
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Enable local storage
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        // Enable DomStorage (HTML5 local storage)
        webView.getSettings().setDomStorageEnabled(true);

        // SDK 21 default for WebView is to disable mixed content and third-party cookies. This is not the behavior on earlier devices
        // If the page doesn't function properly, make sure you pass HTTPS URLs for all embedded resources (scripts, images, etc.)
        if (Build.VERSION.SDK_INT >= 21) {
            // On SDK 21 and later, compatibility mode lets some mixed content load, and
            // third-party cookies are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Built-in zoom follows zoomEnabled while the on-screen controls stay hidden, so pinch
        // zoom works without overlay buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hide the on-screen zoom controls
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are not saved by the WebView. Instead, the URL is handed to another app with
        // the reported MIME type.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimeType, long contentLength)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, mimeType);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // If no app takes the URL with that MIME type, it is opened as a plain URL; a
                    // toast is shown only when that fails as well.
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    }
                    catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (page != null && ! page.equals("")) {
            String newUrl = "file:///android_asset/" + "Custompage334453" + page;
            webView.loadUrl(newUrl);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Custompage334453_webview_content));
        }

        // The content ad is loaded into its own layout slot after the page load has been started;
        // onDelayedAdLoad loads it again into the same slot.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The item is kept so the page callbacks can expand and collapse its action view as a
        // loading indicator.
        refreshItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            startRefreshAnimation();
        }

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
        // Back first walks the WebView history; only when there is no earlier page does the
        // activity's default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Refresh reloads the current page, and the resulting onPageStarted shows the loading
        // animation again.
        switch (item.getItemId()) {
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
    protected void onPause()
    {
        super.onPause();

        // The WebView is paused by reflection and cookie syncing stops; onResume reverses both in
        // the same order.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results with any other request code, or with no pending prompt, go to the superclass
        // untouched.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Access is granted only if there is at least one result and every result is
        // PERMISSION_GRANTED. An empty array, as from a cancelled request, counts as a denial.
        boolean allGranted = false;
        if (grantResults.length > 0) {
            allGranted = true;

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }

        // The answer is not retained, so WebView will ask again on the next request. The pending
        // pair is then cleared so a later result cannot answer it twice.
        geoCallback.invoke(geoOrigin, allGranted, false);
        geoCallback = null;
        geoOrigin = null;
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
        // WebView history and state go into the same bundle that onCreate passes to restoreState.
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

    @SuppressLint("InflateParams")
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    /**
     * Handles database quota requests and geolocation permission prompts from page scripts.
     */
    private final class PageChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Each request is granted twice its estimated size; for example, an estimate of 5 MB
            // yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if (! geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Both permissions must already be granted to allow the origin right away; the
            // location is not retained for later prompts.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334453.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334453.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            }
            else {
                // The prompt is stored before any dialog or request appears, because the answer
                // arrives later in a different callback.
                geoCallback = callback;
                geoOrigin = origin;

                // When the platform says a rationale is due for either permission, a message is
                // shown first, and the system request is made only after OK.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334453.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage334453.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String rationaleMessage = getString(R.string.location_permission_request);

                    // OK asks for both permissions under code 1; Cancel denies the stored origin
                    // straight away.
                    DialogInterface.OnClickListener diocl = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334453.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog without a button press also denies the stored origin.
                    DialogInterface.OnCancelListener dioc = new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialog)
                        {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Custompage334453.this)
                        .setMessage(rationaleMessage)
                        .setPositiveButton(android.R.string.ok, diocl)
                        .setNegativeButton(android.R.string.cancel, diocl)
                        .setOnCancelListener(dioc)
                        .create()
                    .show();
                }
                else {
                    // Without a rationale, the system request is made directly, and
                    // onRequestPermissionsResult will deliver the answer.
                    ActivityCompat.requestPermissions(Custompage334453.this, locationPermissions, 1);
                }
            }
        }

    }

    /**
     * Returns true from the URL callbacks when it handled a link itself, and false to let the
     * WebView load it.
     */
    private final class PageWebViewClient extends WebViewClient
    {
        /**
         * Remembers the last URL that was handled or loaded, so a later about:blank navigation can
         * repeat it.
         */
        String lastUrl = "";

        /**
         * Builds an intent for the given scheme and starts it, recording the URI first. Any
         * failure shows a toast and returns false.
         */
        private boolean openIntentUri(Uri uri, String scheme)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * The checks run in a fixed order: app links first, then special schemes, then the
         * external-link rule, and finally WebView-internal URLs. Each branch records lastUrl
         * before it returns.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links are checked before any scheme rule and are always consumed, even when
            // no app could open them.
            if (UriUtils.isAppLink(uri)) {
                // A failed app link shows a toast with the link's display form, and the WebView
                // still does not load it.
                if (! IntentHelper.openAppLink(Custompage334453.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            // Special case, always handle Intents
            if ("tel".equals(scheme)) {
                // tel links are turned into a dial URI and open the dialer, so a number is not
                // called directly.
                startIntentForUri(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (! openExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openIntentUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                startIntentForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // While this is true, the block always returns, so the checks after it run only when
            // external links are kept inside the app. Web URIs stay in the WebView, and every
            // other URI is converted and handed to an external app.
            if (openExternalLinks) {
                Uri intentUri = null;
                String intentUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        // Open in WebView
                        lastUrl = url;
                        return false;
                    }
                    else {
                        // Any exception from the conversion or the handover lands in the catch
                        // below.
                        intentUri = IntentFactory.toExternalUri(uri);
                        intentUrl = intentUri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), intentUrl);
                        }
                        catch (android.content.ActivityNotFoundException anfe) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = intentUrl;
                        return true;
                    }
                }
                catch (Exception ex) {
                    // The catch always consumes the URL. The toast shows the converted URI if
                    // conversion succeeded, and the original URI otherwise.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if (intentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrl;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }
            }

            // Let the WebView load this page itself
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // about:blank repeats the previous navigation. A previous intent-style link is
                // dispatched again through this method, and anything else is loaded into the
                // WebView.
                Uri previousUri = Uri.parse(lastUrl);
                if (previousUri != null) {
                    String previousScheme = previousUri.getScheme();
                    boolean isIntentScheme =
                            "mivorio".equals(previousScheme) ||
                            "tel".equals(previousScheme) ||
                            "mailto".equals(previousScheme) ||
                            "geo".equals(previousScheme) ||
                            "market".equals(previousScheme) ||
                            "vnd.youtube".equals(previousScheme) ||
                            "sms".equals(previousScheme) ||
                            "smsto".equals(previousScheme);

                    if (isIntentScheme) {
                        // The previous link was an Intent, handle it again
                        handleUrl(view, previousUri);
                        return true;
                    }
                    else {
                        view.loadUrl(lastUrl);
                        return true;
                    }
                }
                else {
                    view.loadUrl(lastUrl);
                    return true;
                }
            }

            // Any other URL is recorded and left to the WebView.
            lastUrl = url;

            return false;
        }

        /**
         * Records the URI, then starts the action. On failure it shows the given message, or no
         * toast when errorResId is 0, and returns false.
         */
        private boolean startIntentForUri(String action, Uri uri, int errorResId)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) { }

        @Override
        public final void onPageFinished(WebView view, String url)
        {
            // Clears the loading flag and collapses the refresh indicator, then flushes cookies so
            // the session survives a restart.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Marks the load as running so a menu created later in the load also starts the
            // animation.
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The request-based overload used on newer platforms goes through the same handleUrl path
         * as the string overload.
         */
        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // An empty or null URL is consumed without loading, and it is still recorded as
            // lastUrl.
            if (url == null || url.equals(""))
            {
                // Empty URL: do not reload, just set last url
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }
    }
}
