/*
 * Hosts a WebView that shows a bundled asset page, a restored session or a URL from a string
 * resource, and sends non-web links to other apps. AppWebViewClient decides for each navigation
 * whether the WebView loads it or an intent handles it. It records the last URI in lastUrl so that
 * a later about:blank navigation can replay that URI. LocationWebChromeClient answers page
 * geolocation prompts. It parks the callback and origin in fields until onRequestPermissionsResult
 * delivers the user's answer under request code 1. The pageLoading and refreshMenuItem fields
 * connect page-load callbacks to the refresh action view, so the loading state shows even when the
 * menu is created after a load has started.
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

import com.mivorio.dev7644.app410631.AdConfig;

import java.lang.reflect.InvocationTargetException;

public class Custompage334955 extends MivorioActivity {
    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult matches that code to resume the pending geolocation prompt.
     */
    private static String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };
    /**
     * One static instance shared by all instances of this activity; it is read only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker appHelper = new MivorioActivity.ThemeChecker();
    WebView webView;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu is inflated, so every use checks for
     * null first.
     */
    MenuItem refreshMenuItem;
    /**
     * The value -1 means not yet resolved; onCreate resolves it through ThemeResolver only while
     * it still holds -1.
     */
    int colorTheme = -1;
    private int savedIndex = -1;
    /**
     * When true, non-web URIs are converted and opened externally and the sms/smsto branch is
     * bypassed; web URIs still load inside the WebView.
     */
    private boolean useExternalHandler = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to show the
     * indicator for a load that began before the menu existed.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and the answer to page prompts;
     * while false, every prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds five zoom and viewport settings in onCreate, so switching it turns pinch zoom,
     * overview mode and wide viewport on or off together.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the prompt's callback from the geolocation prompt until the permission result arrives;
     * pendingGeoOrigin pairs with it, and both are cleared after use.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup or invocation
     * failures are swallowed, and nothing happens while webView is still null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Expands the refresh item's action view to show the loading state; onPageFinished collapses
     * it again. Before the menu exists this does nothing.
     */
    protected final void showLoadingIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }
    
    protected String getActivityTitleForAnalytics()
    {
      return getString(R.string.Custompage334955_activity_title);
    }
    

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false ;
    }

    protected String getActivityTypeForAnalytics(){
        return "Custom Page";
    }
    /**
     * Returns whatever the shared ThemeChecker reports for the "material" theme on this activity.
     */
    protected boolean isParentReachable() {
        return appHelper.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    /**
     * Routes every navigation through handleUrl. Returning true from the override methods consumes
     * the URL; returning false lets the WebView load it. It also drives the loading indicator and
     * cookie syncing.
     */
    private final class AppWebViewClient extends WebViewClient {
        /**
         * Last URI handled or launched. It starts as the empty string, becomes null when a null
         * URL arrives, and is replayed when the page navigates to about:blank.
         */
        String lastUrl = "";

        /**
         * lastUrl is recorded before launching, so a later about:blank navigation replays this URI
         * even if the launch fails. Any exception counts as failure. A message id of 0 suppresses
         * the toast.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int failedToOpenMessage) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception activityNotFound) {
                if (failedToOpenMessage != 0) {
                    Toast.makeText(getApplicationContext(), failedToOpenMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Same pattern as launchIntentWithFallback, except that IntentHelper builds the intent
         * from the URI and the given type. Failure always shows the generic "no app found" toast.
         */
        private boolean launchUri(Uri uri, String type) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, type);
                startActivity(intent);
                return true;
            } catch (Exception activityNotFound) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the navigation is consumed and false when the WebView should load it.
         * Branches are tested in order and the first match wins, so app links are checked before
         * any scheme. For example, "geo:0,0" reaches the geo branch and opens a map app, and the
         * WebView never loads it.
         */
        private boolean handleUrl(WebView view, Uri requestUri) {
            String scheme = requestUri.getScheme();
            String requestUrlString = requestUri.toString();
            if (UriUtils.isAppLink(requestUri)) {
                if (!IntentHelper.openAppLink(Custompage334955.this, requestUri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(requestUri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = requestUri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place a
                // call.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(requestUri), 5432), R.string.dialer_not_available);
                return true;
            } else if(!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUri(IntentFactory.prepareUri(requestUri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(requestUri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(requestUri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(requestUri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(requestUri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandler) {
                Uri intentUri = null;
                String intentUriAsString = null;
                try {
                    if (UriUtils.isWebUri(requestUri)) {
                        lastUrl = requestUrlString;
                        return false;
                    }
                    intentUri = IntentFactory.toExternalUri(requestUri);
                    intentUriAsString = intentUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), intentUriAsString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentUriAsString;
                    return true;
                } catch (Exception e) {
                }
                // Chooses which URI to name in the failure toast. If conversion produced intentUri
                // before the failure, that URI is shown and recorded; otherwise the original
                // request is shown.
                if (UriUtils.isWebUri(requestUri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(requestUri))), Toast.LENGTH_SHORT).show();
                } else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = intentUriAsString;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(requestUri)), Toast.LENGTH_SHORT).show();
                }
                // Still returns true, so the WebView does not try to load a URI that could not be
                // opened.
                lastUrl = requestUrlString;
                return true;

            } else if ("file:///android_asset/webkit/".equals(requestUrlString)) {
                // left to the WebView itself
                return false;
            } else if ("about:blank".equalsIgnoreCase(requestUrlString)) {
                // An about:blank navigation replays lastUrl. If its scheme is one of the listed
                // non-web schemes, the URI is dispatched through handleUrl again; for example, a
                // lastUrl of "tel:123" reopens the dialer. Any other URI is loaded back into the
                // WebView.
                Uri oldUri = Uri.parse(lastUrl);
                boolean valid = false;
                if (oldUri != null) {
                    String oldScheme = oldUri.getScheme();
                    valid = ("mivorio".equals(oldScheme) || "tel".equals(oldScheme) || "mailto".equals(oldScheme)
                            || "geo".equals(oldScheme) || "market".equals(oldScheme) || "vnd.youtube".equals(oldScheme)
                            || "sms".equals(oldScheme) || "smsto".equals(oldScheme));
                }
                if (valid) {
                    handleUrl(view, oldUri);
                    return true;
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Remaining URIs, such as http or file URLs when the external handler is off, are
                // recorded and left to the WebView.
                lastUrl = requestUrlString;
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so that nothing loads, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state and collapses the indicator. It then flushes cookies
            // through CookieSyncManager, which onCreate created.
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading so that onCreateOptionsMenu can restore the indicator if
            // the menu is built mid-load.
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    private final class LocationWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback){
            // A disabled feature denies the prompt immediately, and already-held permissions grant
            // it. Otherwise the callback is parked, and either a rationale dialog or the system
            // request follows; the answer arrives through onRequestPermissionsResult. The third
            // argument, false, asks the WebView not to remember the decision.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334955.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334955.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334955.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage334955.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button denies the parked prompt. The positive
                                // button starts the system request with the same code 1 used
                                // elsewhere.
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334955.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without a button also denies, so the page
                                // is not left waiting for an answer.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage334955.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage334955.this, locationPermissions, 1);
                    }
                } else {
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    // Creates the menu items
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Storing the item here is what enables showLoadingIndicator and onPageFinished to update
        // it.
        refreshMenuItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed could not expand the item, so the loading
        // state is re-applied here.
        if (pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; it reloads the current page. All other items go
        // to the superclass.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (webView != null) {
            webView.reload();
        }
        return true;
    }


    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme only once; a value set before onCreate is kept.
        if(colorTheme == -1){
          colorTheme = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334955_activity_title);
        // The CookieSyncManager instance must exist before onPageFinished, onPause and onResume
        // call getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are installed before any content is loaded, so the first navigation is
        // already routed through handleUrl.
        webView.setWebChromeClient(new LocationWebChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new AppWebViewClient());
        //javascriptoptions
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //end javascriptoptions
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name, under the app's private data
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        //for webstorage
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance use APIs available only from API
        // 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom can be enabled while the on-screen zoom buttons stay hidden, so only
        // gestures control zoom.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is first offered to a viewer for its URL and MIME type. If no activity
        // matches, IntentHelper.openUrl is tried next. If that also fails, a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Intent viewer = new Intent(Intent.ACTION_VIEW);
                viewer.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewer);
                } catch (ActivityNotFoundException noActivity) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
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
            navigationPage = "file:///android_asset/Custompage334955" + navigationPage;
            webView.loadUrl(navigationPage);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334955_webview_content));
            }
        }
        //adView start
        LinearLayout mainContentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads an ad into the content layout; onDelayedAdLoad repeats this for the same layout.
        AdLoader.loadAd(this, mainContentLayout, AdConfig.Placement.CONTENT);
        //adView end
    }
    
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate, which uses this state only when no navigation extra
        // is present.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. It reaches the superclass only when no earlier
        // page exists.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; onResume reverses both
        // steps.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The prompt is granted only when the result array is non-empty and every entry is
        // granted. For example, [GRANTED, DENIED] gives false, and an empty array also counts as a
        // denial. The pending fields are cleared afterwards, so a repeated result passes to the
        // superclass.
        boolean allGranted = true;
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            if (grantResults.length > 0) {
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            } else {
                allGranted = false;
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
protected boolean isDetailActivity() { 
        return false; 
    }

    @Override
public void onDelayedAdLoad() {
        // Loads an ad into the same content layout that onCreate used.
        super.onDelayedAdLoad();
        LinearLayout mainContentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, mainContentLayout, AdConfig.Placement.CONTENT);

    }

    @Override
protected void setContentView() {
        // This layout supplies the webView1 and contentAdLayout views that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.webview_main);
    }

}
