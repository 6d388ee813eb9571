/*
 * Shows one web page inside the app's toolbar activity, configures its WebView, and decides which
 * links stay in the page and which go to other apps. onCreate sets up the WebView and its two
 * clients, then loads a start URL: an asset path from the intent extra, saved history, or a string
 * resource. Each navigation passes through PageWebViewClient.handleUrl, which returns false to let
 * the WebView load it or true after sending it to another activity, recording lastUrl for a later
 * about:blank replay. PageChromeClient answers geolocation prompts, and when a runtime permission
 * is still needed it parks the callback and origin in fields that onRequestPermissionsResult
 * resolves under request code 1. The loading flag and refreshItem are shared by the page callbacks
 * and menu creation, so the refresh animation is correct whichever happens first.
 */
package com.mivorio.dev7644.app410631;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage334948 extends MivorioActivity {
    /**
     * Both permissions are requested together, and onRequestPermissionsResult treats the request
     * as granted only if every returned entry is granted.
     */
    private static final String[] locationPermissions = {
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    };
    /**
     * Shared by all instances and read only by isParentReachable.
     */
    private static final MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int adMode = -1;
    private int lastRequestCode = -1;
    /**
     * While true, handleUrl leaves web URIs to the WebView and hands other URIs to external apps;
     * while false, sms and smsto go through launchIntentForUrl and the remaining URLs load in the
     * WebView.
     */
    private boolean useSystemHandler = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a load
     * that began before the menu existed still shows the refresh animation.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handling; while false every
     * geolocation prompt is answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    MenuItem refreshItem;
    /**
     * Non-null only while a location permission request or rationale dialog is outstanding;
     * onRequestPermissionsResult answers only when both this and pendingGeoOrigin are set.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    WebView webView;

    // Invokes a no-argument WebView method by name, ignoring any failure.
    private void invokeWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                // Lookup by name throws NoSuchMethodException when the running WebView class lacks
                // the method, and that is swallowed, so the lifecycle call is skipped instead of
                // crashing.
                WebView.class.getMethod(name).invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * The expanded action view is the loading indicator; onPageFinished collapses it. refreshItem
     * stays null until onCreateOptionsMenu runs, hence the check.
     */
    protected final void animateRefresh() {
        if (this.refreshItem != null) MenuItemCompat.expandActionView(this.refreshItem);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334948_activity_title);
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
        // The up/parent navigation is offered only when the shared checker reports the "material"
        // theme.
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
        // Resolved only when still -1, so a value already assigned is kept.
        if (this.adMode == -1) this.adMode = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage334948_activity_title);
        // The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);
        // The layout set by setContentView() must contain webView1, because every later call here
        // dereferences this field.
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new PageChromeClient());
        // This only turns the setting on; the chrome client still checks the same flag before
        // granting a prompt.
        if (this.geolocationEnabled) this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Points WebView database storage at the databases folder under this package's data
        // directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and the third-party cookie setting exist only from API 21, so older
        // devices skip both.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Built-in pinch zoom follows zoomEnabled while the on-screen zoom buttons are always
        // hidden.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are not saved here: a VIEW intent with the reported MIME type is tried first,
        // then IntentHelper.openUrl with the bare URL, and if that also finds no app a toast is
        // shown.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage334948.this.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(Custompage334948.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String lookupUrl = "";
        Intent intent = getIntent();
        if (intent != null) lookupUrl = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        if (lookupUrl == null || lookupUrl.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Custompage334948_webview_content));
            }
        } else {
            lookupUrl = "file:///android_asset/Custompage334948" + lookupUrl;
            this.webView.loadUrl(lookupUrl);
        }
        // onDelayedAdLoad repeats this same call into contentAdLayout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu was built, so the animation is started
        // here too.
        if (this.loading) animateRefresh();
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
        // Key code 4 is the back key: it steps back through WebView history first and reaches the
        // activity only when there is no history left.
        if (keyCode != 4 || !this.webView.canGoBack()) return super.onKeyDown(keyCode, event);
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) return super.onOptionsItemSelected(item);
        // Reload keeps the current page rather than returning to the start URL.
        if (this.webView != null) this.webView.reload();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused and restarts in onResume, mirroring the WebView pause
        // and resume above.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the requestPermissions calls in PageChromeClient; anything else goes to
        // the superclass.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            // An empty result array, as when the request is interrupted, counts as denied;
            // otherwise every result must be 0, PERMISSION_GRANTED.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != 0) {
                    granted = false;
                    break;
                }
            }
            // The third argument false tells the WebView not to remember the decision, so the page
            // is asked again next time.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            // Clearing both fields stops a later result from answering the same callback twice.
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // Stores the WebView back/forward list so onCreate can restore it when no navigation extra
        // is given.
        this.webView.saveState(outState);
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
        // This layout supplies webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }

    private final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
            super();
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimated size; an estimate of 5 MB is granted 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: denied when geolocation is off, granted at once when both
            // permissions are held, otherwise a runtime request, optionally preceded by a
            // rationale dialog.
            if (!Custompage334948.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Custompage334948.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334948.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // Stored before asking so that the dialog handlers and onRequestPermissionsResult
                // can all answer the same callback.
                Custompage334948.this.pendingGeoCallback = callback;
                Custompage334948.this.pendingGeoOrigin = origin;
                // If the system advises a rationale for either permission, a dialog explains
                // first: OK sends the request, while Cancel or dismissing the dialog denies the
                // page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334948.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334948.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Custompage334948.this.pendingGeoCallback.invoke(Custompage334948.this.pendingGeoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334948.this, Custompage334948.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    new AlertDialog.Builder(Custompage334948.this).setMessage(Custompage334948.this.getString(R.string.location_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            Custompage334948.this.pendingGeoCallback.invoke(Custompage334948.this.pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                }
                // No rationale is needed, so the permission request goes straight out with code 1.
                ActivityCompat.requestPermissions(Custompage334948.this, Custompage334948.locationPermissions, 1);
            }
        }
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL loaded or handed to another app; the about:blank branch of handleUrl replays
         * it.
         */
        String lastUrl;

        private PageWebViewClient() {
            super();
            this.lastUrl = "";
        }

        /**
         * lastUrl is recorded before the launch, so a replay can still find it when the launch
         * fails; any exception shows the given message unless the resource id is 0, and returns
         * false.
         */
        private boolean launchActivityForUrl(String type, Uri uri, int errorResourceId) {
            this.lastUrl = uri.toString();
            try {
                Custompage334948.this.startActivity(new Intent(type, uri));
                return true;
            } catch (Exception e) {
                if (errorResourceId != 0) Toast.makeText(Custompage334948.this.getApplicationContext(), errorResourceId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Like launchActivityForUrl, but IntentHelper.createIntent builds the intent from the URI
         * and scheme, and a failure always shows the generic no-app message.
         */
        private boolean launchIntentForUrl(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Custompage334948.this.startActivity(IntentHelper.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage334948.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Checks run in a fixed order: app links, tel, sms/smsto when the system handler is off,
         * mailto, geo, market and vnd.youtube, then the useSystemHandler branch; true means the
         * URL was consumed, false lets the WebView load it.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            Context applicationContext;
            Custompage334948 custompage334948;
            Object[] objArr;
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                // The link counts as handled and is recorded even when it could not be opened; the
                // toast names the failing URL.
                if (!IntentHelper.openAppLink(Custompage334948.this, uri)) Toast.makeText(Custompage334948.this.getApplicationContext(), Custompage334948.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // DIAL puts the extracted number into the dialer without placing a call.
                launchActivityForUrl("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                if (!Custompage334948.this.useSystemHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    launchIntentForUrl(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
                if ("mailto".equals(scheme)) {
                    launchActivityForUrl("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(scheme)) {
                    launchActivityForUrl("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(scheme)) {
                    launchActivityForUrl("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(scheme)) {
                    launchActivityForUrl("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                // With the system handler on, web URIs load in the WebView and any other URI is
                // converted and opened by another app.
                if (Custompage334948.this.useSystemHandler) {
                    String urlToOpen = null;
                    Uri externalUri = null;
                    try {
                        // Returning false here lets the WebView load the page itself.
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = urlString;
                            return false;
                        }
                        externalUri = IntentFactory.toExternalUri(uri);
                        urlToOpen = externalUri.toString();
                        try {
                            // A missing app only produces a toast; the method still returns true
                            // so the WebView does not try to load the URI.
                            IntentHelper.openUrl(view.getContext(), urlToOpen);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Custompage334948.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = urlToOpen;
                        return true;
                    } catch (Exception e) {
                        // Falls through to the error messages below.
                    }
                    // Any other exception picks the message: web URIs show a formatted display
                    // string, a converted URI is shown and recorded if conversion succeeded,
                    // otherwise the original URI is shown.
                    if (UriUtils.isWebUri(uri)) {
                        applicationContext = Custompage334948.this.getApplicationContext();
                        custompage334948 = Custompage334948.this;
                        objArr = new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))};
                    } else {
                        if (externalUri != null) {
                            Toast.makeText(Custompage334948.this.getApplicationContext(), Custompage334948.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                            this.lastUrl = urlToOpen;
                            return true;
                        }
                        applicationContext = Custompage334948.this.getApplicationContext();
                        custompage334948 = Custompage334948.this;
                        objArr = new Object[]{UriUtils.toDisplayString(uri)};
                    }
                    Toast.makeText(applicationContext, custompage334948.getString(R.string.failed_to_open_url, objArr), Toast.LENGTH_SHORT).show();
                    this.lastUrl = urlString;
                    return true;
                } else if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                } else {
                    if ("about:blank".equalsIgnoreCase(urlString)) {
                        // Replays the previous URL when it used a scheme handled outside the WebView.
                        Uri previousUri = Uri.parse(this.lastUrl);
                        // Previous URLs with these schemes are handled again through handleUrl;
                        // for example lastUrl "tel:123" opens the dialer again, while an https
                        // lastUrl is simply reloaded into the WebView.
                        boolean externalScheme = false;
                        if (previousUri != null) {
                            scheme = previousUri.getScheme();
                            externalScheme = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                        }
                        if (externalScheme) {
                            handleUrl(view, previousUri);
                            return true;
                        }
                        view.loadUrl(this.lastUrl);
                        return true;
                    }
                    // Any other URL is recorded and left for the WebView to load.
                    this.lastUrl = urlString;
                    return false;
                }
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state so a menu built later does not animate, and syncs cookies
            // after each page.
            Custompage334948.this.loading = false;
            if (Custompage334948.this.refreshItem != null) MenuItemCompat.collapseActionView(Custompage334948.this.refreshItem);
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is set before animating so that a menu created during the load still shows
            // the indicator.
            Custompage334948.this.loading = true;
            Custompage334948.this.animateRefresh();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload from API 24 routes through the same handleUrl as the
            // string overload.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and consumed, so the WebView loads nothing.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            this.lastUrl = url;
            return true;
        }
    }
}
