/*
 * Shows one WebView screen that loads a bundled or configured page, sends link clicks either back
 * into the WebView or out to other apps through intents, and hands downloads to an external
 * viewer. PageViewClient decides for each URL whether the WebView loads it. It records the last
 * handled URL in lastUrl so that a later about:blank can retry or reload it. PageChromeClient
 * answers page geolocation prompts and parks the pending callback and origin in activity fields
 * until the permission result or the rationale dialog settles them. The page start and finish
 * callbacks drive the refresh item's action view, and the lifecycle methods pause, resume and sync
 * cookies along with the WebView.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334956 extends MivorioActivity {
    /**
     * Shared by all instances and used only by isParentReachable to test for the "material" theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new ThemeChecker();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why every caller checks it before
     * expanding or collapsing.
     */
    MenuItem refreshMenuItem = null;
    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;
    /**
     * Always requested together under request code 1, the code that onRequestPermissionsResult
     * matches.
     */
    private static String[] LOCATION_PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };


    private final class PageViewClient extends WebViewClient {
        /**
         * Starts empty and is overwritten on nearly every handled link, including failed launches,
         * so it holds the last URL seen rather than the last one that loaded.
         */
        String lastUrl = "";

        private PageViewClient() {

        }

        /**
         * If the menu does not exist yet, the expansion is skipped here. isPageLoading stays true,
         * so onCreateOptionsMenu applies it later.
         */
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            isPageLoading = true;
            setRefreshing();
        }

        /**
         * The URI is stored in lastUrl before the launch is attempted, so a failed launch is still
         * remembered. Any exception counts as failure, and a toastRes of 0 suppresses the message.
         */
        private boolean launchIntent(String intentAction, Uri intentUri, int toastRes) {
            lastUrl = intentUri.toString();
            try {
                startActivity(new Intent(intentAction, intentUri));
                return true;
            }
            catch (Exception e) {
                if (toastRes != 0) {
                    Toast.makeText(getApplicationContext(), toastRes, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * The sms branch passes the scheme string as mimeType. Any failure shows the generic
         * no-app toast.
         */
        private boolean openWithIntent(Uri uri, String mimeType) {
            lastUrl = uri.toString();
            try {
               Intent intent = IntentHelper.createIntent(uri, mimeType);
               startActivity(intent);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Clears the loading flag and collapses the refresh view, then flushes cookies. This
         * relies on CookieSyncManager.createInstance having run in onCreate.
         */
        public final void onPageFinished(WebView view, String url) {
            isPageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        /**
         * Returns true when the URL is consumed here so the WebView does not load it, and false to
         * let the WebView load it. Checks run in a fixed order, and the first match wins.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();


            // App links are checked before any scheme test and are always consumed, even when
            // opening fails, so the WebView never tries to load them itself.
            boolean uriIsIntent = UriUtils.isAppLink(uri);
            if (uriIsIntent) {
                if (!IntentHelper.openAppLink(Custompage334956.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // ACTION_DIAL only opens the dialer with the number filled in. The result of
            // launchIntent is ignored, and tel links are always consumed.
            if ("tel".equals(scheme)) {
               launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
               return true;
            }

            // With useExternalHandling at its default of true, sms links skip this branch and are
            // opened by the external block below instead.
            if (!useExternalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
               launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
               return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Only schemes not matched above reach this block. URLs that isWebUri
            // accepts stay in the WebView; everything else is handed to another app.
            if (useExternalHandling) {
                Uri builtUri = null;
                String builtUrl = null;
                try {
                    // Web URLs return false so the WebView loads them itself. Anything else is
                    // converted by toExternalUri and passed to openUrl.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    builtUri = IntentFactory.toExternalUri(uri);
                    builtUrl = builtUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), builtUrl);
                    } catch (ActivityNotFoundException notFound) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = builtUrl;
                    return true;
                } catch (Exception e) {
                    // Opening externally failed: report the URL that could not be opened
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        // builtUri is non-null when conversion succeeded but opening threw
                        // something else; the converted URL is then reported and remembered. If
                        // conversion itself failed, the original URI is reported.
                        if (builtUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(builtUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = builtUrl;
                            return true;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    // The failure paths that get this far also consume the URL, so the WebView is
                    // not left to load it.
                    lastUrl = url;
                    return true;
                }
            }

            // Reached only when useExternalHandling is false, because the block above returns on
            // every path. This asset URL loads without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            // A blank page after a special link: retry that link, otherwise reload the last page
            if ("about:blank".equalsIgnoreCase(url)) {
                boolean lastUrlWasSpecial = false;
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // The list repeats the schemes handled above plus "mivorio". For example,
                    // after a "mailto:" link lastUrl holds that link, and a following about:blank
                    // runs handleUrl on it again, opening the mail app once more.
                    lastUrlWasSpecial = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (lastUrlWasSpecial) {
                    handleUrl(view, lastUri);
                }
                else {
                    // lastUrl is loaded directly and not routed through handleUrl. Returning true
                    // keeps the blank page from being shown.
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Any other URL is recorded and left for the WebView to load.
            lastUrl = url;
            return false;

        }

        /**
         * Used on API 24 and above. Both overloads end in handleUrl, so routing rules live in one
         * place.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // A null or empty URL is consumed without loading and stored as lastUrl.
            if (urlString == null || urlString.equals("")) {
                lastUrl = urlString;
                return true;
            }
            else {
                Uri uri = Uri.parse(urlString);
                return handleUrl(view, uri);
            }
        }

        public final WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
            // Delegates to the default, so no request is intercepted.
            return super.shouldInterceptRequest(webview, url);
        }

        /**
         * Left empty: load errors and resource loads cause no reaction in the app.
         */
        public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {

        }

        public final void onLoadResource(WebView webview, String url) {

        }
    }

    private final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB gives a quota of
            // 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // geolocationEnabled is initialised to false and not changed in this class, so prompts
            // are denied here. The last argument false means the decision is not retained.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
            }
            else if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334956.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                     android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334956.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // With both permissions already granted, the origin is allowed at once without
                // retaining the choice.
                callback.invoke(origin, true, false);
            }
            else {
                // Stored so that the dialog or onRequestPermissionsResult can answer later. A
                // second prompt before that replaces the first one's callback.
                geoCallback = callback;
                geoOrigin = origin;

                boolean shouldDisplay = ActivityCompat.shouldShowRequestPermissionRationale(Custompage334956.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334956.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                // When no rationale is needed, the system request is made directly and the dialog
                // is skipped.
                if (!shouldDisplay) {
                    ActivityCompat.requestPermissions(Custompage334956.this, LOCATION_PERMISSIONS, 1);
                }
                else {
                    String msg = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive asks the system, and the result arrives in
                            // onRequestPermissionsResult. Negative denies the origin at once.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334956.this, LOCATION_PERMISSIONS, 1);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog by back or tapping outside denies the origin,
                            // so the page is not left waiting.
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage334956.this)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(cancelListener);
                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

    }

    /**
     * When true, the tel, mailto, geo, market and vnd.youtube branches still run, but every other
     * URL, including sms, is decided by the external block. The about:blank and asset checks are
     * then never reached.
     */
    private boolean useExternalHandling = true;


    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334956_activity_title);
    }

    WebView webView;
    private boolean isPageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme only while the -1 sentinel is still set.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334956_activity_title);
        // Must run before any CookieSyncManager.getInstance call in the page and lifecycle
        // callbacks.
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());


        // Skipped with the field at its initial false, so WebView geolocation stays off.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under the app's data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, https pages may load some http content, and third-party cookies
            // are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled switches pinch zoom, overview mode and wide viewport together. The on-screen
        // zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);


        // Tries an ACTION_VIEW intent with the server's MIME type first. If no app handles that,
        // it falls back to openUrl with the bare URL and shows a toast only if both fail.
        webView.setDownloadListener(new DownloadListener() {
           public void onDownloadStart(final String url, String userAgent, String content, String mimetype, long contentLength) {
               Intent i = new Intent(Intent.ACTION_VIEW);
               i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                    // Returns on success so the fallback does not open the same download a second
                    // time.
                    return;
                } catch (ActivityNotFoundException e) {
                }

                try {
                    IntentHelper.openUrl(webView.getContext(), url);
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                }
            }
        });


        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            page = "file:///android_asset/Custompage334956" + page;
            webView.loadUrl(page);
        } else if (savedInstanceState != null) {
            // If the activity is recreated while the extra is still present, the first branch wins
            // and the saved history is not restored.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage334956_webview_content));
        }


        LinearLayout v;
        v = (LinearLayout)findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this load into the same layout.
        AdLoader.loadAd(this, v, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the content ad into the same contentAdLayout used by onCreate.
        super.onDelayedAdLoad();


        LinearLayout v;
        v = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, v, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflator = getMenuInflater();
        menuInflator.inflate(R.menu.webview_options_menu, menu);
        // Captures the refresh item and catches up on a page load that began before the menu
        // existed.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (isPageLoading) {
            setRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    // Calls a no-argument WebView method by reflection; missing or failing methods are ignored
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, and onPause and onResume are called by name
                // through it.
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException ex) {
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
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
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing; onResume restarts both in the same order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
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
        // Stores the WebView's history so onCreate can restore it when no navigation extra is
        // present.
        webView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // The reload triggers onPageStarted, which expands the refresh view again.
                    webView.reload();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected final void setRefreshing() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the activity handles the key only when there is
        // nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int savedIndex = -1;

    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a pending callback and origin is handled here; everything else goes to
        // the superclass.
        if (requestCode != 1 ||
            geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean allow = false;
        // An empty result array counts as denial, and the origin is allowed only if every entry is
        // granted.
        if (grantResults.length > 0) {
            allow = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    break;
                }
            }
        }
        geoCallback.invoke(geoOrigin, allow, false);
        // Clearing the pending pair sends a later code-1 result with nothing pending to the
        // superclass.
        geoCallback = null;
        geoOrigin = null;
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
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when themeChecker reports the "material"
        // theme.
        return themeChecker.matchesTheme(this, "material");
    }
}
