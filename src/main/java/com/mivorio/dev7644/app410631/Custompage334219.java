/*
 * Shows one web page inside the app's activity framework and decides, link by link, whether the
 * WebView loads a URL itself or passes it to another app. GeolocationChromeClient answers page
 * location requests through the runtime permission flow. It parks the WebView callback and origin
 * in activity fields, which the dialog buttons or onRequestPermissionsResult (request code 1)
 * later answer. CustomWebViewClient routes navigations by scheme and remembers the last handled
 * URL so it can recover from an about:blank load. onCreate configures the WebView and picks the
 * first page, and the lifecycle methods forward pause and resume to the WebView and start or stop
 * cookie syncing.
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

import com.mivorio.dev7644.app410631.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Custompage334219 extends MivorioActivity {

    /**
     * Grants storage quota and mediates page geolocation requests, deferring the answer while a
     * permission dialog or system prompt is open.
     */
    private final class GeolocationChromeClient extends WebChromeClient {
        private GeolocationChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each overflow doubles the page's estimated size, so an estimate of 5 MB is granted a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The third invoke argument is false throughout, so WebView does not retain the
            // decision and asks again on the next request.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Custompage334219.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334219.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // These fields are the only link between this prompt and its later answer, and a
                // second prompt arriving first replaces them.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // With no rationale needed for either permission, the system dialog is requested
                // directly; request code 1 must match the check in onRequestPermissionsResult.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334219.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334219.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Custompage334219.this, locationPermissions, 1);
                    return;
                }
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK leads to the system request, Cancel denies, and any other button does
                        // nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Custompage334219.this, locationPermissions, 1);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                return;
                            default:
                                return;
                        }
                    }
                };
                // Dismissing the dialog by back or an outside tap fires the cancel listener, which
                // denies, so the page is not left waiting for an answer.
                new AlertDialog.Builder(Custompage334219.this).setMessage(message).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                }).create().show();
            }
        }
    }

    /**
     * Routes each navigation either into the WebView (returns false) or to an intent or toast
     * (returns true), updating lastUrl along the way.
     */
    private final class CustomWebViewClient extends WebViewClient {
        /**
         * Last URL this client handled or let through; an about:blank navigation replays or
         * reloads it.
         */
        String lastUrl;

        private CustomWebViewClient() {
            lastUrl = "";
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * lastUrl is set before starting, so a following about:blank can replay this link. Any
         * failure to start becomes a toast when the resource id is nonzero, and callers here
         * ignore the returned flag.
         */
        private boolean startIntentWithAction(String action, Uri data, int errorMessageResId) {
            lastUrl = data.toString();
            try {
                startActivity(new Intent(action, data));
                return true;
            } catch (Exception e) {
                if (errorMessageResId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startIntentWithAction, but IntentHelper builds the intent from the URI and scheme,
         * and any failure always shows the generic no-app toast.
         */
        private boolean openIntentForUri(Uri uri, String scheme){
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        // Returns false when the WebView should load the URL itself, true when it was handled here.
        private boolean shouldOpenUrl(WebView view, Uri url){
            String externalUrl = null;
            Uri externalUri = null;
            String scheme = url.getScheme();
            String uriToString = url.toString();
            if (UriUtils.isAppLink(url)) {
                if (!IntentHelper.openAppLink(Custompage334219.this, url))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                // lastUrl is updated even when the app link failed to open.
                lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links open the dialer with the number filled in rather than placing a call.
                startIntentWithAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // With handleExternalSchemes true, the default, sms and smsto links skip this
                // branch and reach the generic external path at the end.
                if (!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))){
                    openIntentForUri(IntentFactory.prepareUri(url,5432), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else if (!handleExternalSchemes) {
                    if ("file:///android_asset/webkit/".equals(uriToString)) {
                        return false;
                    } else if ("about:blank".equalsIgnoreCase(uriToString)) {
                        boolean asBoolean = false;
                        Uri parsedLast = Uri.parse(lastUrl);
                        if (parsedLast != null) {
                            scheme = parsedLast.getScheme();
                            if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "smsto".equals(scheme) || "sms".equals(scheme)) {
                                asBoolean = true;
                            }
                        }
                        if (asBoolean) {
                            shouldOpenUrl(view, parsedLast);
                            return true;
                        } else {
                            view.loadUrl(lastUrl);
                            return true;
                        }
                    } else {
                        lastUrl = uriToString;
                        return false;
                    }
                } else {
                    // Web URIs stay in the WebView; any other URI is converted by IntentFactory
                    // and handed to another app.
                    try {
                        if (UriUtils.isWebUri(url)) {
                            lastUrl = uriToString;
                            return false;
                        }
                        externalUri = IntentFactory.toExternalUri(url);
                        externalUrl = externalUri.toString();
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                        lastUrl = externalUrl;
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } catch (Exception e2) {
                        if (UriUtils.isWebUri(url)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(url))}), Toast.LENGTH_SHORT).show();
                            lastUrl = uriToString;
                            return true;
                        } else if (externalUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                            lastUrl = externalUrl;
                            return true;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(url)}), Toast.LENGTH_SHORT).show();
                            lastUrl = uriToString;
                            return true;
                        }
                    }
                }
            }

        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            return shouldOpenUrl(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything, and lastUrl is cleared to
            // match.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            } else {
                return shouldOpenUrl(view, Uri.parse(url));
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading flag lets onCreateOptionsMenu expand the refresh item if the menu is
            // built after the page starts.
            pageLoading = true;
            refreshMenuItem();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Collapsing the refresh action view ends the loading indicator, and the sync writes
            // the session's cookies to persistent storage.
            pageLoading = false;
            if (Custompage334219.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Custompage334219.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }
    }

    // Calls a no-argument WebView method by name; failures are ignored.
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * The expanded refresh action view acts as the loading indicator; onPageFinished collapses it
     * again.
     */
    protected final void refreshMenuItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334219_activity_title);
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
    protected boolean isDetailActivity(){ return false; }

    /**
     * The parent screen is reachable only when the current theme matches "material".
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the WebView and loads its first page. CookieSyncManager.createInstance must run here
     * before the getInstance calls in onPageFinished, onPause and onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334219_activity_title);

        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        // The chrome client is installed unconditionally; geolocationEnabled only decides whether
        // WebView may ask it.
        this.webView.setWebChromeClient(new GeolocationChromeClient());
        if (geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new CustomWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's own data directory, named from the package.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives all five zoom and viewport settings together, while the on-screen
        // zoom buttons stay hidden either way.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // Downloads are handed to a viewer for the reported MIME type, then to
        // IntentHelper.openUrl, then reported by toast if no app can take them.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String contentType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(downloadUrl), contentType);
                try {
                    Custompage334219.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(Custompage334219.this.webView.getContext(), downloadUrl);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            this.webView.loadUrl("file:///android_asset/Custompage334219" + navigationPage);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Custompage334219_webview_content));
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be created after a load has started, so the refresh indicator is expanded
        // here to catch up with pageLoading.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            refreshMenuItem();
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
        // Back first steps through the WebView history and only reaches the activity when there is
        // nothing left to go back to.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item except refresh goes to the base class; refresh reloads the current page.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            this.webView.reload();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers only a geolocation request that is still pending. Access is granted only if the
        // result array is non-empty and every entry equals PERMISSION_GRANTED (0), so an
        // interrupted request with empty results denies. The pending fields are cleared
        // afterwards.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        granted = false;
                        break;
                    }
                }
            }
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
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
        // Pairs with restoreState in onCreate, which uses this bundle only when no navigation-page
        // extra is present.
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
        setContentView(R.layout.webview_main);
    }

    /**
     * Requested together under request code 1, and onRequestPermissionsResult treats them as
     * all-or-nothing.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static ThemeChecker themeHelper = new ThemeChecker();
    WebView webView;
    MenuItem refreshItem;
    int themeId = -1;
    private int blockedState = -1;
    /**
     * True sends every non-web URI to another app. False keeps unmatched URLs in the WebView and
     * opens sms links with openIntentForUri.
     */
    private boolean handleExternalSchemes = true;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Set by GeolocationChromeClient when it must wait for a decision, and cleared by
     * onRequestPermissionsResult after answering.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
}
