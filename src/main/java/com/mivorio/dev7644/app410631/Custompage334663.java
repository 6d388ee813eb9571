/*
 * Shows one web page in a WebView and routes the links tapped inside it. onCreate configures the
 * WebView and picks the first page in this order: an asset path from the intent extra, then saved
 * state, then a URL from a string resource. PageWebViewClient loads web links in place and hands
 * tel, sms, mailto, geo, market, app and other links to other apps through intents, keeping
 * lastUrl so a later about:blank can retry or reload the previous link. PageWebChromeClient
 * answers geolocation prompts, parking the callback and origin in fields until the runtime
 * permission result arrives. pageLoading and refreshItem are shared between the page callbacks and
 * menu creation, so the refresh indicator shows whichever of the two happens first.
 */
package com.mivorio.dev7644.app410631;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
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

public class Custompage334663 extends MivorioActivity {
    /**
     * The two location permissions are requested together under request code 1, and the result
     * handler treats them as granted only when both come back granted.
     */
    private static String[] locationPermissions = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    
    /**
     * Shared by every instance; only isParentReachable uses it, to test the current theme against
     * "material".
     */
    private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
    
    WebView webView;
    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int activityIndex = -1;
    /**
     * Set when the options menu is inflated and null before that, so every use checks it first.
     */
    MenuItem refreshItem;
    private int lastState = -1;
    /**
     * When true, sms links and other non-special schemes go through the external-URI branch of
     * handleUrl; when false, sms links are launched directly and the about:blank recovery branch
     * applies.
     */
    private boolean handleIntentsInternally = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
     * menu built in the middle of a load still starts the refresh animation.
     */
    private boolean pageLoading = false;
    /**
     * Gates both WebView geolocation support in onCreate and the permission flow in the chrome
     * client; while it is false, every geolocation prompt is refused.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings at once in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Hold the WebView's geolocation request while a rationale dialog or a runtime permission
     * request is pending; onRequestPermissionsResult answers the callback and clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (this.activityIndex == -1) {
            this.activityIndex = ThemeResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Custompage334663_activity_title);
        
        // The CookieSyncManager instance has to exist before onPause, onResume and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);
        
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new PageWebChromeClient());
        
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        
        // Mixed-content mode and third-party cookie settings only exist from Lollipop (API 21)
        // onward, so they are guarded.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }

        if (VERSION.SDK_INT > VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
      
        // With zoomEnabled true, pinch zoom works but the on-screen zoom buttons stay hidden, and
        // pages are laid out on a wide viewport and then scaled to fit the screen.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        
        // Downloads are handed off, not saved: first a VIEW intent carrying the reported MIME
        // type, then IntentHelper.openUrl with the bare URL, and a toast only when neither finds
        // an activity.
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage334663.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(Custompage334663.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        // getStringExtra returns null when the extra is absent, and both null and empty fall
        // through to the saved-state or default branch.
        String startUrl = "";
        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            startUrl = activityIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        
        String url;

        if (startUrl == null || startUrl.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                url = getString(R.string.Custompage334663_webview_content);
                this.webView.loadUrl(url);
            }
        } else {
            url = "file:///android_asset/Custompage334663" + startUrl;
            this.webView.loadUrl(url);
        }
        
        // The content ad is requested here and again in onDelayedAdLoad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a load started before the menu existed, onPageStarted's animation call did nothing,
        // so it is replayed here from pageLoading.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            startRefreshAnimation();
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Custompage334663_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only under the material theme.
        return helper.matchesTheme(this, "material");
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause and onResume are looked up by name and any failure is swallowed, so if
        // the lookup fails, pausing only stops cookie sync.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        // Cookie sync restarts here, mirroring stopSync in onPause.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        switch (id) {
        // Refresh reloads the current page, and onPageStarted then expands the refresh item as a
        // progress indicator.
        case R.id.refresh:
            if (this.webView != null) {
                this.webView.reload();
            }

            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first and reaches the activity's default handling
        // only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with both pending fields set is handled here; any other result,
        // including one that arrives after the pair was cleared, goes to super.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            // Granted only when there are results and every one of them is granted
            boolean grantedPermission = true;
            // 0 is PackageManager.PERMISSION_GRANTED. Results {0, -1} stop at index 1 with
            // grantedPermission false, and an empty array, as from a cancelled request, also
            // counts as denied.
            if (grantResults.length > 0) {
                int i = 0;
                int length = grantResults.length;
                while (i < length) {
                    if (grantResults[i] == 0) {
                        i++;
                    } else {
                        grantedPermission = false;
                        break;
                    }
                }
            } else {
                grantedPermission = false;
            }
            // The third argument false tells the WebView not to remember the decision, so the
            // origin will prompt again on its next request.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, grantedPermission, false);
            // Cleared so that a later result with code 1 cannot answer a request that is already
            // settled.
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
            return;
        }
        
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // History and the current page go into the same bundle that onCreate later passes to
        // restoreState.
        this.webView.saveState(bundle);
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
    
    private final class PageWebChromeClient extends WebChromeClient {

        private PageWebChromeClient() {}

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a page exceeds its database quota, the new quota becomes twice the
            // estimated size; an estimate of 5 MB yields 10 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
        
        /**
         * The decision runs in this order: flag off means deny; both permissions already held
         * means allow; otherwise park the callback and origin and ask, after a rationale dialog or
         * straight away.
         */
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (Custompage334663.this.geolocationEnabled) {
                // The immediate allow needs both fine and coarse location; missing either one
                // leads into the request path.
                if (!(ContextCompat.checkSelfPermission(Custompage334663.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Custompage334663.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                    // Stored before any dialog or request, so the button handlers and
                    // onRequestPermissionsResult can reach the callback.
                    Custompage334663.this.pendingGeoCallback = callback;
                    Custompage334663.this.pendingGeoOrigin = origin;
                    // The rationale dialog appears only when the system says one should be shown
                    // for either permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334663.this, "android.permission.ACCESS_FINE_LOCATION")
                            || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334663.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        String promptTitle = Custompage334663.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // The negative button refuses the origin without asking the
                                    // system.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Custompage334663.this.pendingGeoCallback.invoke(Custompage334663.this.pendingGeoOrigin, false, false);
                                        break;
                                    // The positive button leads on to the system request handled in
                                    // onRequestPermissionsResult.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334663.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the dialog, by back key or outside tap, denies the
                                // origin just as the negative button does.
                                Custompage334663.this.pendingGeoCallback.invoke(Custompage334663.this.pendingGeoOrigin, false, false);
                            }
                        };
                        
                        AlertDialog instance = new AlertDialog.Builder(Custompage334663.this)
                                .setMessage(promptTitle)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create();
                        instance.show();
                    } else {
                        // When no rationale is needed, the system permission request is made
                        // directly.
                        ActivityCompat.requestPermissions(Custompage334663.this, locationPermissions, 1);
                    }
                    return;
                }
                // The permissions are already held, so the origin is allowed without the WebView
                // remembering it.
                callback.invoke(origin, true, false);
                return;
            }
            // Geolocation is switched off, so the origin is refused.
            callback.invoke(origin, false, false);
        }
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * Holds the last URL handled or launched and starts empty; the about:blank branch of
         * handleUrl uses it to retry or reload.
         */
        String lastUrl = "";

        private PageWebViewClient() {}

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
        
        /**
         * The API 24+ overload passes the request Uri straight to handleUrl; older platforms call
         * the string overload below.
         */
        @TargetApi(VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }
        
        @SuppressWarnings("deprecation")
        public final boolean shouldOverrideUrlLoading(WebView view, String currentUrl) {
            // A null or empty URL is consumed (true keeps the WebView from loading it) and
            // recorded as lastUrl.
            if (currentUrl == null || currentUrl.equals("")) {
                this.lastUrl = currentUrl;
                return true;
            }
            
            return handleUrl(view, Uri.parse(currentUrl));
        }
        
        /**
         * Returns true when the URL is consumed (launched elsewhere, failed with a toast, or
         * retried) and false to let the WebView load it. Checks run in order: app links, tel, sms
         * and smsto, mailto, geo, market, vnd.youtube, then the split on handleIntentsInternally.
         */
        private boolean handleUrl(WebView view, Uri url) {
            boolean isHandledScheme = false;
            String protocol = url.getScheme();
            String originalUrl = url.toString();
            // App links are consumed even when opening fails; the toast shows a display form of
            // the URI.
            if (UriUtils.isAppLink(url)) {
                if (!IntentHelper.openAppLink(Custompage334663.this, url)) {
                    Toast.makeText(Custompage334663.this.getApplicationContext(), Custompage334663.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(url)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = url.toString();
                return true;
            }

            if ("tel".equals(protocol)) {
                String phone = UriUtils.getPhoneNumber(url);
                // ACTION_DIAL opens the dialer with the number that UriUtils extracted, so the
                // user still has to place the call.
                launchActionWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(phone, 5432), R.string.dialer_not_available);
                return true;
            }
            
            // When handleIntentsInternally is true, sms links skip this test and reach the
            // internal branch below.
            if (!Custompage334663.this.handleIntentsInternally && ("sms".equals(protocol) || "smsto".equals(protocol))) {
                launchUri(IntentFactory.prepareUri(url, 5432), protocol);
                return true;
            }
            
            if ("mailto".equals(protocol)) {
                // This and the next three schemes use VIEW through launchActionWithFallback with
                // their own failure message; its result is ignored and the link is consumed either
                // way.
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            }
            
            if ("geo".equals(protocol)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            
            if ("market".equals(protocol)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            
            if ("vnd.youtube".equals(protocol)) {
                launchActionWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            if (Custompage334663.this.handleIntentsInternally) {
                Uri newUri = null;
                String newUrl = null;

                try {
                    // Web URIs are left to the WebView; any other URI is converted by
                    // IntentFactory.toExternalUri and opened outside.
                    if (UriUtils.isWebUri(url)) {
                        this.lastUrl = originalUrl;
                        return false;
                    }

                    newUri = IntentFactory.toExternalUri(url);
                    newUrl = newUri.toString();
                    
                    try {
                        // A missing activity is caught right here, so only failures from the
                        // conversion or other errors reach the outer catch.
                        IntentHelper.openUrl(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Custompage334663.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    
                    this.lastUrl = newUrl;
                    return true;  
                } catch (Exception e) {
                    // The catch picks the string for the toast: the original if it is a web URI,
                    // else the converted URI if conversion succeeded, else the original. Every
                    // case consumes the load.
                    if (UriUtils.isWebUri(url)) {
                        Toast.makeText(Custompage334663.this.getApplicationContext(), Custompage334663.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(url))}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = originalUrl;
                        return true;
                    }
                    
                    if (newUri != null) {
                        Toast.makeText(Custompage334663.this.getApplicationContext(), Custompage334663.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(newUri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = newUrl;
                        return true;
                    }
                    
                    Toast.makeText(Custompage334663.this.getApplicationContext(), Custompage334663.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(url)}), Toast.LENGTH_SHORT).show();
                    this.lastUrl = originalUrl;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(originalUrl)) {
                return false;
            } else {
                Uri uri;
            
                // A blank page after a special-scheme link: retry that link, otherwise reload the last page
                if ("about:blank".equalsIgnoreCase(originalUrl)) {
                    uri = Uri.parse(this.lastUrl);
                    if (uri != null) {
                        String lastUrlScheme = uri.getScheme();
                        if ("mivorio".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme) || "geo".equals(lastUrlScheme) ||
                            "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme) || "sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme)) {
                            isHandledScheme = true;
                        }
                    }
                    
                    if (isHandledScheme) {
                        this.handleUrl(view, uri);
                        return true;
                    } else {
                        view.loadUrl(this.lastUrl);
                        return true;
                    }
                }
                
                // Any other URL is loaded by the WebView and remembered.
                this.lastUrl = originalUrl;
                return false;
            }
        }
        
        private boolean launchActionWithFallback(String action, Uri uri, int failedMessage) {
            // lastUrl is set before launching, so even a failed launch is remembered for the
            // about:blank retry. Any exception returns false, and the toast is skipped when
            // failedMessage is 0.
            this.lastUrl = uri.toString();
            
            try {
                Intent intent = new Intent(action, uri);
                Custompage334663.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failedMessage != 0) {
                    Toast.makeText(Custompage334663.this.getApplicationContext(), failedMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return false;
            }
        }
        
        private boolean launchUri(Uri uri, String scheme) {
            // sms and smsto links get their intent from IntentHelper.createIntent; lastUrl is set
            // first here too, and a failure shows the generic toast.
            this.lastUrl = uri.toString();
            
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                Custompage334663.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage334663.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        /**
         * Load errors are left to the WebView's own display.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
        
        public final void onLoadResource(WebView view, String url) {}

        /**
         * Clears the loading flag, collapses the refresh action view and flushes cookies to
         * storage.
         */
        public final void onPageFinished(WebView view, String url) {
            Custompage334663.this.pageLoading = false;
            if (Custompage334663.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Custompage334663.this.refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        /**
         * Marks the page as loading and expands the refresh item; if the menu does not exist yet,
         * onCreateOptionsMenu repeats this.
         */
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Custompage334663.this.pageLoading = true;
            Custompage334663.this.startRefreshAnimation();
        }
    }

    protected final void startRefreshAnimation() {
        // Expanding the action view is what shows the refresh animation; the null check covers
        // calls made before the menu is inflated.
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    // Calls a no-argument WebView method by name, ignoring any failure
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // getMethod finds public methods, inherited ones included; the catch covers a
                // missing method and one that throws.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                
            }
        }
    }
}
