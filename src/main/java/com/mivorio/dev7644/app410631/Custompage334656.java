/*
 * An Android activity that shows one configurable page in a WebView and routes tapped links to
 * itself or to other apps. onCreate picks the start page from an intent extra, the saved instance
 * state or a string resource, then wires PageChromeClient and PageWebViewClient into the WebView.
 * PageWebViewClient decides per URI whether the WebView loads it or an intent starts another app,
 * and remembers the last handled URL in lastUrl so a later about:blank can be answered.
 * PageChromeClient answers location prompts; when runtime permission is missing it parks the
 * callback and origin in geoCallback and geoOrigin until onRequestPermissionsResult or the
 * rationale dialog answers them.
 */
package com.mivorio.dev7644.app410631;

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

public class Custompage334656 extends MivorioActivity {
    WebView webView;
    /**
     * -1 marks the style as not yet resolved, so onCreate asks ThemeResolver only on the first
     * pass.
     */
    int styleValue = -1;
    MenuItem menuRefresh;
    private int selectedPosition = -1;
    /**
     * While true, handleUri hands non-web schemes it does not match earlier to other apps, and its
     * later about:blank and asset branches are never reached.
     */
    private boolean openLinksExternally = true;
    private boolean isLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Holds a pending location answer between the prompt and the permission result; it is set
     * together with geoOrigin and both are cleared once answered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334656_activity_title);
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
        // The parent screen counts as reachable only when the helper matches this activity against
        // the "material" theme.
        return activityHelper.matchesTheme(this, "material");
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
        if (this.styleValue == -1) {
            this.styleValue = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334656_activity_title);
        // CookieSyncManager must exist before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new PageChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookie settings exist only from API 21 on, so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // The single zoomEnabled flag drives pinch zoom, zoom support, overview mode and wide
        // viewport together; on-screen zoom buttons stay hidden either way.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        this.webView.setDownloadListener(new DownloadListener() {
            // Offers the download to any app that views this URL and MIME type, falls back to
            // opening the URL through IntentHelper, and shows a toast only when both find no app.
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Custompage334656.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The start page comes from the NAVIGATION_PAGE extra. With no extra or an empty one, a
        // recreated activity restores its WebView history and a fresh one loads the default
        // content string.
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (page == null || page.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Custompage334656_webview_content));
            }
        } else if (isWithinPageAssets(page)) {
            this.webView.loadUrl("file:///android_asset/Custompage334656" + page);
        } else {
            this.webView.loadUrl(getString(R.string.Custompage334656_webview_content));
        }
        // The content ad is loaded once here and again from onDelayedAdLoad into the same layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.menuRefresh = menu.findItem(R.id.refresh);
        // A load may start before the menu exists, so the refresh item is expanded here if
        // onPageStarted already ran.
        if (this.isLoading) {
            showLoading();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key: it walks back through the WebView's history first and only
        // leaves the activity when there is none.
        if (keyCode != 4 || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != R.id.refresh) {
            handled = super.onOptionsItemSelected(item);
        } else {
            // Refresh is consumed even when there is no WebView to reload.
            if (this.webView != null) {
                this.webView.reload();
            }
            handled = true;
        }
        return handled;
    }

    // Tells whether a navigation page path stays below the page's asset folder.
    private static boolean isWithinPageAssets(String page) {
        // The page is decoded before splitting, so an encoded dot pair is caught too:
        // "/a/%2E%2E/b" becomes "/a/../b", the segment ".." is found and the page is rejected.
        for (String segment : Uri.decode(page).split("[/\\\\?#]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    // Calls a no-argument WebView method by name, ignoring it where unavailable.
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // getMethod finds public methods only; lookup or call failures are ignored so
                // lifecycle calls never crash the activity.
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or arriving with no pending prompt, go to the
        // superclass.
        if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Access is granted only when the array is non-empty and every entry equals 0, the granted
        // value: {0, 0} grants, {0, -1} stops at index 1 and denies, and an empty array denies.
        boolean granted = false;
        if (grantResults.length > 0) {
            int length = grantResults.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    granted = true;
                    break;
                } else if (grantResults[index] != 0) {
                    break;
                } else {
                    index++;
                }
            }
        }
        this.geoCallback.invoke(this.geoOrigin, granted, false);
        // Clearing the pending pair makes later results with code 1 fall through to the
        // superclass.
        this.geoCallback = null;
        this.geoOrigin = null;
    }

    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved WebView state is what onCreate restores when no navigation page is given.
        this.webView.saveState(outState);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    protected final void showLoading() {
        // The refresh item exists only after onCreateOptionsMenu has run, hence the null check.
        if (this.menuRefresh != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.menuRefresh);
        }
    }

    private final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, for example 10 MB for an estimated 5 MB, whatever
            // the current quota is.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocationEnabled at its initial false the site is always denied, and the
            // callback's last argument false keeps the answer from being remembered.
            if (!Custompage334656.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334656.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334656.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // The callback and origin are stored before any dialog or request, because both
                // paths answer it later from other methods.
                Custompage334656.this.geoCallback = callback;
                Custompage334656.this.geoOrigin = origin;
                // The explanation dialog shows only when the system says a rationale is due for
                // either permission; otherwise the permission request is made straight away.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334656.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334656.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String string = Custompage334656.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                // The negative button denies. The positive button asks the system
                                // for both permissions with request code 1.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Custompage334656.this.geoCallback.invoke(Custompage334656.this.geoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334656.this, Custompage334656.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialogInterface) {
                            // Dismissing the dialog without a button denies the site, like the
                            // negative button.
                            Custompage334656.this.geoCallback.invoke(Custompage334656.this.geoOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage334656.this).setMessage(string)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(cancelListener).create().show();
                    return;
                }
                ActivityCompat.requestPermissions(Custompage334656.this, Custompage334656.locationPermissions, 1);
            }
        }
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL this client handled or let the WebView load; the about:blank branch reloads or
         * re-handles it.
         */
        String lastUrl = "";

        private boolean handleUri(WebView view, Uri uri) {
            boolean handled = true;
            String scheme = uri.getScheme();
            String url = uri.toString();
            // Checks run in order and the first match wins, so an app link is handled even if its
            // scheme would match a later branch.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334656.this, uri)) {
                    Toast.makeText(Custompage334656.this.getApplicationContext(), Custompage334656.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // Phone links only open the dialer with the number and never call.
                startIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
            } else if (!Custompage334656.this.openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
            } else if ("mailto".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
            } else if (Custompage334656.this.openLinksExternally) {
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        handled = false;
                    } else {
                        externalUri = IntentFactory.toExternalUri(uri);
                        url = externalUri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), url);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Custompage334656.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = url;
                    }
                } catch (Exception e2) {
                    // When the conversion succeeded, externalUri is set and the toast names the
                    // converted link; otherwise it names the original URI.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Custompage334656.this.getApplicationContext(), Custompage334656.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(Custompage334656.this.getApplicationContext(), Custompage334656.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    } else {
                        Toast.makeText(Custompage334656.this.getApplicationContext(), Custompage334656.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                    }
                    // url holds the converted form when conversion succeeded and the original
                    // string otherwise.
                    this.lastUrl = url;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // This asset URL is left to the WebView rather than recorded in lastUrl.
                handled = false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // A blank page after a link handed to another app re-handles that link; otherwise the last page is reloaded.
                Uri lastUri = Uri.parse(this.lastUrl);
                boolean reopen = true;
                // A non-null lastUri is re-handled only when its scheme is one of those listed
                // below, which are handed to other apps; any other scheme reloads the stored URL
                // in the WebView.
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if (!"mivorio".equals(lastScheme) && !"tel".equals(lastScheme) && !"mailto".equals(lastScheme) && !"geo".equals(lastScheme) && !"market".equals(lastScheme) && !"vnd.youtube".equals(lastScheme) && !"sms".equals(lastScheme) && !"smsto".equals(lastScheme)) {
                        reopen = false;
                    }
                } else {
                    reopen = false;
                }
                if (reopen) {
                    handleUri(view, lastUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
            } else {
                this.lastUrl = url;
                handled = false;
            }
            return handled;
        }

        private boolean openWithIntent(Uri uri, String scheme) {
            boolean started;
            // lastUrl is updated before starting the activity, so it is recorded even when no app
            // handles the URI.
            this.lastUrl = uri.toString();
            try {
                Custompage334656.this.startActivity(IntentHelper.createIntent(uri, scheme));
                started = true;
            } catch (Exception e) {
                Toast.makeText(Custompage334656.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                started = false;
            }
            return started;
        }

        private boolean startIntent(String action, Uri uri, int errorMessageId) {
            boolean started = false;
            // The recorded URL is the prepared URI, so an about:blank that follows re-handles it
            // by its scheme.
            this.lastUrl = uri.toString();
            try {
                Custompage334656.this.startActivity(new Intent(action, uri));
                started = true;
            } catch (Exception e) {
                // An error message id of 0 suppresses the toast on failure.
                if (errorMessageId != 0) {
                    Toast.makeText(Custompage334656.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return started;
        }

        public final void onLoadResource(WebView view, String url) {
        }

        public final void onPageFinished(WebView view, String url) {
            // Clearing isLoading keeps onCreateOptionsMenu from expanding the refresh item once
            // loading is done.
            Custompage334656.this.isLoading = false;
            if (Custompage334656.this.menuRefresh != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage334656.this.menuRefresh);
            }
            // Flushes cookies set during the page load to storage.
            CookieSyncManager.getInstance().sync();
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Setting isLoading first lets a menu created later still show the loading state.
            Custompage334656.this.isLoading = true;
            Custompage334656.this.showLoading();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Request-based callback for newer API levels; both variants share handleUri, so
            // routing stays the same.
            return handleUri(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // A null or empty URL is consumed so the WebView loads nothing, and it is still
            // recorded as the last URL.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                handled = true;
            } else {
                handled = handleUri(view, Uri.parse(url));
            }
            return handled;
        }
    }
}
