/*
 * Shows one web page screen inside the app's activity framework. The page is a bundled asset named
 * by an intent extra, a restored WebView state, or a default content URL from resources. Link taps
 * go from the WebView into LinkWebViewClient.handleUrlOverride, which sends dial, message, mail,
 * map, store, video and other non-web links to outside apps by intents, keeps web links in the
 * WebView, and remembers the last URL it saw. Geolocation prompts go through GeoChromeClient,
 * which keeps the WebView callback and origin in activity fields until onRequestPermissionsResult
 * answers them. Page start and finish set pageLoading and expand or collapse the refresh menu
 * item, and lifecycle methods pause and resume the WebView and cookie syncing and save its state.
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
import java.lang.reflect.Method;

public class Custompage334699 extends MivorioActivity {
    /**
     * One static checker shared by every instance; isParentReachable uses it to test whether the
     * "material" theme applies.
     */
    private static MivorioActivity.ThemeChecker parentReachability = new MivorioActivity.ThemeChecker();
    /**
     * The value -1 means the style is not yet resolved, so onCreate resolves it only when the
     * field still holds -1.
     */
    int styleId = -1;
    /**
     * Fine and coarse location are always requested together under request code 1, the code
     * onRequestPermissionsResult looks for.
     */
    private static String[] locationPermissions = new String[] {
       Manifest.permission.ACCESS_FINE_LOCATION,
       Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final class LinkWebViewClient extends WebViewClient {
        /**
         * Each branch of handleUrlOverride updates this field, and an about:blank load reads it
         * back to re-handle or reload the previous link.
         */
        String lastUrl = "";

        /**
         * Builds the intent from the URI and scheme and starts it, returning true on success; any
         * exception shows a toast and returns false. lastUrl is set before the attempt, so a
         * failed launch still counts as the last URL.
         */
        private boolean startIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * The first argument is used as the intent action. A toastMessageId of 0 suppresses the
         * failure toast, and the callers in this class ignore the returned flag.
         */
        private boolean startIntentWithToast(String scheme, Uri data, int toastMessageId) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(scheme, data);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (toastMessageId != 0) {
                    Toast.makeText(getApplicationContext(), toastMessageId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Returns true when the link was dealt with here and the WebView must not load it, false
         * to let the WebView load it. The checks run in order: app links, the fixed schemes, the
         * external-handling branch, then the asset and about:blank cases.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String link = uri.toString();

            // App links are tested before any scheme so they win over the cases below; a failed
            // open only shows a toast and still consumes the link.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334699.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // The DIAL action opens the dialer with the number filled in rather than placing
                // the call.
                startIntentWithToast("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube links all use the VIEW action; each passes
                // its own toast naming the kind of app that was missing.
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // Links other than web ones are opened outside the WebView.
            else if (externalHandling) {
                // Declared outside the try so the catch can tell how far it got: a null fixedUri
                // means the conversion itself failed.
                Uri fixedUri = null;
                String fixedLink = null;
                try {
                    // Web links stay in the WebView and become the last URL.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = link;
                        return false;
                    }

                    fixedUri = IntentFactory.toExternalUri(uri);

                    fixedLink = fixedUri.toString();
                    // A missing app only shows a toast here and still returns true; any other
                    // exception goes to the outer catch.
                    try {
                        IntentHelper.openUrl(view.getContext(), fixedLink);
                    } catch (android.content.ActivityNotFoundException ex1) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fixedLink;
                    return true;
                } catch (Exception ex) {
                    // Each catch path returns true, so the WebView never loads a link that failed
                    // here. When the conversion had succeeded, the converted link becomes lastUrl
                    // instead of the original.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (fixedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fixedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = fixedLink;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = link;
                    return true;
                }
            }

            // The asset webkit page loads normally and leaves lastUrl as it was.
            if ("file:///android_asset/webkit/".equals(link)) {
                return false;
            }
            // On about:blank, hand the last URL back to the scheme handling or load it again.
            else if ("about:blank".equalsIgnoreCase(link)) {
                boolean handleAnyway = false;
                // If the previous link was, say, a mailto link, the about:blank load re-runs the
                // mailto branch instead of being shown; any other previous URL is loaded again.
                Uri u = Uri.parse(lastUrl);
                if (u != null) {
                    String lastScheme = u.getScheme();
                    handleAnyway = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme) ||
                            "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme);
                }
                if (handleAnyway)
                {
                    // The nested result is ignored; this branch always reports the blank load as
                    // handled.
                    handleUrlOverride(view, u);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Any remaining link loads in the WebView and becomes the last URL.
            lastUrl = link;
            return false;
        }

        /**
         * On Android N and later the request form is called; it forwards the request URL to the
         * shared handler.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading and is stored as the last URL.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // pageLoading stays true until onPageFinished, so a menu created mid-load can still
            // show the indicator.
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            // refreshItem is null until the options menu is created, hence the check.
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies set by the finished page to storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int error, String reason, String anUrl) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    WebView webView;

    /**
     * Set in onCreateOptionsMenu; the loading indicator methods do nothing while it is null.
     */
    MenuItem refreshItem;

    private int pendingState = -1;

    /**
     * When true, non-web links not matched by an earlier scheme case open in outside apps and sms
     * links take that same path.
     */
    private boolean externalHandling = true;
    private boolean pageLoading = false;
    /**
     * While false, the WebView geolocation setting stays off and every page location prompt is
     * denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;

    /**
     * Looks up a public no-argument WebView method by name and calls it; lookup, access and
     * invocation failures are ignored, and a null webView makes it a no-op.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expands the refresh item's action view as the loading indicator; collapsing it in
     * onPageFinished ends the loading state.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Holds a pending location request between the page prompt and the permission result; both are
     * cleared once the result is delivered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    private final class GeoChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // With both permissions already granted the origin is allowed at once, and the
                // false retain flag keeps the WebView from remembering the choice.
                if (ContextCompat.checkSelfPermission(Custompage334699.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  &&
                        ContextCompat.checkSelfPermission(Custompage334699.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored first because the user's answer arrives later through the dialog or
                    // onRequestPermissionsResult.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // When the system asks for a rationale, a dialog explains it first: OK
                    // requests the permissions, while Cancel or dismissing the dialog denies the
                    // origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334699.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334699.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String rationale = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334699.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Custompage334699.this)
                            .setMessage(rationale)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                    } else {
                        // Without a rationale the system request is shown directly.
                        ActivityCompat.requestPermissions(Custompage334699.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or with no pending prompt, go to the base class
        // untouched.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean allGranted = true;
        // Every entry must be granted: results of granted and denied give false, and an empty
        // results array also counts as a denial.
        if (grantResults.length > 0) {
            allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        } else {
            allGranted = false;
        }
        // The callback is answered once and then cleared so a later result cannot answer it a
        // second time.
        geoCallback.invoke(geoOrigin, allGranted, false);
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (styleId == -1) {
            styleId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334699_activity_title);

        // Creates the sync manager that onPageFinished, onPause and onResume later fetch with
        // getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeoChromeClient());

        // Only turns the WebView setting on when the activity's flag allows geolocation.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Keeps web databases under the app's own data directory, built from its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/" );
        webView.getSettings().setDomStorageEnabled(true);

        // On Lollipop and later, mixed-content compatibility mode is used and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download first tries a VIEW intent with the URL and MIME type, then falls back to
        // opening the URL, and shows a toast only if both find no app.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            // The extra names an asset page, which takes priority over saved state and the default
            // URL.
            page = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        // Saved WebView state is restored only when no page extra was given; a fresh start with no
        // extra loads the default URL from resources.
        if (page == null || page.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334699_webview_content));
            }
        } else {
            webView.loadUrl("file:///android_asset/Custompage334699" + page);
        }

        // Loads a content ad into the layout area; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this,
                (LinearLayout)findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev7644.app410631.R.string.Custompage334699_activity_title);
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
    public String [] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev7644.app410631.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable()  {
        // The parent is reachable only when the shared checker matches this activity against the
        // "material" theme.
        return Custompage334699.parentReachability.matchesTheme(this, "material");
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page began loading before the menu existed, the indicator is shown right away.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                (LinearLayout)findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the WebView history first and only leaves the screen
        // when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Refresh reloads the current page and reports the item as handled even when webView is
        // null.
        if (itemId == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; onResume does the
        // reverse in the same order.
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the WebView history into the same bundle that onCreate passes to restoreState.
        webView.saveState(savedInstanceState);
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
        // Supplies the layout that holds the webView1 and contentAdLayout views onCreate looks up.
        setContentView(R.layout.webview_main);
    }

}
