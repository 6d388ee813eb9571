/*
 * Shows a web page in a WebView. The page is a bundled asset page named by the launching intent,
 * the restored history, or a default URL from resources. ChromeClient answers location prompts
 * from pages: it asks for runtime location permission and parks the prompt's callback and origin
 * in fields, and onRequestPermissionsResult completes the prompt from those fields. PageClient
 * decides for each navigation whether the WebView loads it or another app is started. It records
 * lastUrl so that a later about:blank navigation can be replayed. Page start and finish toggle
 * pageLoading and the refresh item's action view, and the lifecycle callbacks pause, resume and
 * sync the WebView and its cookies.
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
import android.support.v4.view.MenuItemCompat;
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
import java.lang.reflect.Method;

public class Custompage334385 extends MivorioActivity {
    /**
     * One checker shared by all instances; isParentReachable asks it whether this activity uses
     * the "material" theme.
     */
    private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();
    WebView webView;
    MenuItem refreshItem;
    /**
     * The value -1 means not yet resolved; onCreate replaces it with ThemeResolver's result only
     * while it still holds -1.
     */
    int navigationMode = -1;
    private int lastState = -1;
    /**
     * When true, non-web links go through the generic external-app branch of handleUrlLoading, and
     * the sms branch there is skipped.
     */
    private boolean handleExternalLinks = true;
    /**
     * Set and cleared by PageClient's page callbacks. onCreateOptionsMenu reads it so that a load
     * which began before the menu existed still shows the indicator.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int GEO_PERMISSION = 1;
    
    /**
     * Pending location prompt. Both fields are set while the app waits for the user.
     * onRequestPermissionsResult answers the prompt only when both are non-null, then clears them.
     */
    private GeolocationPermissions.Callback geoPermissionCallback = null;
    private String geoPermissionOrigin = null;

    /**
     * Both permissions are requested together. ChromeClient grants at once only when both are
     * already held.
     */
    private final static String LOCATION_PERMISSIONS[] = new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection.
     * Nothing happens while webView is null, and a lookup, access or invocation failure is
     * swallowed.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                if (method != null) {
                    method.invoke(webView);
                }
            } catch (NoSuchMethodException nsme) {
            } catch (IllegalAccessException iae) {
            } catch (InvocationTargetException ite) {
            }
        }
    }

    /**
     * Percent-decodes the path, splits it on both slash and backslash, and rejects it if any
     * segment is exactly "..". For example, "/a/%2E%2E/b.html" decodes to "/a/../b.html" and
     * returns false, while "/a/b.html" returns true.
     */
    private static boolean isAssetPagePath(String page) {
        String decoded = Uri.decode(page);
        for (String segment : decoded.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator. This does nothing
     * until onCreateOptionsMenu has set refreshItem, and onPageFinished collapses it again.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334385_activity_title);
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
        return reachabilityChecker.matchesTheme(this, "material");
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
        
        if (navigationMode == -1) {
            navigationMode = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334385_activity_title);

        // Creates the CookieSyncManager singleton before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage goes under the app's private data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        // Mixed-content mode and third-party cookie control exist only from Lollipop on, so older
        // devices keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // The single zoomEnabled flag drives built-in zoom, zoom support, overview mode and wide
        // viewport together, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to another app. First an ACTION_VIEW intent with the URL and MIME
        // type is tried, then IntentHelper.openUrl with the URL alone, and a toast is shown if
        // neither finds an app.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        // getStringExtra returns null when the extra is absent, so the check below tests for null
        // as well as empty.
        String navigationPage = "";
        Intent intent = getIntent();
        
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        
        if (navigationPage != null && !navigationPage.equals("") && isAssetPagePath(navigationPage)) {
            String pageUrl = "file:///android_asset/Custompage334385" + navigationPage;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage334385_webview_content));
        }
        
        // The content ad is requested here and again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so startRefreshAnimation and onPageFinished can expand and collapse this item.
        refreshItem = menu.findItem(R.id.refresh);
        
        // A page may already have started loading before the menu was built; the indicator is
        // started now to catch up.
        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first. The activity handles Back itself only when
        // there is no earlier page.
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
                    // Reloading triggers onPageStarted, which shows the indicator again.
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
        // Pauses the WebView and stops cookie syncing; onResume reverses both in the same way.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result is handled here only when it belongs to a pending location prompt; any other
        // result goes to the superclass.
        if ((requestCode == GEO_PERMISSION) && (geoPermissionCallback != null) && (geoPermissionOrigin != null)) {
            boolean granted = true;

            // Access counts as granted only if there is at least one result and every result is
            // granted. An empty array, as from an interrupted request, denies, and so does a
            // result like [GRANTED, DENIED].
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                    
                }
            } else {
                granted = false;
            }

            // The final false tells the WebView not to remember the decision. The fields are
            // cleared afterwards so a later result cannot answer a finished prompt again.
            geoPermissionCallback.invoke(geoPermissionOrigin, granted, false);
            geoPermissionCallback = null;
            geoPermissionOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
        // Saves the WebView history, which onCreate restores when no asset page is named in the
        // intent.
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    private final class ChromeClient extends WebChromeClient {
        /**
         * When geolocation is off, the origin is denied at once. When both permissions are held,
         * it is granted at once. Otherwise the callback and origin are stored and permission is
         * requested, through a rationale dialog if the system asks for one. The answer then
         * arrives in onRequestPermissionsResult or in the dialog's listeners.
         */
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334385.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334385.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    geoPermissionCallback = callback;
                    geoPermissionOrigin = origin;
                    
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334385.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334385.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String permissionMessage = getString(R.string.location_permission_request);

                        // OK starts the system permission request, whose outcome comes back
                        // through onRequestPermissionsResult. Cancel denies the stored origin
                        // directly.
                        final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334385.this, LOCATION_PERMISSIONS, GEO_PERMISSION);
                                    break;

                                case Dialog.BUTTON_NEGATIVE:
                                    geoPermissionCallback.invoke(geoPermissionOrigin, false, false);
                                    break;
                                }
                            }
                        };

                        // Dismissing the dialog without pressing a button also denies the stored
                        // origin.
                        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoPermissionCallback.invoke(geoPermissionOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Custompage334385.this)
                            .setMessage(permissionMessage)
                            .setPositiveButton(android.R.string.ok, buttonListener)
                            .setNegativeButton(android.R.string.cancel, buttonListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage334385.this, LOCATION_PERMISSIONS, GEO_PERMISSION);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        /**
         * The new quota depends only on the estimate: an estimate of 5 MB yields 10 MB, whatever
         * the current or total used quota.
         */
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size.
            quotaUpdater.updateQuota(2*estimatedSize);
        }
    }

    private final class PageClient extends WebViewClient {
        /**
         * The URL last loaded or handed to another app. It starts empty and is replayed when an
         * about:blank navigation arrives.
         */
        String lastUrl = "";

        /**
         * Returns true when the WebView must not load the URI itself, and false to let it load.
         * The checks run in order: app links, then fixed schemes, then external-link handling,
         * then the asset root and about:blank.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // App links are always consumed, whether or not an app could open them; a toast
            // reports a failure.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334385.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // A tel URI is converted to a dial URI and opened with ACTION_DIAL, which needs no
                // call permission.
                openIntentUri(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openUriWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                openIntentUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                openIntentUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                openIntentUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                openIntentUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (handleExternalLinks) {
                String originalUriString = null;
                Uri originalUri = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriString;
                        return false;
                    } else {
                        originalUri = IntentFactory.toExternalUri(uri);
                        originalUriString = originalUri.toString();
                        
                        try {
                            IntentHelper.openUrl(view.getContext(), originalUriString);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        
                        lastUrl = originalUriString;
                        return true;
                    }
                } catch (Exception e) {
                }

                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (originalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(originalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = originalUriString;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uriString;
                return true;
            }

            // The webkit asset root loads normally and leaves lastUrl unchanged.
            if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            }

            // about:blank is never loaded itself. If lastUrl has an externally handled scheme, it
            // is routed back through handleUrlLoading; for example, a tel URI goes through the tel
            // branch again. Otherwise lastUrl is reloaded in the WebView.
            if ("about:blank".equalsIgnoreCase(uriString)) {
                boolean handleUri = false;
                Uri lastUri = Uri.parse(lastUrl);

                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();

                    handleUri = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                
                if (handleUri) {
                    handleUrlLoading(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }
            
            // Any other URL loads in the WebView and becomes the one replayed by a later
            // about:blank.
            lastUrl = uriString;
            return false;
        }

        /**
         * Records the URI as lastUrl before starting the activity, so an about:blank replay finds
         * it even if the start fails. A toast is shown on failure unless errorMessageId is 0, and
         * the result reports whether the start succeeded.
         */
        private boolean openIntentUri(String action, Uri intentUri, int errorMessageId) {
            lastUrl = intentUri.toString();
            boolean success = false;

            try {
                Intent intent = new Intent(action, intentUri);
                startActivity(intent);
                success = true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            
            return success;
        }

        /**
         * IntentHelper builds the intent from the URI and its scheme. Any failure shows a generic
         * toast and returns false.
         */
        private boolean openUriWithIntent(Uri originalUri, String scheme) {
            lastUrl = originalUri.toString();
            
            try {
                Intent intent = IntentHelper.createIntent(originalUri, scheme);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }
        
        /**
         * The API 24+ variant receives a request object and shares the same decision logic.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl());
        }

        /**
         * Older devices call this string variant. A null or empty URL is consumed without loading,
         * and lastUrl is set to that value.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((url == null) || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrlLoading(view, uri);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // When a load ends, the indicator is cleared and cookies are flushed to persistent
            // storage.
            pageLoading = false;

            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // If the menu does not exist yet, the expand call does nothing, and
            // onCreateOptionsMenu starts the indicator later because pageLoading is now true.
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Defers to the default, so every request proceeds over the network unchanged.
            return super.shouldInterceptRequest(view, url);
        }
    }
}
