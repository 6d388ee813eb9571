/*
 * Hosts one web page in the app's toolbar activity shell: onCreate configures a WebView for
 * JavaScript, storage, zoom and cookies, then loads an asset named by an intent extra, the saved
 * WebView state or a default URL from resources. CustomWebViewClient decides for each navigation
 * whether the WebView loads it or an external app gets it through an intent, keeping the last
 * target in lastUrl so an about:blank can replay it. CustomWebChromeClient answers geolocation
 * prompts, parking the callback and origin in activity fields until a rationale dialog or
 * onRequestPermissionsResult (request code 1) resolves them. pageLoading, set by the page start
 * and finish callbacks, lets the refresh item show progress even when the menu is built after
 * loading began.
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

public class Custompage334456 extends MivorioActivity {
    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
     * rely on onCreate having run first.
     */
    WebView webView;

    /**
     * Null until onCreateOptionsMenu runs, which is why every use of it checks for null first.
     */
    MenuItem refreshItem;

    /**
     * -1 marks the slot as not yet resolved, so onCreate calls ThemeResolver.resolve only while it
     * still holds that value.
     */
    int adSlot = -1;

    private int savedState = -1;

    /**
     * When true, non-web links not matched by an earlier scheme check are converted by
     * IntentFactory.toExternalUri and opened externally; when false, sms/smsto go through
     * openIntentForUri and other links load in the WebView, with about:blank replaying lastUrl.
     */
    private boolean handleExternalSchemes = true;
    /**
     * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it to restore the
     * indicator on a freshly built menu.
     */
    private boolean pageLoading = false;
    /**
     * While false, the WebView geolocation setting stays off and every geolocation prompt is
     * denied at once without asking the user.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Requested together under request code 1; onRequestPermissionsResult treats any entry that is
     * not granted as a denial of both.
     */
    private static String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Together with pendingGeoOrigin, holds a WebView geolocation prompt while the runtime
     * permission flow is pending; both must be non-null for onRequestPermissionsResult to answer
     * it, and both are cleared afterwards.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();

    /**
     * Looks up a public no-argument WebView method by name and invokes it reflectively; a missing
     * method or a failed call is swallowed so lifecycle callbacks carry on, and a null webView
     * makes it a no-op.
     */
    private void callWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view serves as the progress indicator; onPageFinished
     * collapses it again.
     */
    protected final void showLoadingIndicator() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334456_activity_title);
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
        // The parent screen counts as reachable only when the shared checker reports the
        // "material" theme.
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
        if (this.adSlot == -1) {
            this.adSlot = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334456_activity_title);
        // Must run before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new CustomWebChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new CustomWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's own data directory, built from the package
        // name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 2 is the compatibility mixed-content mode; it and the third-party cookie switch
            // only exist from API 21, hence the version check.
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are hidden in every case.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed to any activity that can view the URL with its MIME type; if none
        // exists, IntentHelper.openUrl is tried, and if that also finds no activity a toast is
        // shown.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage334456.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(Custompage334456.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Start-page precedence: a non-empty NAVIGATION_PAGE extra wins, then the saved WebView
        // state, then the default URL resource; a missing extra comes back null, which the check
        // below covers.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            this.webView.loadUrl("file:///android_asset/Custompage334456" + navigationPage);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Custompage334456_webview_content));
        }
        // onDelayedAdLoad repeats this same load into the content ad container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu existed, so the indicator is reapplied
        // here.
        if (this.pageLoading) {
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key: it steps back through WebView history first and only reaches
        // the activity's default handling when there is no history left.
        if (keyCode != 4 || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; it still reports the event as consumed when there
        // is no WebView to reload.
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
        // Pauses the WebView and stops cookie syncing; onResume undoes both in the same order.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked prompt is answered here; other results go to the
        // superclass.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Result 0 means granted. An empty grantResults, which an interrupted request produces,
        // counts as a denial; e.g. {0, -1} gives allGranted false and the origin is refused.
        boolean allGranted = true;
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != 0) {
                    allGranted = false;
                    break;
                }
            }
        } else {
            allGranted = false;
        }
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allGranted, false);
        // Cleared so that a later permission result cannot answer a prompt that has already been
        // settled.
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate, which is used only when no navigation page extra is
        // present.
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

    private final class CustomWebViewClient extends WebViewClient {
        /**
         * Most recent URL this client launched externally or allowed to load; starts empty and is
         * what the about:blank branch of handleUrl replays.
         */
        String lastUrl;

        private CustomWebViewClient() {
            this.lastUrl = "";
        }

        CustomWebViewClient(byte b) {
            this();
        }

        /**
         * lastUrl is updated before the launch, so a failed launch still becomes the replay
         * target; any exception shows the given message unless its id is 0, and returns false, a
         * result the callers ignore.
         */
        private boolean startIntentWithFallback(String action, Uri dataUri, int errorMessageResId) {
            this.lastUrl = dataUri.toString();
            try {
                Custompage334456.this.startActivity(new Intent(action, dataUri));
                return true;
            } catch (Exception e) {
                if (errorMessageResId != 0) {
                    Toast.makeText(Custompage334456.this.getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startIntentWithFallback, but the intent comes from IntentHelper.createIntent for
         * the scheme and the failure message is fixed.
         */
        private boolean openIntentForUri(Uri uri, String schemeName) {
            this.lastUrl = uri.toString();
            try {
                Custompage334456.this.startActivity(IntentHelper.createIntent(uri, schemeName));
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage334456.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the link was dealt with here and the WebView must not load it, false
         * to let the WebView load it; checks run in a fixed order, so app links win over every
         * scheme test below.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            Uri intentUri = null;
            String scheme = uri.getScheme();
            String originalUrl = uri.toString();
            boolean handled = false;
            // App links are consumed even when opening fails; the user then sees a toast naming
            // the link.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334456.this, uri)) {
                    Toast toast = Toast.makeText(Custompage334456.this.getApplicationContext(), Custompage334456.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT);
                    toast.show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // tel links are turned into a dial URI and opened with the DIAL action, so the
                // number is only pre-filled, not called.
                startIntentWithFallback("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            if (!Custompage334456.this.handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (!Custompage334456.this.handleExternalSchemes) {
                // The WebView's own webkit asset URL loads as is and does not replace lastUrl.
                if ("file:///android_asset/webkit/".equals(originalUrl)) {
                    return false;
                }
                if ("about:blank".equalsIgnoreCase(originalUrl)) {
                    // A blank page after a special-scheme link: retry the last link instead
                    Uri lastUri = Uri.parse(this.lastUrl);
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        // Example: lastUrl "mailto:a@b" followed by about:blank sets handled, so
                        // the mail intent is fired again; the recursion ends because the replayed
                        // URI is never about:blank.
                        if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                            handled = true;
                        }
                    }
                    if (handled) {
                        handleUrl(view, lastUri);
                        return true;
                    }
                    // A blank page after an ordinary link reloads that link in the WebView
                    // instead.
                    view.loadUrl(this.lastUrl);
                    return true;
                }
                // Any other link loads in place and becomes the new replay target.
                this.lastUrl = originalUrl;
                return false;
            }
            String link = null;
            try {
                // With external schemes handled, web URIs still load in the WebView; everything
                // else is converted and sent out.
                if (UriUtils.isWebUri(uri)) {
                    this.lastUrl = originalUrl;
                    return false;
                }
                intentUri = IntentFactory.toExternalUri(uri);
                link = intentUri.toString();
                try {
                    // A missing activity is caught here and only toasts, so the link still counts
                    // as handled.
                    IntentHelper.openUrl(view.getContext(), link);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Custompage334456.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = link;
                return true;
            } catch (Exception e2) {
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(Custompage334456.this.getApplicationContext(), Custompage334456.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (intentUri != null) {
                    Toast.makeText(Custompage334456.this.getApplicationContext(), Custompage334456.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = link;
                    return true;
                } else {
                    Toast.makeText(Custompage334456.this.getApplicationContext(), Custompage334456.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = originalUrl;
                return true;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state and collapses the indicator, then flushes cookies so the
            // page's cookies persist.
            Custompage334456.this.pageLoading = false;
            if (Custompage334456.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Custompage334456.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Custompage334456.this.pageLoading = true;
            Custompage334456.this.showLoadingIndicator();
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
            // API 24 and later pass a request object; its URL goes through the same handleUrl
            // routing.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so the WebView loads nothing.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }

    private final class CustomWebChromeClient extends WebChromeClient {
        private CustomWebChromeClient() {
        }

        CustomWebChromeClient(byte b) {
            this();
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated database size, e.g. an estimate of 5 MB allows 10 MB.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!Custompage334456.this.geolocationEnabled) {
                // The third argument false means the answer is not remembered, so the page is
                // asked again next time.
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Custompage334456.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334456.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // Parked before any asynchronous step, because the dialog listeners and
                // onRequestPermissionsResult both read these fields.
                Custompage334456.this.pendingGeoCallback = callback;
                Custompage334456.this.pendingGeoOrigin = origin;
                // The rationale dialog is shown when either permission needs an explanation;
                // otherwise the permissions are requested straight away below.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334456.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334456.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334456.this).setMessage(Custompage334456.this.getString(R.string.location_permission_request));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts the system permission request.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Custompage334456.this.pendingGeoCallback.invoke(Custompage334456.this.pendingGeoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 is the one onRequestPermissionsResult waits
                                    // for before answering the parked prompt.
                                    ActivityCompat.requestPermissions(Custompage334456.this, Custompage334456.LOCATION_PERMISSIONS, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Declining the explanation denies the origin without asking
                                    // the system.
                                    Custompage334456.this.pendingGeoCallback.invoke(Custompage334456.this.pendingGeoOrigin, false, false);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog by back or outside touch also denies the
                            // origin.
                            Custompage334456.this.pendingGeoCallback.invoke(Custompage334456.this.pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                }
                // Without a rationale the system dialog opens directly, and its result returns
                // through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Custompage334456.this, Custompage334456.LOCATION_PERMISSIONS, 1);
            }
        }
    }

}
