/*
 * Hosts a WebView that shows one of three things: a page named by a launch extra from the app's
 * assets, the WebView state saved by an earlier instance, or a default URL from resources.
 * onCreate sets up the WebView's settings, two client objects, and a download listener that passes
 * files to other apps. PageViewClient sorts each navigation by URI scheme: some schemes open
 * external activities and web URLs stay in the WebView. It records the last handled URL in lastUrl
 * so a later about:blank can return there. PageChromeClient answers geolocation prompts, keeping
 * the WebView callback and origin in fields until a dialog or onRequestPermissionsResult answers.
 * The lifecycle methods pause and resume the WebView through reflection and start and stop cookie
 * syncing.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.lang.reflect.Method;

public class Custompage334386 extends MivorioActivity {

    /**
     * Static, so every instance of this activity shares one ThemeChecker; isParentReachable is its
     * only user here.
     */
    private static ThemeChecker helper = new ThemeChecker();

    WebView webView;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * -1.
     */
    int pageIndex = -1;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, so each user checks it for
     * null first.
     */
    MenuItem refreshItem;

    private int pendingIndex = -1;
    private boolean useExternalHandler = true;
    /**
     * Set true by onPageStarted and false by onPageFinished, so onCreateOptionsMenu can show the
     * loading state if the menu is built in the middle of a load.
     */
    private boolean pageLoading = false;
    /**
     * While this is false, onCreate leaves geolocation off in the WebView settings and
     * PageChromeClient denies every prompt at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * Drives five zoom and viewport settings in onCreate; the on-screen zoom buttons stay hidden
     * whatever its value.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds a geolocation prompt that is still waiting for an answer. onRequestPermissionsResult
     * acts on a result only when both this and geoOrigin are non-null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Used by both permission requests in PageChromeClient and checked in
     * onRequestPermissionsResult to recognise their answers.
     */
    private static final int REQUEST_CODE_FINE_LOCATION = 1;
    /**
     * Fine and coarse location are requested together, and the result counts as granted only when
     * every entry is granted.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return helper.matchesTheme(this, "material");
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The guard keeps any index that was already set and resolves one only for a fresh
        // instance.
        if (pageIndex == -1) {
                pageIndex = ThemeResolver.resolve(this);
        }

        this.setToolbarTitle(R.string.Custompage334386_activity_title);

        // Creates the CookieSyncManager singleton here so the getInstance calls in onPause,
        // onResume and onPageFinished find an instance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) this.findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());

        if(geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageViewClient());
        // Scripts are enabled and may open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        // Enable database and DOM storage support in the WebView
        webView.getSettings().setDatabaseEnabled(true);
        // The storage path comes from the package name; a package named x gives
        // /data/data/x/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // The mixed-content mode and the third-party-cookie setting exist only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Built-in pinch zoom follows zoomEnabled, while the on-screen zoom buttons are always
        // turned off on the next line.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The listener first tries an ACTION_VIEW intent built from the URL and MIME type. If no
        // activity takes it, it falls back to IntentHelper.openUrl, and if that also throws
        // ActivityNotFoundException it shows a toast.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ane) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    }
                    catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Starting with an empty string sends the case with no launching intent to the default
        // branch below.
        String destination = "";

        Intent launchingIntent = getIntent();
        if (launchingIntent != null) {
            // getStringExtra returns null when the extra is absent; the check below treats null
            // like an empty string.
            destination = launchingIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        // With no specific page requested, saved WebView history takes priority over the default
        // URL, so rotation or process restore keeps the page the user was on.
        if ((destination == null) || destination.equals("")) {
            // If we're being re-initialized after previously being shut down then we first need to restore the state if any
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            }
            else {
                // Only do this if there's no previous state
                webView.loadUrl(getString(R.string.Custompage334386_webview_content));
            }
        }
        else {
            // Load the requested page from the assets
            String fullUrl = "file:///android_asset/Custompage334386" + destination;
            webView.loadUrl(fullUrl);
        }

        // The ad goes into contentAdLayout, and onDelayedAdLoad repeats the same call.
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept in a field so the page callbacks can expand and collapse it as a loading indicator.
        refreshItem = menu.findItem(R.id.refresh);
        // If a load started before the menu existed, the expand in onPageStarted found refreshItem
        // null; this call catches up.
        if (pageLoading) {
            invalidateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Expands the refresh item's action view to show that a page is loading; onPageFinished
     * collapses it. Does nothing before the menu is created.
     */
    protected final void invalidateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key walks back through WebView history first; the activity handles it only when
        // that history is empty.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        case R.id.refresh:
            if (webView != null) {
                // Reloads the current page; the item then shows as loading through onPageStarted.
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

        // Invoked by reflection
        invokeWebViewMethod("onPause");

        // Cookie syncing stops while the activity is paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Acts only when the request code matches and a prompt is pending; any other result goes
        // to the superclass.
        if ((requestCode == REQUEST_CODE_FINE_LOCATION) && (geoCallback != null) && (geoOrigin != null)) {

            boolean accessGranted = false;

            // An empty grantResults, which happens when the request is interrupted, leaves
            // accessGranted false, so the page is denied.
            if (grantResults.length > 0) {
                accessGranted = true;

                // A single denied entry denies the whole request; for example, coarse granted and
                // fine denied gives false.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        accessGranted = false;
                        break;
                    }
                }
            }

            // The third argument is false, so the WebView does not keep this decision and asks
            // again on the next prompt.
            geoCallback.invoke(geoOrigin, accessGranted, false);

            // Clearing both fields stops a later result with the same request code from reaching
            // an already answered callback.
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            // Not a pending geolocation request, let the framework handle it.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Invoked by reflection
        invokeWebViewMethod("onResume");

        // Cookie syncing resumes here after being stopped in onPause.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves WebView history into the bundle, which onCreate's restoreState reads when no
        // destination extra is given.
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

    /**
     * Handles web storage quota requests and geolocation prompts from pages.
     */
    private final class PageChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // Grants double the estimated size; an estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            if (geolocationEnabled) {

                // Location is allowed at once only when both permissions are already granted.
                if ((ContextCompat.checkSelfPermission(Custompage334386.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Custompage334386.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    callback.invoke(origin, true, false);
                }
                else {

                    // We store this, as we will perform the callback below as either a result of the user
                    // displaying the rationale, or from a direct permission grant response.

                    geoCallback = callback;
                    // The callback and origin are stored before any request so that the dialog
                    // buttons or onRequestPermissionsResult can answer the page later.
                    geoOrigin = origin;

                    // The explanation dialog appears if either permission calls for a rationale;
                    // otherwise the system request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334386.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage334386.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Now request, but with a rationale facility
                        String request = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int button) {

                                switch(button) {

                                    case Dialog.BUTTON_POSITIVE:
                                        // OK moves on to the system permission request, whose
                                        // answer arrives in onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Custompage334386.this,
                                                    locationPermissions, REQUEST_CODE_FINE_LOCATION);
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                        // Cancel denies the page straight away without making a
                                        // system request.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog with back or by tapping outside counts as
                                // a denial.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334386.this);
                            builder.setMessage(request)
                            .setPositiveButton(android.R.string.ok, buttonClickListener)
                            .setNegativeButton(android.R.string.cancel, buttonClickListener)
                            .setOnCancelListener(cancelListener);
                            builder.create().show();
                    }
                    else {

                        // Request directly
                        ActivityCompat.requestPermissions(Custompage334386.this, locationPermissions, REQUEST_CODE_FINE_LOCATION);
                    }
                }
            }
            else {
                // Geolocation is disabled for this page
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides whether each navigation loads in the WebView or goes to another app, and tracks load
     * state for the refresh item.
     */
    private final class PageViewClient extends WebViewClient {

        /**
         * The last URL routed or loaded, read by the about:blank branch; it starts empty.
         */
        String lastUrl = "";

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean override = false;

            // A null or empty URL is never loaded; it is recorded and the navigation is
            // overridden.
            if ((url != null) && !url.equals("")) {

                Uri uri = Uri.parse(url);
                override = handleUrlLoading(view, uri);
            }
            else {

                lastUrl = url;
                override = true;
            }

            return override;
        }

        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // The API 24 variant receives a Uri directly and goes straight to the shared routing.
            Uri uri = request.getUrl();

            return handleUrlLoading(view, uri);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {

            // Default no-op
        }

        @Override
        public final void onPageFinished(WebView view, String url) {

            // Clears the loading flag and collapses the indicator, then pushes cookies to
            // persistent storage.
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Marks a load in progress so a menu built later still shows the indicator.
            pageLoading = true;
            invalidateRefreshItem();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Default no-op
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Default pass-through
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true when the app has dealt with the URI itself, so the WebView must not load
         * it, and false to let the WebView load it. Checks run in a fixed order: app links, tel,
         * sms (only when useExternalHandler is false), mailto, geo, market, vnd.youtube, then
         * every remaining URI according to useExternalHandler.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {

            boolean override = false;

            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {

                // A failed app link shows a toast, but the navigation is still overridden so the
                // WebView never loads it.
                if (!IntentHelper.openAppLink(Custompage334386.this, uri)) {

                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                override = true;
            }
            else if ("tel".equals(scheme)) {

                // The phone number is taken out and rebuilt through IntentFactory before
                // ACTION_DIAL, which opens the dialer without placing a call.
                Uri translatedUri = IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432);
                openActionIntent(Intent.ACTION_DIAL, translatedUri, R.string.dialer_not_available);
                override = true;
            }
            else if (!useExternalHandler &&
                    ("sms".equals(scheme) || "smsto".equals(scheme))) {

                // Reached only when useExternalHandler is false; otherwise sms links fall through
                // to the general external branch.
                Uri translatedUri = IntentFactory.prepareUri(uri, 5432);
                openUriIntent(translatedUri, scheme);
                override = true;
            }
            else if ("mailto".equals(scheme)) {

                // mailto, geo, market and vnd.youtube each get an ACTION_VIEW intent with their
                // own failure message; all four return true.
                Uri translatedUri = IntentFactory.prepareUri(uri, 5418);
                openActionIntent(Intent.ACTION_VIEW, translatedUri, R.string.no_email_clients_configured);
                override = true;
            }
            else if ("geo".equals(scheme)) {

                Uri translatedUri = IntentFactory.prepareUri(uri, 5418);
                openActionIntent(Intent.ACTION_VIEW, translatedUri, R.string.no_app_found_to_open_map_location);
                override = true;
            }
            else if ("market".equals(scheme)) {

                Uri translatedUri = IntentFactory.prepareUri(uri, 5432);
                openActionIntent(Intent.ACTION_VIEW, translatedUri, R.string.no_app_found_to_open_market_link);
                override = true;
            }
            else if ("vnd.youtube".equals(scheme)) {

                Uri translatedUri = IntentFactory.prepareUri(uri, 5383);
                openActionIntent(Intent.ACTION_VIEW, translatedUri, R.string.no_app_found_to_open_url);
                override = true;
            }
            else if (useExternalHandler) {

                // With external handling on, web URIs stay in the WebView and any other scheme is
                // converted by IntentFactory.toExternalUri and handed to IntentHelper.openUrl.
                Uri rebuiltUri = null;
                String rebuiltUrl = null;

                try {

                    if (UriUtils.isWebUri(uri)) {

                        // Web URIs are recorded and left to the WebView to load.
                        lastUrl = url;
                        override = false;
                    }
                    else {

                        rebuiltUri = IntentFactory.toExternalUri(uri);
                        rebuiltUrl = rebuiltUri.toString();

                        try {

                            // ActivityNotFoundException is caught here, so the outer catch sees
                            // only other failures, such as one from toExternalUri.
                            IntentHelper.openUrl(view.getContext(), rebuiltUrl);
                        }
                        catch (ActivityNotFoundException e) {

                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = rebuiltUrl;
                        override = true;
                    }
                }
                catch (Exception e) {

                    // Opening failed, report the URL that could not be opened
                    if (UriUtils.isWebUri(uri)) {

                        // The fallbacks choose which URI the toast names: the original web URI,
                        // formatted for display; then the rebuilt URI if conversion worked; then
                        // the original. In each case the navigation is overridden.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();

                        lastUrl = url;
                        override = true;
                    }
                    else if (rebuiltUri != null) {

                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(rebuiltUri)), Toast.LENGTH_SHORT).show();

                        lastUrl = rebuiltUrl;
                        override = true;
                    }
                    else {

                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                        lastUrl = url;
                        override = true;
                    }
                }
            }
            else {

                // Reached only with external handling off. The webkit asset root is loaded by the
                // WebView as it is.
                if ("file:///android_asset/webkit/".equals(url)) {

                    // Let the WebView load its own webkit assets
                    override = false;
                }
                else if ("about:blank".equalsIgnoreCase(url)) {

                    // Go back to the last URL instead of showing a blank page
                    Uri lastUri = Uri.parse(lastUrl);
                    // True when lastUrl has one of the schemes this method routes outside the
                    // WebView. For example, a lastUrl of tel:123 is routed to the dialer again,
                    // while an https lastUrl is simply reloaded in the WebView.
                    boolean lastIsMivorio = false;

                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        lastIsMivorio = "mivorio".equals(lastScheme) ||
                                "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                                "geo".equals(lastScheme) || "market".equals(lastScheme) ||
                                "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    }

                    if (lastIsMivorio) {

                        // we might need to then again process this URI
                        handleUrlLoading(view, lastUri);
                    }
                    else {

                        view.loadUrl(lastUrl);
                    }

                    override = true;
                }
                else {

                    // Any other URL loads normally and becomes the new lastUrl.
                    lastUrl = url;
                    override = false;
                }
            }

            return override;
        }

        /**
         * Records lastUrl before trying so an about:blank can replay it, builds the intent through
         * IntentHelper.createIntent, and returns true only if startActivity did not throw. Any
         * exception shows a generic toast.
         */
        private boolean openUriIntent(Uri uri, String scheme) {

            boolean openedExternal = false;
            lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);

                startActivity(intent);
                openedExternal = true;
            }
            catch (Exception e) {

                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return openedExternal;
        }

        /**
         * Like openUriIntent, but builds a plain intent from the action and URI; an errorMessage
         * of 0 shows no toast on failure.
         */
        private boolean openActionIntent(String action, Uri uri, int errorMessage) {

            boolean openedExternal = false;
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);

                startActivity(intent);
                openedExternal = true;
            }
            catch (Exception e) {

                if (errorMessage != 0) {

                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            return openedExternal;
        }
    }

    @Override
    protected void setContentView() {

        // The layout must contain webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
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
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Analytics reports a fixed type label, with the title taken from resources below.
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334386_activity_title);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method or a
     * failed call is ignored, so pause or resume is skipped rather than crashing, and nothing
     * happens while webView is null.
     */
    private void invokeWebViewMethod(String methodName) {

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
}
