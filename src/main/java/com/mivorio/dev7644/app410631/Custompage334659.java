/*
 * Shows one page in a WebView and decides, for each link the page follows, whether the WebView
 * loads it or another app gets it through an intent. PageWebViewClient does the routing and tracks
 * the last handled URL, and CustomChromeClient handles storage quota and geolocation prompts.
 * Geolocation connects the WebView's asynchronous prompt to Android runtime permissions through
 * the geoCallback and geoOrigin fields, which onRequestPermissionsResult answers later. Page start
 * and finish drive a loading indicator on the refresh menu item through pageLoading. onCreate
 * picks the first content from an intent extra, saved state or a string resource, and the pause
 * and resume hooks forward to the WebView and to cookie syncing.
 */
package com.mivorio.dev7644.app410631;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage334659 extends MivorioActivity {

    /**
     * Both permissions are requested together under request code 1, and onRequestPermissionsResult
     * grants geolocation only when every entry in the result is granted.
     */
    private static String[] locationPermissions = new String[]{
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION
    };

    /**
     * This flag enables openExternally to all URLs that do not belong to the
     * local website configuration
     */
    private boolean openExternally = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can restore the
     * indicator when the menu is built while a page is still loading.
     */
    private boolean pageLoading = false;
    /**
     * Private and assigned only here, so onCreate leaves WebView geolocation off and
     * onGeolocationPermissionsShowPrompt takes its deny branch.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for five zoom-related WebView settings applied together in onCreate.
     */
    private boolean zoomEnabled = true;
    private int currentIndex = -1;

    /**
     * Static, so one instance is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();

    /**
     * geoCallback and geoOrigin hold the WebView prompt that is waiting while the rationale dialog
     * or the system permission request is open. onRequestPermissionsResult answers it and then
     * clears both.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * -1 means not yet resolved; onCreate fills it in once through ThemeResolver.
     */
    int appId = -1;

    /**
     * Null until onCreateOptionsMenu runs, which is why every use checks it first.
     */
    MenuItem refreshItem;
    WebView webView;

    /**
     * Both shouldOverrideUrlLoading overloads pass the URL to handleUrlOverride. lastUrl remembers
     * the last URL that was handled so that an about:blank navigation can replay it.
     */
    private class PageWebViewClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Sets lastUrl before trying, so a later about:blank replays this URI even if launching
         * failed. Any exception, including no matching activity, shows a toast and returns false.
         */
        private boolean openUriWithIntent(Uri uri, String scheme) {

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

        /**
         * An errorResId of 0 launches without any toast on failure. Callers in handleUrlOverride
         * ignore the result and return true anyway, so the WebView never loads these schemes
         * itself.
         */
        private boolean startIntentForUri(String action, Uri uri, int errorResId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Request-based overload for API 24 and up; it passes the request's Uri straight through.
         */
        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        /**
         * Older overload. A null or empty URL is consumed without loading anything, and lastUrl
         * takes that value.
         */
        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrlOverride(view, Uri.parse(url));
        }

        private boolean handleUrlOverride(WebView view, Uri uri) {

            String uriScheme = uri.getScheme();
            String uriString = uri.toString();

            // App links are checked before any scheme. A failed launch only shows a toast, and the
            // load is still cancelled.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334659.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // tel does not depend on openExternally. The URI is turned into a dial URI and sent
            // with ACTION_DIAL, which opens the dialer with the number filled in but does not
            // place the call.
            if ("tel".equals(uriScheme)) {
                startIntentForUri(Intent.ACTION_DIAL,
                        IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            if (!openExternally) {
                if ("sms".equals(uriScheme) || "smsto".equals(uriScheme)) {
                    openUriWithIntent(IntentFactory.prepareUri(uri, 5432), uriScheme);
                    return true;
                }
            }

            // mailto, geo, market and vnd.youtube below all follow the same pattern: an
            // ACTION_VIEW intent, a not-found message of their own, and the link is always
            // consumed.
            if ("mailto".equals(uriScheme)) {
                startIntentForUri(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(uriScheme)) {
                startIntentForUri(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(uriScheme)) {
                startIntentForUri(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(uriScheme)) {
                startIntentForUri(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // With external opening on, only web URLs load in this WebView and everything else
            // is handed to another app. So sms/smsto links reach here and leave through openUrl
            // rather than the intent path at 136.
            if (openExternally) {
                // Declared outside the try so the catch can tell whether converting to an external
                // URI succeeded before the failure.
                String openUri = null;
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriString;
                        return false;
                    }
                    // If toExternalUri throws, externalUri stays null and the catch takes its last
                    // branch.
                    externalUri = IntentFactory.toExternalUri(uri);
                    openUri = externalUri.toString();
                    try {
                        // The inner catch covers only ActivityNotFoundException. Any other
                        // exception from openUrl reaches the outer catch with externalUri set,
                        // which shows a toast and returns true.
                        IntentHelper.openUrl(view.getContext(), openUri);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = openUri;
                    return true;
                } catch (Exception e) {
                    // A web URI that failed, an external URI that failed to open, and a conversion
                    // that failed each get their own toast text.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    }  else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = openUri;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                }
                // Reached only from the web-URL failure and no-external-URI cases, which still
                // cancel the WebView load.
                lastUrl = uriString;
                return true;
            }

            // This and the rules below are reached only when openExternally is false.
            if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;    // Default behaviour for technical URL
            }

            // An about:blank navigation is not shown. lastUrl is replayed instead: a URL with one
            // of the listed schemes goes through handleUrlOverride again, and anything else is
            // reloaded in the WebView. For example, after "tel:123", about:blank opens the dialer
            // again. The recursion is one level deep because the replayed scheme is never about.
            if ("about:blank".equalsIgnoreCase(uriString)) {
                Uri lastLoadedUri = Uri.parse(lastUrl);
                String lastLoadedUriScheme = null;
                if (lastLoadedUri != null) {
                    lastLoadedUriScheme = lastLoadedUri.getScheme();
                }
                boolean handledScheme = false;
                // These are the schemes the routing above sends to other apps, so replaying them
                // must launch the app rather than load a page.
                if ("mivorio".equals(lastLoadedUriScheme) ||
                        "tel".equals(lastLoadedUriScheme) ||
                        "mailto".equals(lastLoadedUriScheme) ||
                        "geo".equals(lastLoadedUriScheme) ||
                        "market".equals(lastLoadedUriScheme) ||
                        "vnd.youtube".equals(lastLoadedUriScheme) ||
                        "sms".equals(lastLoadedUriScheme) ||
                        "smsto".equals(lastLoadedUriScheme)) {
                    handledScheme = true;
                }
                if (handledScheme) {
                    handleUrlOverride(view, lastLoadedUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Any other URL loads in the WebView and becomes the URL that about:blank replays.
            lastUrl = uriString;
            return false;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the indicator at once. If the menu does not exist yet, pageLoading lets
            // onCreateOptionsMenu show it later.
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading flag and collapses the indicator, then flushes cookies to storage
            // so the session outlasts the process.
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    private class CustomChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url,
                                                  String databaseIdentifier,
                                                  long currentQuota,
                                                  long estimatedSize,
                                                  long totalUsedQuota,
                                                  WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates; for example, an estimated 5 MB gives a 10
            // MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            // When geolocation is enabled and both permissions are already held, access is allowed
            // at once. Otherwise the prompt is parked and runtime permission is requested, with a
            // rationale dialog first when Android suggests one.
            if (geolocationEnabled) {

                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334659.this, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334659.this, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
                    // Geolocation allowed
                    callback.invoke(origin, true, false);
                    return;
                }

                // Ask permissions first
                geoCallback = callback;
                geoOrigin = origin;

                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334659.this, ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334659.this, ACCESS_COARSE_LOCATION)) {
                    // Show an explanation to the user asynchronously
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int clickType) {
                            // OK goes on to the system request under code 1. Cancel denies at
                            // once, and the cancel listener below denies when the dialog is
                            // dismissed.
                            switch (clickType) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The request code 1 must match the check in
                                    // onRequestPermissionsResult, or the parked prompt is never
                                    // answered.
                                    ActivityCompat.requestPermissions(Custompage334659.this,
                                            locationPermissions,
                                            1);
                                    break;
                            }

                        }
                    };

                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Custompage334659.this);
                    AlertDialog dialog = alertDialog
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener)
                            .setOnCancelListener(onCancelListener)
                            .create();
                    dialog.show();
                    return;
                } else {
                    // No explanation needed, we can request the permissions
                    ActivityCompat.requestPermissions(Custompage334659.this,
                            locationPermissions,
                            1);
                }
            } else {
                // Access denied
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handled only for request code 1 while a prompt is parked; other results go to super.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            // If request is cancelled, the result arrays are empty.
            boolean geoAllowed = false;
            // An interrupted request gives an empty array and counts as denied. For example,
            // [GRANTED, DENIED] also gives false because of the break below.
            if (grantResults.length > 0) {

                geoAllowed = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PERMISSION_GRANTED) {
                        geoAllowed = false;
                        break;
                    }
                }
            }

            geoCallback.invoke(geoOrigin, geoAllowed, false);
            // Cleared after use so a later result cannot answer a prompt that was already
            // answered.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Calls the public no-argument WebView method with the given name by reflection. If webView is
     * null, the method is missing or the call throws, nothing happens.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e1) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolved only on the first onCreate of this instance.
        if (appId == -1) {
            appId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334659_activity_title);

        // CookieSyncManager.getInstance throws IllegalStateException until createInstance has run,
        // so this must come before onPageFinished, onPause and onResume use it.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        final CustomChromeClient chromeClient = new CustomChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Only sets the WebView flag; whether access is granted is still decided per prompt in
        // CustomChromeClient.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept in the app's own databases directory.
        webView.getSettings().setDatabasePath( "/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // API 21 and up only: mixed HTTP and HTTPS content uses compatibility mode, and
        // third-party cookies are accepted for this WebView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom stays available through gestures while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is first offered as ACTION_VIEW of the URL with its MIME type. If no app
        // matches, it falls back to openUrl, and a toast shows only when that also finds no app.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {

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

        String pageUrl = "";

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, which the check below treats
            // like an empty string.
            pageUrl = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        // A non-empty extra always wins. Without one, saved state is restored when present, and
        // otherwise the default URL from resources loads.
        if ((pageUrl == null) || pageUrl.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334659_webview_content));
            }
        } else {
            webView.loadUrl("file:///android_asset/" + "Custompage334659" + pageUrl);
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Expands the refresh item's action view as the loading indicator; this does nothing until the
     * menu exists.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // The menu may be created after onPageStarted, so the indicator is re-applied from the
        // stored flag.
        if (pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Refresh is consumed even when there is no WebView to reload.
        if (itemId == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history. Only when there is none left does super get
        // the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved into the same bundle that onCreate restores from, but only when no page extra is
        // given.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused by reflection and cookie syncing stops; onResume below reverses
        // both in the same order.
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
    public String[] getParentClassNamesArray() {
        // Parent class names come from a resource array instead of being listed in code.
        return getResources().getStringArray(com.mivorio.dev7644.app410631.R.array.activity_000_classes);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only when the current theme matches "material".
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334659_activity_title);
    }
}
