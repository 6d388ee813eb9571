/*
 * An in-app browser screen that sets up a WebView (JavaScript, DOM and database storage, zoom,
 * downloads) and loads either a bundled asset page named by an intent extra, the saved WebView
 * state, or a URL from a string resource, then places a content ad. PageChromeClient answers
 * storage-quota and geolocation prompts; a prompt that needs runtime permission is parked in
 * geoCallback and geoOrigin until onRequestPermissionsResult answers it under request code 1.
 * PageWebViewClient drives the pageLoading flag and the refresh action view, and sends clicked
 * links to other apps by scheme, recording lastUrl so a later about:blank load can replay it.
 * CookieSyncManager is created in onCreate before onPause and onResume use getInstance to stop and
 * start syncing.
 */
package com.mivorio.dev7644.app410631;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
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

public class Custompage334384 extends MivorioActivity {
    /**
     * One static checker shared by every instance of this screen; only isParentReachable reads it.
     */
    private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();
    /**
     * -1 means no value has been resolved yet, so onCreate runs the resolver only on that value.
     */
    int configId = -1;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks it for null first.
     */
    MenuItem refreshItem;
    WebView webView;
    private int lastRequestCode = -1;
    /**
     * When true, handleUrl hands links with no earlier scheme match to other apps. When false, the
     * sms/smsto branch and the in-WebView branch with the about:blank replay are used instead.
     */
    private boolean openExternally = true;
    /**
     * Set by PageWebViewClient. onCreateOptionsMenu reads it so that a page which began loading
     * before the menu existed still gets the indicator.
     */
    private boolean pageLoading = false;
    /**
     * While false, onCreate does not enable geolocation in the WebView and PageChromeClient denies
     * every location prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * This one flag sets all five zoom-related settings in onCreate, apart from the on-screen
     * controls, which stay hidden.
     */
    private boolean zoomEnabled = true;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] LOCATION_PERMISSIONS = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The pending geolocation answer: filled when a prompt needs permission, then used and cleared
     * in onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView. A method that
     * is missing, cannot be accessed, or throws is skipped silently, so the lifecycle callbacks
     * never fail here.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException ex) {
                // Eat the exception
            }
            catch (IllegalAccessException ex) {
                // Eat the exception
            }
            catch (InvocationTargetException ex) {
                // Eat the exception
            }
        }
    }

    /**
     * The expanded action view of the refresh item acts as the loading indicator; onPageFinished
     * collapses it.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334384_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the shared checker matches the "material" theme.
        return (Custompage334384.reachabilityChecker.matchesTheme(this, "material"));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (configId == -1) {
            configId = com.mivorio.dev7644.app410631.ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334384_activity_title);

        // Prepare the WebView and activate it
        CookieSyncManager.createInstance(this);

        // The cast assumes the layout set by setContentView contains a WebView with id webView1;
        // every later call in onCreate depends on it.
        webView = (WebView) this.findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, so package "a.b" gives
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // On API 21 and above, mixed content loads in compatibility mode and this WebView accepts
        // third-party cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // SDK_INT > 7 means API 8 or later.
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);    //enable plugins
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is first offered to any app that views the URL with its MIME type. If no
        // activity matches, IntentHelper.openUrl is tried. If that also throws
        // ActivityNotFoundException, a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String uri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(uri), mimeType);
                try {
                    Custompage334384.this.startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException ex) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), uri);
                    }
                    catch (android.content.ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        String passedURL = "";
        String passedPage = "";
        Intent intent = getIntent();
        if(intent != null) {
            passedPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if(passedPage != null && !passedPage.equals("")) {
            passedURL = passedPage;
            String uriString = "file:///android_asset/" + "Custompage334384" + passedURL;
            webView.loadUrl(uriString);
        } else {
            if(savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                passedURL = getString(R.string.Custompage334384_webview_content);
                webView.loadUrl(passedURL);
            }
        }

        // The ad goes into contentAdLayout. onDelayedAdLoad loads into the same layout again.
        AdLoader.loadAd(
            this,
            (LinearLayout) findViewById(R.id.contentAdLayout),
            AdConfig.Placement.CONTENT
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is captured here because the WebView callbacks may fire before the menu exists.
        // If a load is already running, the indicator is expanded straight away.
        refreshItem = menu.findItem(R.id.refresh);

        if(pageLoading == true) {
            showLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load an ad

        AdLoader.loadAd(
            this,
            (LinearLayout) findViewById(R.id.contentAdLayout),
            AdConfig.Placement.CONTENT
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is no page to go back to does the
        // key reach the activity, for example to leave the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.refresh:
                // The item is consumed even when webView is null, so the superclass never sees it.
                if (webView != null) {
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
        // Pauses the WebView through reflection and stops cookie syncing. onResume undoes both in
        // the same order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a parked prompt is answered here. For example, {GRANTED, DENIED} yields
        // false, and an empty array (an interrupted request) also yields false. Clearing both
        // fields afterwards stops a later result from answering the same prompt twice. All other
        // results go to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            // Granted only when every requested permission was granted
            boolean result = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
            // The false third argument means the WebView does not retain the decision, so the next
            // prompt asks again.
            geoCallback.invoke(geoOrigin, result , false);
            geoCallback = null;
            geoOrigin = null;
        }
        else {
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
        // Saves the back/forward list. onCreate restores it only when no NAVIGATION_PAGE extra is
        // present.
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
        // This layout must provide the webView1 and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.webview_main);
    }

    private final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Every quota request is granted at twice the estimated size, whatever totalQuota is.
            // For example, an estimate of 5 MB is granted 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // There are three outcomes. With geolocation off, the prompt is denied. With both
            // permissions already granted, it is allowed without retaining. Otherwise the callback
            // and origin are parked, and either a rationale dialog is shown or permission is
            // requested directly, with the answer arriving in onRequestPermissionsResult.
            if(geolocationEnabled) {
                if(
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334384.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334384.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED
                ) {
                    callback.invoke(origin, true, false);
                }
                else {
                    geoCallback = callback;
                    geoOrigin = origin;
                    // The rationale dialog is shown if either permission calls for one.
                    if (
                        ActivityCompat.shouldShowRequestPermissionRationale(
                                Custompage334384.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        )
                                || ActivityCompat.shouldShowRequestPermissionRationale(
                                Custompage334384.this,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    ) {
                        String messageText = getString(R.string.location_permission_request);
                        // OK starts the permission request. Cancel denies the parked prompt at
                        // once, without a request.
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Custompage334384.this, LOCATION_PERMISSIONS, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }

                        };
                        // Dismissing the dialog without pressing a button also denies the parked
                        // prompt.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage334384.this)
                                .setMessage(messageText)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                    else {
                        ActivityCompat.requestPermissions(Custompage334384.this, LOCATION_PERMISSIONS, 1);
                    }
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL that was loaded, sent out, or consumed. handleUrl and both intent helpers
         * write it, and the about:blank branch reads it back.
         */
        String lastUrl = "";

        private PageWebViewClient() {
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // On finish, the flag is cleared, the refresh indicator is collapsed, and cookies are
            // flushed to storage.
            Custompage334384.this.pageLoading = false;
            if(Custompage334384.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Custompage334384.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is set before the indicator is shown. If the menu does not exist yet,
            // onCreateOptionsMenu shows the indicator later.
            Custompage334384.this.pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        // Added in API level 24.
        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and above pass the request's URI. Older versions use the String overload
            // below, and both reach handleUrl.
            Uri urlUri = request.getUrl();
            return handleUrl(view, urlUri);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and consumed by returning true, so the WebView does
            // not load it.
            if(url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri urlUri = Uri.parse(url);
            return handleUrl(view, urlUri);
        }

        /**
         * lastUrl is recorded before the attempt, so it holds the URI even when no app handles it.
         * Returns true only if startActivity did not throw; any exception shows a toast instead.
         */
        private boolean startIntentForUri(Uri uri, String uriType) {
            boolean result = false;
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, uriType);
                startActivity(intent);
                result = true;
            }
            catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return result;
        }

        /**
         * Returns true when the WebView must not load the URL itself. Checks run in a fixed order:
         * app link, tel, sms/smsto (only when openExternally is false), mailto, geo, market,
         * vnd.youtube, then the external branch or the in-WebView branch. With openExternally
         * true, sms links therefore fall through to the external branch.
         */
        private boolean handleUrl(WebView view, Uri urlUri) {
            boolean result = false;
            String scheme = urlUri.getScheme();
            String url = urlUri.toString();
            // A failed app link only shows a toast; the URL is still consumed and recorded.
            if (UriUtils.isAppLink(urlUri)) {
                boolean success = IntentHelper.openAppLink(Custompage334384.this, urlUri);
                if (!success) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(urlUri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = urlUri.toString();
                result = true;
            }
            else if ("tel".equals(scheme)) {
                // tel links are turned into a dial URI and opened with ACTION_DIAL, so the dialer
                // opens with the number but does not place the call.
                startActivityForIntent(android.content.Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(urlUri), 5432), R.string.dialer_not_available);
                result = true;
            }
            else if (!Custompage334384.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(urlUri, 5432);
                startIntentForUri(smsUri, scheme);
                result = true;
            }
            else if ("mailto".equals(scheme)) {
                startActivityForIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(urlUri, 5418), R.string.no_email_clients_configured);
                result = true;
            }
            else if ("geo".equals(scheme)) {
                startActivityForIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(urlUri, 5418), R.string.no_app_found_to_open_map_location);
                result = true;
            }
            else if ("market".equals(scheme)) {
                startActivityForIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(urlUri, 5432), R.string.no_app_found_to_open_market_link);
                result = true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                startActivityForIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(urlUri, 5383), R.string.no_app_found_to_open_url);
                result = true;
            }

            else if (Custompage334384.this.openExternally) {
                // Hand the link to another app unless it should stay in the WebView
                Uri intentUri = null;
                // Web URIs are recorded and return false, so the WebView loads them. Any other URI
                // is converted by toExternalUri and handed to another app, and the URL is consumed
                // even if no app was found.
                String intentUrl = null;
                try {
                    if(UriUtils.isWebUri(urlUri)) {
                        lastUrl = url;
                    }
                    else {
                        intentUri = IntentFactory.toExternalUri(urlUri);
                        intentUrl = intentUri.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), intentUrl);
                        }
                        catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = intentUrl;
                        result = true;
                    }
                }
                catch (Exception ex) {
                    // The toast names the URI that was being worked on when the exception hit: the
                    // original web URI, the converted URI if conversion succeeded, or else the
                    // original. In every case the URL is consumed.
                    if (UriUtils.isWebUri(urlUri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(urlUri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                    else if (intentUri != null){
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrl;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(urlUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                    result = true;
                }
            }
            else {
                // This exact asset URL returns false, so the WebView loads it itself.
                if("file:///android_asset/webkit/".equals(url)) {
                    result = false;
                }
                else if("about:blank".equalsIgnoreCase(url)) {
                    // Replay the previous link if it was one handled outside the WebView
                    boolean specialUrl = false;
                    // Replays the previous link. If lastUrl was "tel:123", the dialer opens again.
                    // A lastUrl with an unlisted scheme, such as http, is loaded back into the
                    // WebView.
                    Uri lastUri = Uri.parse(lastUrl);
                    if(lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        specialUrl = "mivorio".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme);
                    }
                    if(specialUrl) {
                        handleUrl(view, lastUri);
                    }
                    else {
                        view.loadUrl(lastUrl);
                    }
                    result = true;
                }
                else {
                    // Any other URL is recorded and returns false, so the WebView loads it.
                    lastUrl = url;
                }
            }

            return result;
        }

        /**
         * lastUrl is set to the data URI before starting, so a failed attempt still replaces it. A
         * message id of 0 suppresses the toast. handleUrl ignores the returned flag and reports
         * the URL as handled either way.
         */
        private boolean startActivityForIntent(String action, Uri data, int failedToHandleUri) {
            boolean result = false;
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                result = true;
            }
            catch (Exception ex) {
                if (failedToHandleUri != 0){
                    Toast.makeText(getApplicationContext(), failedToHandleUri, Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }
    }
}
