/*
 * Shows one web page in a WebView inside a toolbar activity, with a content ad below it. onCreate
 * configures the WebView and picks the start page from an intent extra, from saved state, or from
 * a string resource. Two inner clients do the work: ChromeEventClient answers database-quota and
 * geolocation prompts, and UrlHandlerClient tracks page loads to expand or collapse the refresh
 * menu item and routes non-web links to other apps through intents. The lifecycle callbacks pause
 * and resume the WebView and cookie sync and save its history. A geolocation prompt that needs a
 * runtime permission keeps its callback and origin in fields until onRequestPermissionsResult,
 * with request code 1, answers it.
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

public class Custompage334949 extends MivorioActivity {

    /**
     * Both location permissions are requested together under request code 1, and a prompt is
     * granted without asking only when both are already held.
     */
    private static String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * -1 means not yet resolved; onCreate fills it once through ThemeResolver, so a value already
     * set is never recomputed.
     */
    int themeColor = -1;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Shared by every instance; only isParentReachable uses it, to test whether the current theme
     * matches "material".
     */
    private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
    private int initialValue = -1;
    private boolean handleUnknownSchemes = true;
    /**
     * onPageStarted sets this and onPageFinished clears it; onCreateOptionsMenu reads it so a menu
     * built in the middle of a load still shows the refresh item expanded.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling; while it is
     * false, every prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Together with geoOrigin, this holds a pending geolocation prompt while a permission request
     * or rationale dialog is open; onRequestPermissionsResult answers it and clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it.
     * Lookup, access and invocation failures are all swallowed, so an absent method is a silent
     * no-op, and nothing happens before webView is assigned.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e1) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view is the loading indicator; this is a no-op until
     * onCreateOptionsMenu has stored the item.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334949_activity_title);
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
        // Up navigation to a parent is offered only when the theme check reports "material".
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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (themeColor == -1) {
            themeColor = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334949_activity_title);
        // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeEventClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlHandlerClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, for example "/data/data/" + package +
        // "/databases/".
        webView.getSettings().setDatabasePath((new StringBuilder("/data/data/")).append(getPackageName()).append("/databases/").toString());
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21. Mode 2 is the
        // compatibility mixed-content mode, and third-party cookies are accepted for this WebView
        // only.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives all five zoom and viewport settings together; the on-screen zoom
        // buttons stay hidden, while pinch zoom follows the flag.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are handed off in three steps: first an ACTION_VIEW intent with the server's
        // MIME type; if no activity matches, IntentHelper.openUrl with the bare URL; and if that
        // also finds nothing, a toast.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage334949.this.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String startPageFromIntent = "";
        Intent intent = getIntent();
        if (intent != null) {
            startPageFromIntent = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        // getStringExtra returns null when the extra is absent, so both null and empty fall
        // through to restore-or-default.
        if (startPageFromIntent == null || startPageFromIntent.equals("")) {
            if (bundle != null) {
                webView.restoreState(bundle);
            } else {
                webView.loadUrl(getString(R.string.Custompage334949_webview_content));
            }
        } else {
            String assetPath = new StringBuilder("file:///android_asset/Custompage334949").append(startPageFromIntent).toString();
            webView.loadUrl(assetPath);
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed could not expand the item then, so it is
        // expanded here.
        if (pageLoading) {
            updateRefreshItem();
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
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // Key code 4 is KEYCODE_BACK. Back first walks the WebView's own history, and the
        // activity's back handling runs only when there is no earlier page.
        if (keyCode == 4 && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case R.id.refresh: {
                if (webView != null) {
                    // The press counts as handled and returns true even when there is no WebView
                    // to reload.
                    webView.reload();
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(menuitem);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the reflective onResume call in onResume, so the WebView pauses and resumes
        // with the activity.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result for a pending geolocation prompt is consumed here; other request codes, or
        // a result with nothing pending, go to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean granted = false;
            // Access counts as granted only if at least one result arrived and every result is
            // PERMISSION_GRANTED. An empty array, as from an interrupted request, counts as
            // denied, and [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            // The third argument, false, tells the WebView not to retain the decision. Clearing
            // the fields afterwards stops a later result from reusing this callback.
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The WebView's back/forward list goes into the same bundle, which onCreate passes to
        // restoreState when no start page extra is present.
        webView.saveState(bundle);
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

    private final class ChromeEventClient extends WebChromeClient {

        private ChromeEventClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long quota, final long estimatedDatabaseSize, final long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimated database size, so an estimate of 5 MB yields 10
            // MB; the current and total quotas are not consulted.
            quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // When both permissions are already held, the origin is granted immediately and
                // nothing is stored.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334949.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334949.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                // Stored so that onRequestPermissionsResult or the dialog listeners can answer
                // this prompt later.
                geoCallback = callback;
                geoOrigin = origin;

                // When neither permission needs a rationale, the system request is made directly;
                // otherwise an explanation dialog comes first and its OK button makes the request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334949.this, android.Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334949.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Custompage334949.this, permissions, 1);
                } else {
                    String message = getString(R.string.location_permission_request);
                    final DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // One listener serves both buttons. The negative (cancel) button denies
                            // access. The positive (OK) button requests the permissions.
                            switch (i) {
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    geoCallback.invoke(geoOrigin, false, false);
                                    return;
                                }
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Custompage334949.this, permissions, 1);
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                    };
                    // Dismissing the dialog with back or a tap outside denies access, the same as
                    // Cancel.
                    DialogInterface.OnCancelListener dialogOnClickListener2 = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Custompage334949.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, dialogOnClickListener)
                            .setNegativeButton(android.R.string.cancel, dialogOnClickListener)
                            .setOnCancelListener(dialogOnClickListener2)
                            .create()
                            .show();
                }

            } else {
                // With the feature off, the origin is denied without any prompt and the choice is
                // not retained.
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class UrlHandlerClient extends WebViewClient {
        /**
         * Holds the last URL that was loaded or handed to another app; it starts as an empty
         * string.
         */
        String lastUrl;

        private UrlHandlerClient() {
            lastUrl = "";
        }

        @Override
        public final void onLoadResource(WebView webview, String url) {
        }

        @Override
        public final void onPageFinished(WebView webview, String url) {
            // Clearing the flag, collapsing the refresh item and flushing cookies to storage all
            // happen together at the end of each page load.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
            // Marks a load in progress and expands the refresh item if the menu already exists.
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
            return super.shouldInterceptRequest(webview, url);
        }

        /**
         * From API 24 the WebView calls this overload, which passes the request's Uri to
         * handleUrl; older versions use the String overload below.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webview, String originalUrl) {
            // A null or empty URL is recorded and swallowed, because returning true cancels the
            // load.
            if (originalUrl == null || originalUrl.equals("")) {
                lastUrl = originalUrl;
                return true;
            } else {
                return handleUrl(webview, Uri.parse(originalUrl));
            }
        }

        /**
         * Builds the intent through IntentHelper.createIntent for the given scheme. Any exception,
         * not only a missing activity, shows a toast, and the method returns whether the launch
         * succeeded.
         */
        private boolean openUri(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Launches the action on uri and records it as lastUrl before trying. Any failure shows
         * mesId as a toast unless it is 0, in which case the failure is silent.
         */
        private boolean startIntent(String action, Uri uri, int mesId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (mesId != 0) {
                    Toast.makeText(getApplicationContext(), mesId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load uri because it was handled elsewhere, and
         * false to let the WebView load it. Checks run in order: app links, then tel, then mailto,
         * geo, market and vnd.youtube, each sent to startIntent, and finally web links versus
         * other URIs.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App links go to IntentHelper.openAppLink. A failed open shows the link in a toast,
            // but the WebView load is still cancelled.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334949.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils
                            .toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // The tel URI is converted by UriUtils.toDialUri and prepared before the launch.
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                startIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            if (!handleUnknownSchemes) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    openUri(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
            }

            // Each scheme case here returns true whether or not an app was found, because
            // startIntent's result is ignored.
            if ("mailto".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            if (!handleUnknownSchemes) {
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    Uri lastUrlUri = Uri.parse(lastUrl);
                    boolean isMivorioScheme = false;
                    if (lastUrlUri != null) {
                        String lastScheme = lastUrlUri.getScheme();
                        isMivorioScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                                "geo".equals(lastScheme) || "market".equals(lastScheme) ||
                                "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    }
                    if (isMivorioScheme) {
                        handleUrl(view, lastUrlUri);
                        return true;
                    }

                    view.loadUrl(lastUrl);
                    return true;
                } else {
                    lastUrl = url;
                    return false;
                }

            } else {
                String externalUrl = null;
                Uri finalUri = null;
                // Web links stay in the WebView; anything else is handed to an external app
                try {
                    // Web URIs load inside the WebView and become lastUrl.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    // Other URIs are converted by IntentFactory.toExternalUri and opened
                    // externally. A missing app shows a toast, but the load is still cancelled and
                    // the converted URL becomes lastUrl.
                    finalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = finalUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;

                } catch (Exception e2) {
                }
                // Reached only when something inside the try threw other than
                // ActivityNotFoundException from openUrl. The toast then depends on how far the
                // code got: a web URI shows its display form, a converted URI shows the converted
                // form, and anything else shows the original. Every path returns true.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils
                            .formatForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }
                // finalUri is non-null only when the conversion succeeded before the exception, so
                // the toast shows the converted form.
                if (finalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(finalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = externalUrl;
                    return true;
                }
                // Neither a web URI nor converted, so the toast names the original URI and lastUrl
                // keeps the original string.
                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{UriUtils
                        .toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                lastUrl = url;
                return true;
            }
        }
    }
}
