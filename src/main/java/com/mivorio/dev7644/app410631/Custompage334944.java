/*
 * Hosts a single WebView screen that onCreate configures and points at a page passed in the
 * intent, a restored state or a default address from resources. PageClient decides for each
 * navigation whether the WebView loads the URL itself or hands it to another app through intents.
 * It keeps the last handled URL in lastUrl so that a later about:blank navigation can be resolved.
 * ChromeClient raises storage quotas and handles geolocation prompts, keeping the WebView callback
 * and origin in fields until a dialog or onRequestPermissionsResult answers them. Page start and
 * finish events set pageLoading and expand or collapse the refresh menu item, and onPause/onResume
 * pause and resume the WebView and cookie syncing.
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
import java.lang.reflect.Method;

public class Custompage334944 extends MivorioActivity {

    /**
     * Requested together under request code 1, the same code onRequestPermissionsResult checks
     * before answering the stored geolocation callback.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * -1 marks the style as not yet resolved; onCreate fills it only while it still holds -1.
     */
    int styleId = -1;

    private int pendingValue = -1;
    MenuItem refreshItem;
    WebView webView;

    /**
     * Set together with geoOrigin when a geolocation prompt has to wait for the user, and cleared
     * together in onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved history lets onCreate call restoreState when the activity is recreated without
        // a navigation page extra.
        webView.saveState(outState);
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    protected void onPause() {
        super.onPause();
        // Looked up by name through reflection; if the lookup or the call fails, the exception is
        // swallowed and the WebView is simply left as it was.
        invokeWebViewMethod("onPause");
        // CookieSyncManager.createInstance in onCreate must already have run before this and the
        // other getInstance calls.
        CookieSyncManager.getInstance().stopSync();
    }
    
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume" );
        CookieSyncManager.getInstance().startSync();
    }
    
    protected void onDestroy() {
       super.onDestroy();
    }
    
    /**
     * When true, handleUrlLoading sends every non-web URI to other apps and returns before the
     * asset and about:blank checks further down.
     */
    private boolean handleExternalLinks = true;

    /**
     * Written by PageClient as pages start and finish, so a menu built in the middle of a load can
     * still show the loading indicator.
     */
    private boolean pageLoading = false;
    
    private static ThemeChecker themeHelper = new ThemeChecker();
    
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334944_activity_title);
    }
    
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }
    
    /**
     * geolocationEnabled controls both the WebView setting in onCreate and ChromeClient's prompt
     * handling, and with false every prompt is denied. zoomEnabled is read only in onCreate.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only when the theme check matches "material".
        return themeHelper.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (styleId == -1) {
            styleId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334944_activity_title);
        // Must come before any CookieSyncManager.getInstance call in onPause, onResume or
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView)findViewById(R.id.webView1);
        // Both clients are installed before any loadUrl call, so the very first navigation already
        // goes through PageClient and ChromeClient.
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
    
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name and points inside the app's own data
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // The mixed-content mode and the third-party cookie setting are applied only from API 21
        // up, where these calls are available.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag drives every zoom-related setting, while the on-screen zoom buttons stay hidden
        // either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download first tries a VIEW intent with the URL and MIME type, then
        // IntentHelper.openUrl, then a toast; each fallback runs only on
        // ActivityNotFoundException.
        webView.setDownloadListener(new DownloadListener() {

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
        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (url == null || url.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            }
            else {
                webView.loadUrl(getString(R.string.Custompage334944_webview_content));
            }
        }
        else {
            url = "file:///android_asset/Custompage334944" + url;
            webView.loadUrl(url);
        }
        // onDelayedAdLoad loads an ad into the same layout again.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    // Calls a no-argument WebView method by name, ignoring any failure.
    private void invokeWebViewMethod(String theMethod) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(theMethod);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    /**
     * Does nothing until onCreateOptionsMenu has set refreshItem.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                if (webView != null) {
                    // Returns true even when webView is null, so the selection is consumed either
                    // way.
                    webView.reload();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // PageClient's start and finish callbacks use this reference. If a page started before the
        // menu existed, the indicator is shown here instead.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key steps back through the WebView history first and reaches the activity only
        // when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    private final class PageClient extends WebViewClient {

        /**
         * Holds the URL most recently handled or passed through; an about:blank navigation replays
         * it. It starts empty and can become null in shouldOverrideUrlLoading.
         */
        String lastUrl = "";
        
        /**
         * Records the URI as lastUrl even if the launch fails. Any exception from startActivity
         * leads to the given toast, unless the id is 0, and a false result. handleUrlLoading
         * ignores the returned value.
         */
        private final boolean launchActionWithFallback(String action, Uri uri, int failureToastId) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            }
            catch (Exception e) {
                if (failureToastId != 0) {
                    Toast.makeText(getApplicationContext(), failureToastId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
        
        /**
         * Works like launchActionWithFallback, except that IntentHelper builds the intent from the
         * scheme and a failure always shows the generic toast.
         */
        private final boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent i = IntentHelper.createIntent(uri, scheme);
                startActivity(i);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // A null or empty URL is cancelled outright and stored as lastUrl.
            if (urlStr == null || urlStr.equals("")) {
                lastUrl = urlStr;
                return true;
            }
            return handleUrlLoading(view, Uri.parse(urlStr));
        }

        /**
         * The checks run in a fixed order and the first match wins: app links, then the fixed
         * schemes, then the handleExternalLinks branch, then the asset and about:blank cases. Each
         * scheme branch returns true whether or not an app was found.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriStr = uri.toString();
            // The URI is recorded as lastUrl even when no app opens the link; in that case the
            // user sees a toast naming the URI.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334944.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                launchActionWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // Web URIs return false, so the WebView loads them in place. Other URIs are turned
            // into external URIs by toExternalUri and opened with openUrl.
            if (handleExternalLinks) {
                String urlToLoad = null;
                Uri uriToLoad = null;
                // If the check or the conversion throws, the labelled break skips to the failure
                // toasts with uriToLoad possibly still null. An ActivityNotFoundException from
                // openUrl shows a toast but still returns true.
                openExternally: {
                    try {
                        if (UriUtils.isWebUri(uri)) {
                             lastUrl = uriStr;
                            return false;
                        }
                        uriToLoad = IntentFactory.toExternalUri(uri);
                        urlToLoad = uriToLoad.toString();
                    } catch (Exception e) {
                        break openExternally;
                    }
                    try {
                        try {
                            IntentHelper.openUrl(view.getContext(), urlToLoad);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = urlToLoad;
                        return true;
                    }
                    catch (Exception e) {
                    }
                }
                // These failure toasts are reached when the conversion threw or openUrl threw
                // something other than ActivityNotFoundException. They pick the web form first,
                // then the converted URI, then the original.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = uriStr;
                    return true;
                }
                else if (uriToLoad != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uriToLoad)), Toast.LENGTH_SHORT).show();
                    lastUrl = urlToLoad;
                    return true;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                lastUrl = uriStr;
                return true;
            }
            // Reached only when handleExternalLinks is false; this exact asset base URL is loaded
            // by the WebView without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(uriStr)) {
                return false;
            }
            // If lastUrl has one of the listed schemes, it is dispatched again through
            // handleUrlLoading; otherwise the WebView loads lastUrl. For example, lastUrl
            // "tel:123" runs the tel branch again.
            if ("about:blank".equalsIgnoreCase(uriStr)) {
                Uri lastUri = Uri.parse(lastUrl);
                boolean handleUri = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    handleUri = "mivorio".equals(lastScheme) 
                            || "tel".equals(lastScheme) 
                            || "mailto".equals(lastScheme) 
                            || "geo".equals(lastScheme) 
                            || "market".equals(lastScheme) 
                            || "vnd.youtube".equals(lastScheme) 
                            || "sms".equals(lastScheme) 
                            || "smsto".equals(lastScheme);
                }
                if (handleUri) {
                    handleUrlLoading(view, lastUri);
                    return true;
                }
                view.loadUrl(lastUrl);
                return true;
            }
            // Any other URL is remembered and left for the WebView to load.
            lastUrl = uriStr;
            return false;
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Also covers a menu that already exists, so the indicator appears as soon as loading
            // starts.
            pageLoading = true;
            showLoadingIndicator();
        }

        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are flushed after every finished page.
            CookieSyncManager.getInstance().sync();
        }

        public final void onLoadResource(WebView view, String url) {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    private final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String name, String origin, long quota, long diskUsage, long totalUsage, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the current disk usage, so 5 MB used becomes 10 MB; a usage
            // of 0 gives a quota of 0.
            quotaUpdater.updateQuota(diskUsage * 2);
        }
        
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // There are three outcomes. With the feature off the prompt is denied; with a
            // permission missing the callback is stored and the user is asked; with both
            // permissions granted it is allowed. The final false means the decision is not kept
            // for later prompts.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
            }
            else if (ContextCompat.checkSelfPermission(Custompage334944.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(Custompage334944.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Stored so the dialog listeners and onRequestPermissionsResult can answer later;
                // a newer prompt overwrites an earlier one that is still unanswered.
                geoCallback = callback;
                geoOrigin = origin;
                // The rationale dialog appears when either permission warrants one. OK requests
                // both permissions, while Cancel or dismissing the dialog denies the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334944.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334944.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener buttonClickListener = 
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case Dialog.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Custompage334944.this, locationPermissions, 1);
                                break;
                                default:
                                break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = 
                            new DialogInterface.OnCancelListener() {
                         @Override
                         public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    AlertDialog.Builder builder = 
                            new AlertDialog.Builder(Custompage334944.this);
                    builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, buttonClickListener)
                        .setNegativeButton(android.R.string.cancel, buttonClickListener)
                        .setOnCancelListener(cancelListener)
                        .create().show();
                }
                else {
                    ActivityCompat.requestPermissions(Custompage334944.this, locationPermissions, 1);
                }
            }
            else {
                callback.invoke(origin, true, false);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers only request code 1 with a stored callback. Access is granted only if the result
        // array is non-empty and every entry is granted: [GRANTED, DENIED] gives false, and so
        // does an empty array. The fields are then cleared so a later result cannot reuse the
        // callback.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = true;
                for (int result:grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
            }
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
