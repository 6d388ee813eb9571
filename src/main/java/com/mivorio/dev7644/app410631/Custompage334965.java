/*
 * Shows one page of content in a WebView inside a toolbar activity. It decides which links stay in
 * the WebView and which are handed to other apps, and answers pages' location requests through
 * runtime permissions. onCreate wires two inner clients, the WebView settings and a download
 * handler, then loads an asset page named by an intent extra, a saved WebView state, or a default
 * URL from resources. CustomWebViewClient sends each navigation through handleUrl, remembers it in
 * lastUrl, and drives the refresh menu item through pageLoading and refreshItem.
 * CustomWebChromeClient parks a pending location callback in fields that
 * onRequestPermissionsResult later answers and clears.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class Custompage334965 extends MivorioActivity {
    /**
     * Theme mode, resolved once in onCreate; -1 means it has not been resolved yet.
     */
    int mode = -1;
    /**
     * Both location permissions are requested together under request code 1, and the result counts
     * as granted only if every entry is granted.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
    private int cachedIndex = -1;

    /**
     * While this is true, any non-web link not claimed by an earlier branch of handleUrl goes to
     * the external-intent fallback, so the sms, asset, about:blank and final branches there are
     * not reached.
     */
    private boolean useIntentFallback = true;

    /**
     * True between onPageStarted and onPageFinished, so a menu created in the middle of a load can
     * still start the refresh animation.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the answer to location prompts;
     * while false, every origin is refused.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Hold one location prompt while a permission request or rationale dialog is open. A newer
     * prompt overwrites them, and onRequestPermissionsResult clears them after answering.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private final class CustomWebViewClient extends WebViewClient {

        /**
         * Last URL this client loaded or tried to launch, starting empty; the about:blank branch
         * re-dispatches or reloads it.
         */
        String lastUrl = "";

        /**
         * Records the target before trying, so lastUrl reflects the attempt even when no activity
         * can take it. An errorRes of 0 suppresses the toast; the return value says whether
         * startActivity succeeded.
         */
        private boolean launchIntent(String action, Uri intentLocation, int errorRes) {
            this.lastUrl = intentLocation.toString();
            try {
                Intent intent = new Intent(action, intentLocation);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorRes != 0) {
                    Toast.makeText(getApplicationContext(), errorRes, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, but the intent comes from IntentHelper with the alternate scheme, and
         * a failure always shows the generic no-app toast.
         */
        private boolean launchExternalIntent(Uri locationUri, String alternateScheme) {
            this.lastUrl = locationUri.toString();
            try {
                final Intent intent = IntentHelper.createIntent(locationUri, alternateScheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returning true tells the WebView the navigation was handled here and must not load;
         * false lets the WebView load the URL itself. Branch order matters, because app links and
         * tel are claimed before the scheme-specific and fallback checks.
         */
        private boolean handleUrl(WebView view, Uri url) {
            String urlString = url.toString();
            String scheme = url.getScheme();

            // App links are always consumed, and a failure to open one only shows a toast.
            if (UriUtils.isAppLink(url)) {
                if (!IntentHelper.openAppLink(Custompage334965.this, url)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)) , Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                String phoneNumber = UriUtils.getPhoneNumber(url);
                Uri telUrl = IntentFactory.prepareUri(phoneNumber, 5432);
                this.launchIntent(Intent.ACTION_DIAL, telUrl, R.string.dialer_not_available);
                return true;
            } else if (!useIntentFallback && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.launchExternalIntent(IntentFactory.prepareUri(url, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                url = IntentFactory.prepareUri(url, 5418);
                this.launchIntent(Intent.ACTION_VIEW, url, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                url = IntentFactory.prepareUri(url, 5418);
                this.launchIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                url = IntentFactory.prepareUri(url, 5432);
                this.launchIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                url = IntentFactory.prepareUri(url, 5383);
                this.launchIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_url);
                return true;
            } else if (useIntentFallback) {
                Uri intentUri = null;
                String fallbackUrl = null;

                try {
                    if (UriUtils.isWebUri(url)) {
                        this.lastUrl = urlString;
                        return false;
                    }

                    // Conversion or opening can throw something other than
                    // ActivityNotFoundException; such failures skip straight to the outer catch.
                    intentUri = IntentFactory.toExternalUri(url);
                    fallbackUrl = intentUri.toString();

                    try {
                        Context ctx = view.getContext();
                        IntentHelper.openUrl(ctx, fallbackUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    this.lastUrl = fallbackUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(url)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlString;
                        return true;
                    } else if (intentUri != null){
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = fallbackUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlString;
                        return true;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                url = Uri.parse(this.lastUrl);
                if (url != null) {
                    scheme = url.getScheme();
                    if ("mivorio".equals(scheme)
                            || "tel".equals(scheme)
                            || "mailto".equals(scheme)
                            || "geo".equals(scheme)
                            || "market".equals(scheme)
                            || "vnd.youtube".equals(scheme)
                            || "sms".equals(scheme)
                            || "smsto".equals(scheme)
                            ) {
                        // Recurses once with a non-blank URL, so this cannot loop back into this
                        // branch.
                        handleUrl(view, url);
                        return true;
                    }
                }

                view.loadUrl(this.lastUrl);
                return true;
            } else {
                this.lastUrl = urlString;
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are blocked by returning true, and the value is still stored as
            // lastUrl.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                this.lastUrl = url;
                return true;
            }
        }

        /**
         * From API 24 the WebView calls this request-based overload instead; both funnel into
         * handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri u = request.getUrl();
            return handleUrl(view, u);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            Custompage334965.this.pageLoading = true;
            startRefreshAnimation();
        }

        /**
         * Collapsing the refresh item's action view ends the animation that onPageStarted began.
         */
        public void onPageFinished(WebView view, String url) {
            Custompage334965.this.pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Pushes cookies from memory to storage after each page; this needs
            // CookieSyncManager.createInstance from onCreate to have run.
            CookieSyncManager.getInstance().sync();
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        public void onLoadResource(WebView view, String url) {
        }
    }

    private final class CustomWebChromeClient extends WebChromeClient {

        /**
         * For example, an estimated size of 5 MB gets a 10 MB quota, whatever the current quota
         * is.
         */
        public void onExceededDatabaseQuota(
                String url,
                String databaseIdentifier,
                long currentQuota,
                long estimatedSize,
                long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {

            // Grant twice the estimated database size.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * The third callback argument is false throughout, so a decision is never remembered and
         * each prompt is answered afresh.
         */
        public void onGeolocationPermissionsShowPrompt(final String origin, final android.webkit.GeolocationPermissions.Callback callback) {
            if (Custompage334965.this.geolocationEnabled) {
                // Both permissions must already be held to allow the origin without asking.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334965.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334965.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Saved here so the dialog listeners and onRequestPermissionsResult can answer
                    // this prompt later.
                    Custompage334965.this.pendingGeoCallback = callback;
                    Custompage334965.this.pendingGeoOrigin = origin;
                    // A rationale dialog is shown first when the system says either permission
                    // needs one. Otherwise the request goes straight to the system prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334965.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage334965.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String msg = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334965.this, locationPermissions, 1);
                                        break;

                                    // Declining in the dialog refuses the origin without
                                    // requesting permissions, but it does not clear the pending
                                    // fields.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Custompage334965.this.pendingGeoCallback.invoke(Custompage334965.this.pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog by back or outside touch counts as a refusal, the
                        // same as the negative button.
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Custompage334965.this.pendingGeoCallback.invoke(Custompage334965.this.pendingGeoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Custompage334965.this)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage334965.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Only request code 1 with a pending prompt is handled here; everything else goes to the base
     * activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            boolean allowed = false;
            // An empty result array, such as from an interrupted request, leaves allowed false and
            // the origin is refused. For example, {GRANTED, DENIED} also yields false at index 1.
            if (grantResults.length > 0) {
                allowed = true;
                int permissionResult;
                int[] results = grantResults;
                int count = grantResults.length;

                for (int index = 0; index < count; ++index) {
                    permissionResult = results[index];
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }

            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allowed, false);
            // Clearing both fields stops a later result for code 1 from answering a prompt that is
            // already settled.
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Custompage334965_activity_title);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    // Calls a no-argument WebView method by reflection, ignoring any failure.
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // getMethod finds only public methods, inherited ones included; a missing name or
                // a throwing call is silently skipped and the WebView is left as it was.
                Method m = WebView.class.getMethod(methodName);
                m.invoke(this.webView);
            } catch (NoSuchMethodException ex) {
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

    /**
     * Set in onCreateOptionsMenu, and null until the menu exists, so the animation helpers check
     * it first.
     */
    MenuItem refreshItem;

    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A load may start before the menu is built, so the animation is started here to match
        // pageLoading.
        if (this.pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.refresh:
                // The refresh item stays consumed even when there is no WebView to reload.
                if (webView != null) {
                    webView.reload();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected boolean isParentReachable() {
        return helper.matchesTheme(this, "material");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check keeps a value already set on this instance from being resolved again.
        if (this.mode == -1) {
            this.mode = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334965_activity_title);
        // Must precede any CookieSyncManager.getInstance call in the page callbacks and in onPause
        // or onResume, which rely on the instance existing.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new CustomWebChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new CustomWebViewClient());
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Resolves to the app's own databases directory, for example
        // "/data/data/com.example.app/databases/" for package com.example.app.
        webSettings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webSettings.setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // All zoom and viewport settings follow zoomEnabled together; display controls are off, so
        // pinch zoom works without on-screen buttons.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is offered to any app that views its URL and MIME type. If none matches, it
        // falls back to opening the URL in general, and only then shows a toast.
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(Custompage334965.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String navigationPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        if(navigationPage != null && !navigationPage.equals("")
                && hasNoParentSegments(Uri.parse("file:///android_asset/Custompage334965" + navigationPage))) {
            String url = "file:///android_asset/Custompage334965" + navigationPage;
            this.webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        }else {
            // With no extra and no saved state, the start URL comes from a string resource.
            this.webView.loadUrl(this.getString(R.string.Custompage334965_webview_content));
        }

        // The content ad is requested once here and again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    // Returns true if the decoded path of the given URI has no ".." segment.
    private static boolean hasNoParentSegments(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        // Splits on both forward and back slashes. For example "/Custompage334965/a/../b" yields
        // "", "Custompage334965", "a", "..", "b" and is rejected.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history and only leaves the activity when
        // there is none; this relies on onCreate having set webView.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the same bundle that onCreate may later pass to
        // restoreState.
        this.webView.saveState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused and is restarted in onResume, matching the WebView
        // pause and resume calls above it.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    WebView webView;
}
