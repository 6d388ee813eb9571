/*
 * Shows one configured page in a WebView and decides, link by link, whether the view loads it or
 * an outside app opens it through an intent. onCreate sets up the view, then picks the start page
 * from an intent extra, saved state or a string resource, and loads an ad. UrlWebViewClient routes
 * each URL and keeps the last one in currentUrl, so an about:blank page can retry it.
 * ChromeWebClient and onRequestPermissionsResult share pendingGeoCallback and pendingGeoOrigin to
 * answer a page's location prompt once the runtime permission flow ends. Lifecycle hooks pause and
 * resume the WebView and cookie syncing, and the refresh menu item shows progress from page start
 * to page finish.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage334963 extends MivorioActivity {

    /**
     * -1 means the colour is not yet resolved; onCreate replaces it with
     * ThemeResolver.resolve(this) only while it is still -1.
     */
    int customWindowColor = -1;

    /**
     * Answers two kinds of page request: storage quota growth and location prompts.
     */
    private final class ChromeWebClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Every quota overflow grants twice the size the page estimates it needs. For example,
            // an estimate of 5 MB sets the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // geolocationEnabled starts false and nothing shown here sets it, so in that state
            // each prompt is denied at once. The third argument, false, tells WebView not to
            // remember the answer, so the page is asked again on its next request.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Location is allowed without asking only when both the fine and the coarse permission
            // are already held.
            if (
                    ContextCompat.checkSelfPermission(Custompage334963.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(Custompage334963.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // We already have those permissions
                callback.invoke(origin, true, false);
            } else {
                // Stored so the dialog handlers and onRequestPermissionsResult can answer the page
                // later. A second prompt that arrives before the first is answered overwrites both
                // fields.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // If neither permission calls for a rationale, the system request goes out
                // directly. Otherwise an explanation dialog comes first. Request code 1 must match
                // the case in onRequestPermissionsResult.
                if (
                        !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334963.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334963.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Custompage334963.this, LOCATION_PERMISSIONS, 1);
                } else {
                    String messageStr = getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int button) {
                            // Cancel denies the page at once. OK starts the system request, whose
                            // answer reaches the page through onRequestPermissionsResult.
                            switch (button) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;

                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334963.this, LOCATION_PERMISSIONS, 1);
                                    break;

                                default: /* Do nothing */
                            }
                        }
                    };

                    AlertDialog.Builder ab = new AlertDialog.Builder(Custompage334963.this)
                            .setMessage(messageStr)
                            .setPositiveButton(android.R.string.ok, dialogListener)
                            .setNegativeButton(android.R.string.cancel, dialogListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Dismissing the dialog with back or an outside touch also
                                    // denies, so the page always gets an answer.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                }
                            });

                    AlertDialog alertDlg = ab.create();
                    alertDlg.show();
                }
            }
        }
    }

    /**
     * Both permissions are requested together, and onRequestPermissionsResult allows location only
     * if every one of them is granted.
     */
    private static String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Stays null until a location prompt has to wait for the user. onRequestPermissionsResult
     * resets both fields after it answers.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    WebView webView;

    private final class UrlWebViewClient extends WebViewClient {
        /**
         * Last URL this client handled or passed on. The about:blank branch of handleUrl reads it
         * to retry or reload. It starts empty.
         */
        String currentUrl = "";

        /**
         * Records the URL, then starts an intent with the given action and the URL as data. Any
         * exception shows the given message, unless its id is 0, and returns false. handleUrl
         * returns true either way.
         */
        private boolean launchActivityForUrl(String intentAction, Uri url, int messageResourceForUnsupportedActivity) {
            currentUrl = url.toString();

            try {
                Intent launchIntent = new Intent(intentAction, url);
                startActivity(launchIntent);
                return true;
            } catch (Exception e) {
                if (messageResourceForUnsupportedActivity != 0) {
                    Toast.makeText(getApplicationContext(), messageResourceForUnsupportedActivity, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Builds the intent through IntentHelper.createIntent from the URI and its scheme. Any
         * failure shows the same "no app found" message.
         */
        private boolean launchUriIntent(Uri url, String scheme) {
            currentUrl = url.toString();

            try {
                Intent i = IntentHelper.createIntent(url, scheme);
                startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL was handled here and the WebView must not load it, and false
         * when the WebView should load it. Checks run in order: app links, tel, sms/smsto (only
         * when internalLinks is false), mailto, geo, market, vnd.youtube, then the internalLinks
         * branch.
         */
        private boolean handleUrl(final WebView webView, final Uri uri) {
            String scheme = uri.getScheme();
            final String uriAsString = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334963.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                currentUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. The URI is first converted by UriUtils.toDialUri.
                launchActivityForUrl(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!internalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchActivityForUrl(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchActivityForUrl(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchActivityForUrl(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchActivityForUrl(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (internalLinks) {
                Uri internalUri = null;
                String internalUrl = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        currentUrl = uriAsString;
                        return false;
                    }

                    internalUri = IntentFactory.toExternalUri(uri);
                    internalUrl = internalUri.toString();

                    try {
                        IntentHelper.openUrl(webView.getContext(), internalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    currentUrl = internalUrl;
                    return true;
                } catch (Exception e) {
                    // The message depends on how far handling got. Once conversion has succeeded,
                    // the converted URL is recorded as current. Every failure path returns true.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (internalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(internalUri)), Toast.LENGTH_SHORT).show();
                        currentUrl = internalUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    currentUrl = uriAsString;
                    return true;
                }
            } else {
                // For an "about:blank" page, try processing the last requested URI now
                if ("file:///android_asset/webkit/".equals(uriAsString)) {
                    // This asset directory URL is left for the WebView to load as is.
                    return false;
                } else if ("about:blank".equalsIgnoreCase(uriAsString)) {
                    // An about:blank load retries the last recorded URL. Example: if currentUrl is
                    // a tel: URI, handleUrl runs again and opens the dialer. If currentUrl is
                    // still empty, its scheme is null, so the WebView is asked to load the empty
                    // string.
                    Uri processedUri = Uri.parse(currentUrl);
                    String redirectUriScheme = processedUri.getScheme();
                    boolean isRedirectUri = (
                            ("mivorio".equals(redirectUriScheme)) ||
                                    ("tel".equals(redirectUriScheme)) ||
                                    ("mailto".equals(redirectUriScheme)) ||
                                    ("geo".equals(redirectUriScheme)) ||
                                    ("market".equals(redirectUriScheme)) ||
                                    ("vnd.youtube".equals(redirectUriScheme)) ||
                                    ("sms".equals(redirectUriScheme)) ||
                                    ("smsto".equals(redirectUriScheme))
                    );

                    if (isRedirectUri) {
                        // This recursion ends, because processedUri has one of the special schemes
                        // and is handled before the about:blank check.
                        handleUrl(webView, processedUri);
                        return true;
                    } else {
                        webView.loadUrl(currentUrl);
                        return true;
                    }
                }
            }

            // All remaining URLs are recorded and loaded by the WebView itself.
            currentUrl = uriAsString;
            return false;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clearing pageLoading keeps a later onCreateOptionsMenu from showing progress again.
            // Syncing writes the page's cookies to storage right away.
            pageLoading = false;
            if (refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set before the menu exists too, so onCreateOptionsMenu can show progress for a load
            // that is already running.
            pageLoading = true;
            showRefreshProgress();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and reported as handled, so nothing is loaded.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }

            currentUrl = url;
            return true;
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView. A missing
     * method, an access failure, or an exception thrown inside the method (wrapped in
     * InvocationTargetException) is ignored. It does nothing while webView is null.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // No such method
            } catch (IllegalAccessException e) {
                // Method not accessible
            } catch (InvocationTargetException e) {
                // Wrapped exception
            }
        }
    }

    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshMenuItem;

    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    /**
     * onCreate applies this one flag to all of the zoom and wide-viewport settings.
     */
    private boolean zoomEnabled = true;

    /**
     * Expanding the action view shows the loading state, and onPageFinished collapses it.
     */
    protected final void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    private int savedState = -1;
    /**
     * Chooses which branches handleUrl takes for sms and for non-special schemes.
     */
    private boolean internalLinks = true;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334963_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string array resource and are not fixed in
        // code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    private static ThemeChecker reachabilityChecker = new ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only when ThemeChecker reports that this activity matches
        // the "material" theme.
        return reachabilityChecker.matchesTheme(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (customWindowColor == -1) {
            customWindowColor = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334963_activity_title);

        // Must run before the CookieSyncManager.getInstance() calls in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);

        // Both clients are attached before any loadUrl or restoreState below, so the first
        // navigation is already routed through handleUrl.
        webView.setWebChromeClient(new ChromeWebClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are kept in the app's own databases directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, pages may load mixed http content in compatibility mode and may set
            // third-party cookies.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons stay hidden while pinch zoom follows zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download is offered to any app that views this URL and MIME type. If none
                // exists, IntentHelper.openUrl is tried, and only when that also fails is a
                // message shown.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Open the URL directly
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String navigationPage = "";

        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            // If the intent contains a non-empty extra value, use it instead of the page configured in navigation pages
            navigationPage = callingIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")
                && !hasParentSegment(Uri.parse("file:///android_asset/Custompage334963" + navigationPage))) {
            String newUrl = "file:///android_asset/Custompage334963" + navigationPage;
            webView.loadUrl(newUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage334963_webview_content));
        }

        // Load any ads
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Also reloaded in onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Splits each decoded path segment on backslashes, strips tabs, newlines and carriage returns,
     * trims, and compares each piece with "..". Example: a segment "a\..\b" gives the pieces "a",
     * "..", "b", so the method returns true.
     */
    private static boolean hasParentSegment(Uri uri) {
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("\\\\")) {
                if ("..".equals(part.replaceAll("[\\t\\n\\r]", "").trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);

        // A load may start before the menu exists. This catches that case, because onPageStarted
        // could not expand a null item.
        if (pageLoading) {
            showRefreshProgress();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history, and only when no history remains does
        // the activity handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.refresh:
                if (webView != null) {
                    // Reload fires onPageStarted again, so the progress state returns.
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
        // Pauses the WebView through the reflective call and stops cookie syncing until onResume
        // restarts it.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 is the location request. Without a waiting prompt, the result
                // goes to the superclass.
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean allow = false;

                    // Location is allowed only if every result is granted. An empty result array,
                    // which happens when the request is interrupted, denies it. Example: {GRANTED,
                    // DENIED} gives false.
                    if (grantResults.length > 0) {
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                // Disallow location entirely
                                allow = false;
                                break;
                            } else {
                                allow = true;
                            }
                        }
                    }

                    pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
                    // Cleared so a later result with the same code goes to the superclass and does
                    // not answer a stale callback.
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes and cookie syncing restarts.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the WebView's history into the bundle. onCreate restores it only when no
        // navigation page extra is present.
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
}
