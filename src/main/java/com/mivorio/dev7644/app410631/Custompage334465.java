/*
 * Shows one page in a WebView, inside an activity that has a toolbar, a refresh menu item and a
 * content ad slot. onCreate sets up the WebView and then loads one of three things: an asset page
 * named by an intent extra, the saved WebView state, or a default URL taken from resources. A
 * nested WebViewClient decides for each navigation whether the WebView loads it or an intent hands
 * it to another app, and it tracks the last URL in lastUrl. A nested WebChromeClient answers
 * geolocation prompts, keeping the callback and origin in activity fields until
 * onRequestPermissionsResult completes them. Page start and finish toggle pageLoading and the
 * refresh item's action view, and the lifecycle methods pause and resume both the WebView and
 * cookie syncing.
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

public class Custompage334465 extends MivorioActivity {
    /**
     * Both permissions are requested together under request code 1, and onRequestPermissionsResult
     * counts them as granted only when every result is granted.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * This checker is static, so all instances share it; isParentReachable uses it to test for the
     * "material" theme.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    WebView webView;
    /**
     * This is set in onCreateOptionsMenu and stays null until the menu exists, so every use checks
     * it for null first.
     */
    MenuItem refreshItem;
    /**
     * A value of -1 means the style is not resolved yet; onCreate fills it from ThemeResolver only
     * while it is still -1.
     */
    int styleId = -1;
    private int pendingValue = -1;
    /**
     * When true, handleUrlOverride sends links not caught by the scheme checks to outside apps.
     * When false, sms and smsto go through openUriInApp, and the other links reach the asset-root,
     * about:blank and default handling.
     */
    private boolean externalAppsEnabled = true;
    /**
     * This is true from onPageStarted until onPageFinished. It lets onCreateOptionsMenu start the
     * refresh animation when the menu is built while a page is still loading.
     */
    private boolean pageLoading = false;
    /**
     * This flag gates both the WebView geolocation setting in onCreate and the chrome client's
     * prompt; while it is false, every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * This one flag drives built-in zoom, zoom support, overview mode and the wide viewport
     * together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * The callback and origin are held between the geolocation prompt and the permission result.
     * onRequestPermissionsResult acts only when both are non-null, and it clears both after
     * answering.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private final class ContentWebViewClient extends WebViewClient {
        /**
         * This holds the last URL the client dealt with, whether it was loaded or handed off. An
         * about:blank navigation later retries or reloads it, and it starts out empty.
         */
        String lastUrl = "";

        /**
         * lastUrl is recorded before the intent is built, so it changes even on failure. Any
         * exception from building or starting the intent produces a toast and a false result.
         */
        private boolean openUriInApp(final Uri uri, final String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                Custompage334465.this.startActivity(intent);
                return true;
            } catch (final Exception e) {
                Toast.makeText(Custompage334465.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * The method returns true when the navigation is handled here and the WebView must not
         * load it, and false to let the WebView load it. The checks run in this order: app links,
         * tel, sms when outside apps are off, mailto, geo, market, vnd.youtube, the outside-app
         * branch, the asset root, about:blank, and finally the default load. For example,
         * "tel:123" starts a dial intent and returns true.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String urlScheme = uri.getScheme();
            String url = uri.toString();
            // An app link is always consumed, even when opening it fails; in that case a toast
            // shows the link's display text.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334465.this, uri)) {
                    Toast.makeText(Custompage334465.this.getApplicationContext(), Custompage334465.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(urlScheme)) {
                // The DIAL action opens the dialer with the number taken from the URI; it does not
                // place the call.
                startIntentWithFallback("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // When outside apps are on, sms and smsto links skip this check and reach the
            // outside-app branch below instead.
            if (!Custompage334465.this.externalAppsEnabled && ("sms".equals(urlScheme) || "smsto".equals(urlScheme))) {
                openUriInApp(IntentFactory.prepareUri(uri, 5432), urlScheme);
                return true;
            }
            if ("mailto".equals(urlScheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(urlScheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(urlScheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(urlScheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // While this is set, every link not caught above leaves the WebView unless
            // UriUtils.isWebUri says otherwise, so the checks after this block run only when
            // it is false.
            if (Custompage334465.this.externalAppsEnabled) {
                // Both values stay null if the conversion throws. A null externalUri later selects
                // the generic failure toast over the one naming the converted link.
                String externalUrl = null;
                Uri externalUri = null;
                // Hand the link to an outside app; any failure falls through to the error toast below
                openExternally: {
                    try {
                        // A web link is loaded by the WebView itself rather than handed to
                        // another app.
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = url;
                            return false;
                        }
                        externalUri = IntentFactory.toExternalUri(uri);
                        externalUrl = externalUri.toString();
                    } catch (final Exception e) {
                        break openExternally;
                    }
                    // Any exception from openUrl other than ActivityNotFoundException skips the
                    // return here and falls through to the failure toast after the labeled block.
                    try {
                        try {
                            IntentHelper.openUrl(view.getContext(), externalUrl);
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(Custompage334465.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = externalUrl;
                        return true;
                    } catch (final Exception e) {
                    }
                }
                Context context;
                Custompage334465 innerActivity;
                Object[] objArr;
                // Reached only after a failure above. Web links have their display text
                // passed through UriUtils.formatForDisplay before being shown.
                if (UriUtils.isWebUri(uri)) {
                    context = Custompage334465.this.getApplicationContext();
                    innerActivity = Custompage334465.this;
                    objArr = new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))};
                } else {
                    // If the conversion worked but opening threw, the toast names the converted
                    // URI rather than the original one.
                    if (externalUri != null) {
                        Toast.makeText(Custompage334465.this.getApplicationContext(), Custompage334465.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = externalUrl;
                        return true;
                    }
                    context = Custompage334465.this.getApplicationContext();
                    innerActivity = Custompage334465.this;
                    objArr = new Object[]{UriUtils.toDisplayString(uri)};
                }
                Toast.makeText(context, innerActivity.getString(R.string.failed_to_open_url, objArr), Toast.LENGTH_SHORT).show();
                this.lastUrl = url;
                return true;
            }
            // The asset root is left for the WebView to load and is not recorded in lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            if ("about:blank".equalsIgnoreCase(url)) {
                // Retry the previous link if it used an app scheme, otherwise reload it
                boolean supportedScheme = false;
                Uri currentUri = Uri.parse(this.lastUrl);
                if (currentUri != null) {
                    String currentScheme = currentUri.getScheme();
                    if ("mivorio".equals(currentScheme) || "tel".equals(currentScheme) || "mailto".equals(currentScheme) || "geo".equals(currentScheme) || "market".equals(currentScheme) || "vnd.youtube".equals(currentScheme) || "sms".equals(currentScheme)) {
                        supportedScheme = true;
                    } else {
                        supportedScheme = "smsto".equals(currentScheme);
                    }
                }
                if (supportedScheme) {
                    // The recursive call's result is ignored, so the about:blank navigation is
                    // always consumed here.
                    handleUrlOverride(view, currentUri);
                    return true;
                }
                view.loadUrl(this.lastUrl);
                return true;
            }
            // Any other link reaching this point is loaded by the WebView and remembered for later
            // about:blank handling.
            this.lastUrl = url;
            return false;
        }

        /**
         * lastUrl is set before the activity starts. An errorResId of 0 suppresses the toast, and
         * every caller ignores the boolean result.
         */
        private boolean startIntentWithFallback(final String action, final Uri uri, final int errorResId) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Custompage334465.this.startActivity(intent);
                return true;
            } catch (final Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(Custompage334465.this.getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Custompage334465.this.pageLoading = false;
            if (Custompage334465.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage334465.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Custompage334465.this.pageLoading = true;
            Custompage334465.this.startRefreshAnimation();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every request goes through to the default WebView handling unchanged.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that null or
            // empty value.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }
    }

    private final class ContentWebChromeClient extends WebChromeClient {
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Custompage334465.this.geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage334465.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334465.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // The callback is stored so the dialog listeners or onRequestPermissionsResult can
                // answer it later.
                Custompage334465.this.pendingGeoCallback = callback;
                Custompage334465.this.pendingGeoOrigin = origin;
                // An explanation dialog appears first only when the system reports that a
                // rationale should be shown; otherwise permissions are requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334465.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334465.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Only the positive button goes on to the system permission request.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Custompage334465.this.pendingGeoCallback.invoke(Custompage334465.this.pendingGeoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334465.this, Custompage334465.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Dismissing the dialog without pressing a button denies location access.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            Custompage334465.this.pendingGeoCallback.invoke(Custompage334465.this.pendingGeoOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage334465.this).setMessage(Custompage334465.this.getString(R.string.location_permission_request)).setPositiveButton(android.R.string.ok, buttonListener)
                            .setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
                } else {
                    ActivityCompat.requestPermissions(Custompage334465.this, Custompage334465.locationPermissions, 1);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is raised to twice the estimated size, so an estimate of 5 MB yields a 10
            // MB quota.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }
    }

    /**
     * This expands the refresh item's action view to show loading, and onPageFinished collapses it
     * again. It does nothing before the menu exists.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334465_activity_title);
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
        // The parent can be reached only when parentChecker reports the "material" theme for this
        // activity.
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
        // The style is resolved only while it is unset, which keeps any value already present.
        if (this.styleId == -1) {
            this.styleId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334465_activity_title);
        // The sync manager is created here because onResume, onPause and onPageFinished all call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        // The chrome client and the geolocation setting both have to be in place for prompts to
        // reach onGeolocationPermissionsShowPrompt.
        this.webView.setWebChromeClient(new ContentWebChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new ContentWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so package "a.b" gives
        // "/data/data/a.b/databases/".
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookies are configured only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download first tries a VIEW intent carrying the URL and its MIME type, then
        // IntentHelper.openUrl, and shows a toast only if both find no handler.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Custompage334465.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(Custompage334465.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Custompage334465.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String pageUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageUrl = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (pageUrl != null && !pageUrl.equals("")) {
            this.webView.loadUrl("file:///android_asset/Custompage334465" + pageUrl);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Custompage334465_webview_content));
        }
        // The ad goes into contentAdLayout, and onDelayedAdLoad repeats this same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the WebView's state, which onCreate restores when no page extra is given.
        this.webView.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The refresh item is kept so the page callbacks can expand and collapse its action view.
        this.refreshItem = menu.findItem(R.id.refresh);
        // The menu may be created after onPageStarted has already fired, so the animation is
        // started here in that case.
        if (this.pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed through reflection, and the cookie sync restarts after it.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and cookie syncing stops while the activity is not in front.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Back key. Back steps through WebView history while any remains, and
        // otherwise falls to the default handling.
        if (keyCode != 4 || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        // Refresh reloads the current page; the WebView callbacks then drive the loading
        // animation.
        if (this.webView != null) {
            this.webView.reload();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // allGranted stays false when grantResults is empty, so an interrupted request denies
        // location access.
        boolean allGranted = false;
        // Only request code 1 with a pending callback and origin is handled here; any other result
        // goes to the superclass.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            if (grantResults.length > 0) {
                allGranted = true;
                int length = grantResults.length;
                for (int i = 0; i < length; i++) {
                    if (grantResults[i] != 0) {
                        allGranted = false;
                        break;
                    }
                }
            }
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allGranted, false);
            // Both fields are cleared so a later result cannot answer a callback that has already
            // been answered.
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Calls a no-argument WebView method by reflection, ignoring failures
    private void invokeWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                // getMethod finds only a public method that takes no arguments; a missing method
                // or a failed call is silently ignored.
                WebView.class.getMethod(name).invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    @Override
    protected void setContentView() {
        // This layout must contain webView1 and contentAdLayout, because onCreate looks up both
        // views.
        setContentView(R.layout.webview_main);
    }
}
