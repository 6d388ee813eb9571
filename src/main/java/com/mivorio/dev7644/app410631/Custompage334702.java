/*
 * Hosts a WebView screen that loads a bundled asset page, a page named by an intent extra, or a
 * saved WebView state, and sends link clicks either into the WebView or out to other apps.
 * WebClient's handleUrlOverride sorts each navigation by scheme and launches dial, mail, map,
 * store, video or generic intents. It records the result in lastUrl so a later about:blank load
 * can replay it. ChromeClient grows storage quotas and answers geolocation prompts, holding the
 * WebView callback in geoCallback and geoOrigin until onRequestPermissionsResult completes it.
 * Lifecycle methods pause and resume the WebView and cookie syncing, and the refresh menu item
 * doubles as a loading indicator.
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

public class Custompage334702 extends MivorioActivity {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it whether this activity matches the "material" theme.
     */
    private static MivorioActivity.ThemeChecker parentReachability = new MivorioActivity.ThemeChecker();

    /**
     * Requested together under GEO_PERMISSION_REQUEST_CODE; the prompt handler grants location
     * immediately only when both are already held.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Marks the location request in onRequestPermissionsResult; results with any other code are
     * passed to the superclass.
     */
    private static final int GEO_PERMISSION_REQUEST_CODE = 1;

    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only in that case.
     */
    int windowColor = -1;

    private int pendingIndex = -1;

    /**
     * When true, the generic block in handleUrlOverride hands non-web links to the OS, and the
     * sms/smsto branch and the later about:blank fallback are never reached.
     */
    private boolean interceptSchemes = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created mid-load can still
     * show the loading indicator.
     */
    private boolean pageLoading = false;
    /**
     * While false, every geolocation prompt is refused and onCreate leaves the WebView's
     * geolocation setting untouched.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Held while a runtime location request or rationale dialog is outstanding;
     * onRequestPermissionsResult invokes it and resets both fields to null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Decides where each navigation goes and keeps lastUrl, the most recent URL it handled or
     * launched, for the about:blank fallback.
     */
    private final class WebClient extends WebViewClient
    {
        String lastUrl = "";

        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            return(super.shouldInterceptRequest (view, url));
        }

        /**
         * Entry point on newer API levels; both overloads funnel into handleUrlOverride.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        @SuppressWarnings("deprecation")
        public final boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
            // A null or empty URL is not parsed; it is recorded as lastUrl and the load is
            // cancelled by returning true.
            if(url != null && !url.equals(""))
            {
                return handleUrlOverride(view, Uri.parse(url));
            }

            lastUrl = url;
            return true;
        }

        /**
         * Returns true when the navigation was handled here or cancelled, and false to let the
         * WebView load it. Checks run in a fixed order: app links, tel, sms and smsto (only
         * with interception off), mailto, geo, market, vnd.youtube, then the generic interception
         * block.
         */
        private boolean handleUrlOverride(final WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links open outside the WebView; a failed open only shows a toast, and the
            // navigation is cancelled either way.
            if(UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(com.mivorio.dev7644.app410631.Custompage334702.this, uri)) {
                    Toast.makeText(Custompage334702.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // tel is checked before interceptSchemes, so it goes to the dialer whatever that
                // flag holds; the URI is first converted by UriUtils.toDialUri.
                launchActionIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With interception on, sms and smsto skip this branch and reach the generic block
            // below.
            if(!interceptSchemes) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    launchUriIntent(IntentFactory.prepareUri(uri, 5432),scheme);
                    return true;
                }
            }

            if ("mailto".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if("vnd.youtube".equals(scheme)) {
                launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Every path inside this block returns, so the asset and about:blank handling after it
            // runs only when interception is off.
            if(interceptSchemes){

                // Declared outside the try so the catch can tell whether conversion to an external
                // URI got far enough to produce one.
                Uri externalUri = null;
                String uriString = null;
                // Exceptions from any step here, such as toExternalUri failing or openUrl failing
                // for a reason other than a missing app, fall to the catch, which always cancels
                // the load.
                try{
                    // URIs that UriUtils.isWebUri accepts stay in the WebView.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    // Otherwise let the OS handle it
                    externalUri = IntentFactory.toExternalUri(uri);
                    uriString = externalUri.toString();
                    try
                    {
                        // A missing handler is caught here, so the outer catch does not report it
                        // as well; the load is still cancelled.
                        IntentHelper.openUrl(view.getContext(), uriString);
                    }
                    catch(ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    // Override url loading
                    lastUrl = uriString;
                    return true;
                }
                catch (Exception ex) {
                    // Catch bad URI syntax and show user warning of failure to open the link
                    if(UriUtils.isWebUri(uri)) {
                        // A web URI gets its display string reformatted for the toast; the later
                        // branches show the converted or the original URI instead.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }
                    else if (externalUri != null) {
                        // Conversion succeeded, so the message and lastUrl use the converted URI
                        // rather than the original.
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                }
            }

            // A blank page falls back to the last URL; intent-style schemes are handled again instead of loaded.
            boolean handleIntentLinks = false;
            // The WebView's own asset base URL is always loaded directly.
            if("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            else if("about:blank".equalsIgnoreCase(url)) {
                // Only handle Intent links with supported schemes as fallback.
                Uri lastUri = Uri.parse(lastUrl);
                if(lastUri != null) {
                    String lastUriScheme = lastUri.getScheme();
                    if("mivorio".equals(lastUriScheme)
                            || "tel".equals(lastUriScheme)
                            || "mailto".equals(lastUriScheme)
                            || "geo".equals(lastUriScheme)
                            || "market".equals(lastUriScheme)
                            || "vnd.youtube".equals(lastUriScheme)
                            || "sms".equals(lastUriScheme)
                            || "smsto".equals(lastUriScheme)
                    ) {
                        handleIntentLinks = true;
                    }
                }
                if(handleIntentLinks) {
                    // The recursive call cannot reach this branch again, because lastUri's scheme
                    // is one of those listed, never about:blank's.
                    handleUrlOverride(view, lastUri);
                    return true;
                }
                else {
                    view.loadUrl(lastUrl);
                    return true;
                }
            }

            // Anything else loads normally in the WebView and becomes the new fallback target.
            lastUrl = url;
            return false;
        }

        /**
         * Records the data URI before trying, so lastUrl changes even if no app accepts it; when
         * startActivity throws it returns false and shows errorMessage unless that is 0.
         */
        private boolean launchActionIntent(String action, Uri data, int errorMessage) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if(errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Same pattern as launchActionIntent, but IntentHelper.createIntent builds the intent from
         * the URI and its scheme, and the failure message is fixed.
         */
        private boolean launchUriIntent(Uri uri , String scheme) {
            lastUrl = uri.toString();
            try {
                Intent newIntent = IntentHelper.createIntent(uri, scheme);
                startActivity(newIntent);
                return true;
            } catch (Exception e1) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        @Override
        public final void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public final void onPageFinished(WebView view, String url)
        {
            // Clearing the flag and collapsing the refresh item ends the loading indicator that
            // onPageStarted began.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Pushes cookies set during the load to persistent storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            pageLoading = true;
            showLoadingState();
        }

        @Override
        public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection; a missing or failing
     * method is ignored, and nothing happens before webView is assigned.
     */
    @SuppressWarnings("deprecation")
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * The refresh item's expanded action view serves as the loading indicator; if the menu does
     * not exist yet, onCreateOptionsMenu applies it later using pageLoading.
     */
    protected final void showLoadingState() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return (getString(R.string.Custompage334702_activity_title));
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
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.matchesTheme(this, "material");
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
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resolved once per instance; any value other than -1 is kept.
        if(windowColor == -1) {
                windowColor = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334702_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume, which need an existing instance.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());

        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Storage path inside the app's private data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Support mix of http and https content
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources; third-party
            // cookies are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is only set above API 7
        if(android.os.Build.VERSION.SDK_INT > 7){
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Setup web view to support Zoom (if enabled), but don't show zoom control.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to another app: first a VIEW intent typed with the reported MIME type, then
        // a plain URL open, then a toast if neither finds a handler.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Start shell with web page to load
        String pageToOpen = "";

        Intent startIntent = getIntent();
        if(startIntent != null){
            pageToOpen = startIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        if(pageToOpen != null && !pageToOpen.equals("")) {
            String home = "file:///android_asset/Custompage334702" + pageToOpen;
            webView.loadUrl(home);
        }
        else if(savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else
        {
            String home = getString(R.string.Custompage334702_webview_content);
            webView.loadUrl(home);
        }

        // Requests an ad for the content area; onDelayedAdLoad repeats the same request.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A page may already be loading by the time the menu exists.
        if(pageLoading) {
            showLoadingState();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // If the back button was pressed, and back history exists, simply navigate back to the last page we came from.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back walks the WebView history first; only when none is left does the key reach the
            // activity.
            webView.goBack();
            return(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Returns true even without a WebView, so the item counts as handled.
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
        // Pauses WebView processing while the activity is in the background and stops cookie
        // syncing; onResume reverses both.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a location result with a callback still pending is handled here; everything else
        // goes to the superclass.
        if (requestCode == GEO_PERMISSION_REQUEST_CODE && geoCallback != null && geoOrigin != null) {
            boolean allPermissionsGranted = false;
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as denied; [GRANTED, DENIED] also gives false, since every entry must be
            // granted.
            if (grantResults.length > 0) {
                allPermissionsGranted = true;
                for (int permissionGrant : grantResults) {
                    if (permissionGrant != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
            }
            // The final false means the decision is not retained for the origin, so the page is
            // asked about again next time.
            geoCallback.invoke(geoOrigin, allPermissionsGranted, false);
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
        // The WebView state is written here as well. onCreate restores it when no page extra is
        // given.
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    private final class ChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                  long totalQuota, WebStorage.QuotaUpdater updater)
        {
            // Grants twice the page's estimate, e.g. an estimate of 5 MB raises the quota to 10
            // MB.
            updater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
            // Refused without asking while geolocation is turned off.
            if(!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Both fine and coarse location must already be held for an immediate grant; otherwise
            // the callback is held until the user answers.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334702.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334702.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            }
            else {
                geoCallback = callback;
                geoOrigin = origin;
                // A rationale dialog comes first when Android advises one for either permission;
                // OK then requests both, while Cancel, back or an outside tap refuses the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334702.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334702.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334702.this, locationPermissions, GEO_PERMISSION_REQUEST_CODE);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage334702.this);
                    builder.setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener);
                    builder.create().show();
                }
                else {
                    // No rationale is needed, so the system dialog appears directly and its answer
                    // arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Custompage334702.this, locationPermissions, GEO_PERMISSION_REQUEST_CODE);
                }
            }
        }
    }
}
