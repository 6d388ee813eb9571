/*
 * Hosts a WebView that shows either an asset page named by an intent extra or a default page from
 * a string resource, and routes links with non-web schemes to other apps. onCreate configures the
 * WebView and installs a ChromeClient for database quota and geolocation prompts, a UrlClient that
 * decides per navigation whether the WebView loads it, and a download listener. The loading flag
 * and refreshItem link page progress to the refresh menu item's action view, whichever of the menu
 * or the page comes first. A geolocation prompt that needs runtime permission is parked in
 * geoCallback and geoOrigin until onRequestPermissionsResult with code 1 answers it. Lifecycle
 * callbacks save and restore WebView state and pause or resume both the WebView and cookie
 * syncing.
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

import java.lang.reflect.InvocationTargetException;

public class Custompage334450 extends MivorioActivity {
    /**
     * Both permissions are requested together under request code 1, and onRequestPermissionsResult
     * treats the prompt as allowed only if every entry in the result is granted.
     */
    private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
    /**
     * -1 marks the color as not yet resolved; onCreate resolves it only while it still holds -1.
     */
    int customWindowColor = -1;
    private int requestCode = -1;
    /**
     * When true, non-web schemes not matched earlier in handleUrl are converted and sent to
     * another app. When false, sms links are opened directly and remaining URLs load in the
     * WebView.
     */
    private boolean handleExternalLinks = true;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can expand the
     * refresh item if the menu is built while a page is still loading.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation prompt, kept from the permission request until its answer arrives;
     * onRequestPermissionsResult clears both fields after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    MenuItem refreshItem;
    WebView webView;

    private final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String origin, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, for example an estimate of 5 MB yields a 10 MB
            // quota, ignoring the other quota values passed in.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With the flag off, every prompt is denied at once in the else branch.
            if (geolocationEnabled) {
                // If both permissions are already held, the origin is allowed immediately; the
                // last argument false asks WebView not to remember the decision.
                if (ContextCompat.checkSelfPermission(Custompage334450.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334450.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored so that the dialog listeners and onRequestPermissionsResult can answer
                // the prompt later.
                geoCallback = callback;
                geoOrigin = origin;
                // If the system suggests a rationale for either permission, a dialog explains it
                // first. OK then requests the permissions, while Cancel or dismissal denies the
                // origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334450.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334450.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String rationale = Custompage334450.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // Other button values are ignored.
                            switch (i) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334450.this, locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Covers dismissal by back press or touching outside, so the page is not left
                    // waiting for an answer.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage334450.this).setMessage(rationale).setPositiveButton(android.R.string.ok, dlgListener).setNegativeButton(android.R.string.cancel, dlgListener).setOnCancelListener(cancelListener).create().show();
                    return;
                }
                // No rationale needed, so the permissions are requested directly; the answer comes
                // back through onRequestPermissionsResult with code 1.
                ActivityCompat.requestPermissions(Custompage334450.this, locationPermissions, 1);
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class UrlClient extends WebViewClient {
        /**
         * Last URL handled or handed to another app; an about:blank navigation uses it to replay
         * the link or reload the page.
         */
        String lastUrl;

        private UrlClient() {
            this.lastUrl = "";
        }

        /**
         * Returns true when the navigation is consumed (sent to another app, reported, or
         * reloaded) and false when the WebView should load it. Checks run in order: app link, tel,
         * sms (only when handleExternalLinks is false), mailto, geo, market, vnd.youtube, then the
         * handleExternalLinks branch.
         */
        private boolean handleUrl(WebView view, Uri url) {
            String scheme = url.getScheme();
            String urlString = url.toString();
            // A failed app link still returns true, so the WebView never loads it; a toast reports
            // the failure instead.
            if (UriUtils.isAppLink(url)) {
                if (!IntentHelper.openAppLink(Custompage334450.this, url)) {
                    Toast.makeText(Custompage334450.this.getApplicationContext(), Custompage334450.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(url)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Opens the dialer with ACTION_DIAL, which shows the number without placing the
                // call.
                launchIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // With handleExternalLinks true, sms and smsto links skip this branch and go
                // through the external conversion below.
                if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    openUriWithIntent(IntentFactory.prepareUri(url, 5432), scheme);
                    return true;
                }
                if ("mailto".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                // Web URLs return false and load in place. Any other URL is converted, opened, and
                // recorded as the converted string.
                if (handleExternalLinks) {
                    Uri uri = null;
                    String string = null;
                    Context applicationContext;
                    Object[] objArr;
                    try {
                        // Web URLs stay in the WebView. Anything else is converted and handed
                        // to another app.
                        if (UriUtils.isWebUri(url)) {
                            this.lastUrl = urlString;
                            return false;
                        }
                        uri = IntentFactory.toExternalUri(url);
                        string = uri.toString();
                        // A missing handler is reported here and the method still returns true.
                        // Other exceptions from the conversion or the open go to the outer catch.
                        try {
                            IntentHelper.openUrl(view.getContext(), string);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Custompage334450.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = string;
                        return true;
                    } catch (Exception e) {
                        // Fall through and report the URL that could not be opened.
                    }
                    // Error report: a web URL is shown formatted, a successfully converted uri is
                    // shown in its converted form, and otherwise the original URL is shown.
                    // lastUrl records the form that matches.
                    if (UriUtils.isWebUri(url)) {
                        applicationContext = Custompage334450.this.getApplicationContext();
                        objArr = new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(url))};
                    } else if (uri != null) {
                        Toast.makeText(Custompage334450.this.getApplicationContext(), Custompage334450.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = string;
                        return true;
                    } else {
                        applicationContext = Custompage334450.this.getApplicationContext();
                        objArr = new Object[]{UriUtils.toDisplayString(url)};
                    }
                    Toast.makeText(applicationContext, Custompage334450.this.getString(R.string.failed_to_open_url, objArr), Toast.LENGTH_SHORT).show();
                    this.lastUrl = urlString;
                    return true;
                } else if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                } else {
                    // Example: after a mailto link opens the mail app, an about:blank navigation
                    // finds mailto in lastUrl and fires the intent again. A plain https lastUrl is
                    // reloaded instead.
                    if ("about:blank".equalsIgnoreCase(urlString)) {
                        // Replay the previous special-scheme link, otherwise reload the last page.
                        Uri lastUri = Uri.parse(this.lastUrl);
                        boolean isSpecialScheme = false;
                        if (lastUri != null) {
                            String uriScheme = lastUri.getScheme();
                            // The replayed URI has one of these schemes rather than about:blank,
                            // so the recursive handleUrl call cannot reach this branch again.
                            if ("mivorio".equals(uriScheme) || "tel".equals(uriScheme) || "mailto".equals(uriScheme) || "geo".equals(uriScheme) || "market".equals(uriScheme) || "vnd.youtube".equals(uriScheme) || "sms".equals(uriScheme) || "smsto".equals(uriScheme)) {
                                isSpecialScheme = true;
                            }
                        }
                        if (isSpecialScheme) {
                            handleUrl(view, lastUri);
                            return true;
                        }
                        view.loadUrl(this.lastUrl);
                        return true;
                    }
                    // Ordinary page under internal handling: remember it and let the WebView load
                    // it.
                    this.lastUrl = urlString;
                }
                return false;
            }
        }

        /**
         * Records the URL before starting, so a later about:blank replays it even if this launch
         * failed. A messageId of 0 suppresses the toast. Callers in handleUrl return true whatever
         * this returns.
         */
        private boolean launchIntent(String action, Uri url, int messageId) {
            this.lastUrl = url.toString();
            try {
                startActivity(new Intent(action, url));
                return true;
            } catch (Exception e) {
                if (messageId != 0) {
                    Toast.makeText(Custompage334450.this.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, but builds the intent through IntentHelper.createIntent from the
         * scheme and always shows the same toast on failure.
         */
        private boolean openUriWithIntent(Uri url, String scheme) {
            this.lastUrl = url.toString();
            try {
                startActivity(IntentHelper.createIntent(url, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage334450.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears loading, collapses the refresh action view, and flushes cookies through
            // CookieSyncManager.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks loading so a menu created later still expands the refresh item, then expands
            // it now if the menu already exists.
            loading = true;
            startRefreshing();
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
            // API 24+ overload; the String overload below covers older versions, and both share
            // handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is stored in lastUrl and cancelled rather than parsed.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            this.lastUrl = url;
            return true;
        }
    }

    // Invokes a no-argument WebView method by name through reflection.
    private void invokeWebViewMethod(String name) {
        // Every reflection failure is swallowed, so a name WebView does not have becomes a no-op.
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    // Returns true when the decoded asset path has no parent-folder segments.
    private static boolean isInsideAssetFolder(String path) {
        if (path == null) {
            return false;
        }
        // Splits on both slash kinds and rejects only exact ".." segments. For example, "/a/../b"
        // fails, while "/a..b/c" passes.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called from onPageStarted and onCreateOptionsMenu; it does nothing until the menu has
     * supplied refreshItem.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334450_activity_title);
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
        // The parent is reachable only when the theme check matches "material".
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (customWindowColor == -1)
            customWindowColor = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage334450_activity_title);
        // Must run before CookieSyncManager.getInstance, which onPageFinished, onPause and
        // onResume call; getInstance throws if no instance was created.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is enabled only with the flag; ChromeClient also denies prompts when it is
        // off.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Databases are stored under the app's own data folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content and third-party cookie settings exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives built-in controls, zoom support, overview mode and wide viewport
        // together. On-screen zoom buttons stay hidden, so only gestures zoom.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads go first to an ACTION_VIEW intent with the URL and MIME type, then to
        // IntentHelper.openUrl, and finally to a toast if neither finds a handler.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage334450.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Custompage334450.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        // Without an extra, a recreated activity restores the saved WebView state; a fresh start
        // loads the default content resource.
        if (url == null || url.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334450_webview_content));
            }
        } else {
            String pageUrl = "file:///android_asset/Custompage334450" + url;
            if (isInsideAssetFolder(Uri.parse(pageUrl).getPath())) {
                webView.loadUrl(pageUrl);
            } else {
                webView.loadUrl(getString(R.string.Custompage334450_webview_content));
            }
        }
        // The content ad is loaded into contentAdLayout here, and onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept for the page callbacks. If a page is already loading, its action view
        // is expanded at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshing();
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KEYCODE_BACK: it steps back in WebView history while any exists, and
        // otherwise falls through to the activity.
        if (keyCode != 4 || !webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the current page and consumes the event; other items go to the
        // superclass.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (webView != null) {
            webView.reload();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView by name through reflection and stops cookie syncing; onResume
        // reverses both.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        // Only request code 1 with a pending prompt is handled here; all other results go to the
        // superclass.
        if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denial, and so does
        // any entry other than 0 (PERMISSION_GRANTED).
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    granted = false;
                    break;
                }
            }
        } else {
            granted = false;
        }
        // The prompt is answered exactly once, then the fields are cleared so a later result
        // cannot reuse the callback.
        this.geoCallback.invoke(this.geoOrigin, granted, false);
        this.geoCallback = null;
        this.geoOrigin = null;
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
        // Saved so that onCreate can restore the WebView when no navigation extra is given.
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
}
