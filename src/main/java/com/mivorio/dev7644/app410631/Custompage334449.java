/*
 * Shows one web page in a WebView inside a toolbar activity, and on create chooses between a
 * bundled asset page named by an intent extra, restored WebView state, or a URL from a string
 * resource. PageWebViewClient decides for each navigation whether the WebView loads the URL itself
 * or hands it to another app through intents. It records the last handled URL in lastUrl so that a
 * later about:blank navigation can be replayed. PageChromeClient answers storage quota and
 * geolocation prompts; when location permission is missing it parks the WebView callback in
 * pendingCallback and pendingOrigin, and onRequestPermissionsResult answers and clears them later.
 * Page start and finish flip the loading flag, which drives the refresh item's expanded action
 * view.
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

public class Custompage334449 extends MivorioActivity {

    /**
     * Static, so every instance of this activity shares it; isParentReachable uses it for its
     * theme test.
     */
    private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();

    /**
     * An inner, non-static class, so it reads geolocationEnabled and writes the activity's
     * pendingCallback and pendingOrigin directly.
     */
    private final class PageChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseId, long currentSize, long estimatedSize, long totalSize, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the page's estimate: an estimate of 5,000,000 bytes yields a quota of
            // 10,000,000 bytes.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // In every invoke call here, the third argument false tells WebView not to retain the
            // decision, so each geolocation request from a page comes back through this method.
            if (geolocationEnabled) {
                // Access is allowed at once only when both fine and coarse location are granted;
                // having just one of them still goes down the request path.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334449.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334449.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before asking because the answer arrives later, in the dialog
                    // listeners or in onRequestPermissionsResult. A second prompt that arrives
                    // before the answer replaces the stored pair.
                    pendingCallback = callback;
                    pendingOrigin = origin;
                    // The explanation dialog is shown if the system asks for a rationale for
                    // either permission; otherwise the system request is made at once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334449.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage334449.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // Request code 1 is the code that
                                        // onRequestPermissionsResult matches before it answers the
                                        // pending callback.
                                        ActivityCompat.requestPermissions(Custompage334449.this, locationPermissions, 1);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // Choosing cancel denies the page's request without asking
                                        // the system for anything.
                                        pendingCallback.invoke(pendingOrigin, false, false);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside touch also counts as a
                        // denial.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingCallback.invoke(pendingOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage334449.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage334449.this, locationPermissions, 1);
                    }
                }
            } else {
                // With geolocation switched off for this page, every request is refused.
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class PageWebViewClient extends WebViewClient {

        /**
         * The last URL that was handled, handed off or left to the WebView. It starts empty and is
         * replayed by the about:blank branch of handleUrl.
         */
        String lastUrl = "";

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag is set before the animation so that, if the menu is created later,
            // onCreateOptionsMenu can still start the animation.
            loading = true;
            startRefreshAnimation();
        }

        /**
         * lastUrl is recorded before the launch, so a failed attempt still counts as the last URL.
         * Returns true only when startActivity did not throw; any exception shows a toast instead.
         */
        private boolean openWithIntent(final Uri uri, final String action) {
            boolean ok = false;
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, action);
                startActivity(intent);
                ok = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return ok;
        }
        /**
         * Builds a plain Intent from the action and URI. Passing 0 as the message resource
         * suppresses the failure toast.
         */
        private boolean launchIntent(final String action, final Uri uri, final int message) {
            boolean ok = false;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                ok = true;
            } catch (Exception e) {
                if (message != 0) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
            return ok;
        }


        /**
         * The result follows the shouldOverrideUrlLoading contract: true means the app dealt with
         * the URI and the WebView must not load it, false lets the WebView load it. Branches are
         * tried in order: app links, then the tel, sms, mailto, geo, market and vnd.youtube
         * schemes, then the externalHandling choice.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean ret = false;
            String scheme = uri.getScheme();
            String strUri = uri.toString();
            // Tested before any scheme check, so a URI that UriUtils treats as an app link never
            // reaches the other branches, whatever its scheme.
            if (UriUtils.isAppLink(uri)) {
                boolean ok = IntentHelper.openAppLink(Custompage334449.this, uri);
                if (!ok) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                ret = true;

            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
                // call permission is involved.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                ret = true;

            } else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                // The scheme string itself is passed as the action argument.
                openWithIntent(smsUri, scheme);
                ret = true;

            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                ret = true;

            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                ret = true;

            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                ret = true;

            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                ret = true;

            } else if (!externalHandling) {
                // keep everything else inside the WebView:
                if ("file:///android_asset/webkit/".equals(strUri)) {
                    // This asset URL is left for the WebView to load.
                    ret = false;  // let webview process this
                } else if ("about:blank".equalsIgnoreCase(strUri)) {
                    // Replays the previous target instead of showing a blank page. For example,
                    // after "tel:555" was dialed, lastUrl is "tel:555", so the dialer opens again;
                    // a web lastUrl is simply reloaded.
                    Uri lastLoadedUri = Uri.parse(lastUrl);
                    boolean needLoadUri = false;
                    if (lastLoadedUri != null) {
                        String lastUrlScheme = lastLoadedUri.getScheme();
                        needLoadUri = "mivorio".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme)
                                || "geo".equals(lastUrlScheme) || "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme)
                                || "sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme);
                    }
                    if (needLoadUri) {
                        // lastLoadedUri has one of the listed schemes, so its string is never
                        // about:blank and the nested call cannot come back into this branch.
                        handleUrl(view, lastLoadedUri);
                        ret = true;
                    } else {
                        view.loadUrl(lastUrl);
                        ret = true;
                    }
                } else {
                    lastUrl = strUri;
                    ret = false; // let webview load it
                }
            } else {
                // try anything external using intents:
                String processedUrl = null;
                // In this branch, web URIs stay in the WebView and every other URI is converted by
                // IntentFactory.toExternalUri and opened through IntentHelper.openUrl.
                Uri processedUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        // let webview load it
                        lastUrl = strUri;
                        ret = false;

                    } else {
                        // processedUri is assigned before the launch so that the catch block below
                        // can tell whether conversion had already succeeded.
                        processedUri = IntentFactory.toExternalUri(uri);
                        processedUrl = processedUri.toString();
                        try {
                            // A missing target app only produces a toast; the navigation is still
                            // reported as handled.
                            IntentHelper.openUrl(view.getContext(), processedUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = processedUrl;
                        ret = true;
                    }

                } catch (Exception e) {
                    // Any other failure still returns true, so the WebView never loads a URI that
                    // could not be handled. The toast shows the form being processed: the web URI,
                    // the converted URI, or the original URI if conversion itself threw.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = strUri;
                    } else if (processedUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(processedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = processedUrl;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = strUri;
                    }
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * On API 24 and above WebView calls this overload; it feeds the request URI into the same
         * handleUrl as the string overload.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL cancels the navigation and is stored as lastUrl.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Defers to the default, which returns null and so lets the WebView fetch every
            // resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // refreshItem is null until the options menu is created, so the collapse is skipped
            // before then.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies to persistent storage after each finished page.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check.
     */
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means the theme has not yet been resolved for this instance.
     */
    int cachedThemeId = -1;

    /**
     * Calls a public no-argument WebView method by name through reflection. The call does nothing
     * if webView is null, and it silently ignores a missing method or an exception thrown inside
     * the call.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignore) {
            }
        }
    }

    protected final void startRefreshAnimation() {
        // The expanded action view of the refresh item serves as the busy indicator. It can only
        // be shown once the menu exists.
        if (refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334449_activity_title);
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
        // The parent counts as reachable only when the helper reports the "material" theme.
        return helper.matchesTheme(this, "material");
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

        if (cachedThemeId == -1) {
            // Resolved at most once per instance, guarded by the -1 marker.
            cachedThemeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334449_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished, which all come after onCreate.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are installed before any loadUrl call below, so the first navigation
        // already passes through them.
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode and third-party cookie settings exist only from API 21, hence the
            // version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		/* Enable plug-ins in the WebView */
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // ECLAIR_MR1 is API 7, so this runs on API 8 and above, where setPluginState exists.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Set zoom control and ensure scaling of the content to screen size:
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        // Overview mode and wide viewport also follow zoomEnabled, so a zoomable page first opens
        // fitted to the screen width.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Each download is first offered as ACTION_VIEW with its URL and MIME type. If no app
        // accepts it, the URL alone goes to IntentHelper.openUrl, and if that also finds no app, a
        // toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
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


        final Intent intent = getIntent();
        String webViewPage = "";
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the check below treats
            // the same as empty.
            webViewPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        if ((webViewPage == null) || (webViewPage.equals(""))) {
            if (savedInstanceState != null) {
                // Saved history is restored only when no page extra was given; with an extra, the
                // page is loaded afresh after recreation.
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334449_webview_content));
            }
        } else {
            String urlBase = "file:///android_asset/Custompage334449";
            webView.loadUrl(urlBase + webViewPage);
        }

        // onDelayedAdLoad repeats this call for the same layout.
        AdLoader.loadAd(Custompage334449.this,
                          (LinearLayout) findViewById(R.id.contentAdLayout),
                          AdConfig.Placement.CONTENT);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// If onPageStarted already ran before the menu existed, the animation it could not show is
		// started here.
		refreshItem = menu.findItem(R.id.refresh);
        if (loading)
            startRefreshAnimation();
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(Custompage334449.this,
                          (LinearLayout) findViewById(R.id.contentAdLayout),
                          AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. Only when there is nothing to go back to does
        // the key reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
            // The refresh item is consumed even when there is no WebView to reload.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing until onResume starts it again.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a stored callback and origin is answered here; everything else goes to
        // the superclass.
        if ((requestCode != 1) || (pendingCallback == null) || (pendingOrigin == null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Every result must be granted. For example, [GRANTED, DENIED] gives false, and an
            // empty array, as from an interrupted request, also counts as a denial.
            boolean granted = true;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }
            // The pending pair is cleared after answering, so a later code-1 result with nothing
            // pending goes to the superclass.
            pendingCallback.invoke(pendingOrigin, granted, false);
            pendingCallback = null;
            pendingOrigin = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView and cookie syncing that onPause stopped.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's back/forward history in the bundle, which onCreate reads back with
		// restoreState.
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
        // onCreate looks up R.id.webView1 and R.id.contentAdLayout in this layout.
        setContentView(R.layout.webview_main);
    }

    /**
     * True from onPageStarted until onPageFinished.
     */
    private boolean loading = false;

    /**
     * Read in onCreate and in the geolocation prompt; when false, every location request is
     * refused.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * When true, every non-web URI that does not match an earlier branch of handleUrl is sent to
     * other apps instead of loading in the WebView.
     */
    private boolean externalHandling = true;
    /**
     * Holds the same two permissions that the geolocation prompt checks, and is requested under
     * code 1.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set only while a location permission answer is outstanding, together with pendingOrigin.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;
}
