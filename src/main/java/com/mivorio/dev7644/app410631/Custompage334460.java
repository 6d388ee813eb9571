/*
 * Shows a toolbar screen built around a WebView, which loads one of three things: an asset page
 * named by a launch-intent extra, the saved WebView state, or a default URL from a string
 * resource. UrlHandlingClient decides, for each navigation, whether the WebView loads the URL
 * itself or whether the URL goes out as an intent to the dialer, mail, maps, store, video or other
 * external apps. It also expands and collapses the refresh menu item while a page loads.
 * GeolocationChromeClient answers location prompts; when runtime permission is still needed, it
 * parks the WebView callback and origin in fields, and onRequestPermissionsResult completes and
 * clears them. The lifecycle overrides pause and resume the WebView and cookie syncing, and save
 * the WebView history in the instance bundle.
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

public class Custompage334460 extends MivorioActivity {

    /**
     * Holds -1 until onCreate resolves it through ThemeResolver, and it is resolved only while it
     * still holds that value.
     */
    int settingsCode = -1;
    private int position = -1;
    /**
     * When true, handleUrl's generic branch takes every URI not matched by an earlier scheme
     * check, and sms/smsto links go there too. When false, sms/smsto use openIntentOrToast, and
     * only then can the asset and about:blank branches run.
     */
    private boolean useExternalHandlers = true;

    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client denies every
     * location prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;
    WebView webView;
    MenuItem refreshMenuItem;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so that onCreateOptionsMenu can start
     * the refresh animation for a load that began before the menu existed.
     */
    private boolean pageLoading = false;
    /**
     * Non-null only while a runtime location permission request or its explanation dialog is
     * pending; onRequestPermissionsResult invokes it and resets both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Fine and coarse location are always requested together, under request code 1.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334460_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Static, so one checker is shared by every instance of this screen.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    // Calls a WebView lifecycle method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        // onPause and onResume can run this, so it returns early if webView is still null.
        // getMethod finds only public no-argument methods; a lookup or invocation failure skips
        // the call.
        if (webView == null) return;
        try {
            final Method method = WebView.class.getMethod(methodName);
            method.invoke(webView);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    protected final void startRefreshAnimation() {
        // Expanding the refresh item's action view serves as the loading indicator. Before the
        // menu is inflated this does nothing, and onCreateOptionsMenu catches up through
        // pageLoading.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (settingsCode == -1) {
            settingsCode = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage334460_activity_title);
        // The sync manager must exist before onPageFinished, onPause and onResume call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeolocationChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlHandlingClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name, so each app build gets its own
        // path under its data directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode and setAcceptThirdPartyCookies exist only from Lollipop on, so older
        // devices skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden either way.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads first try an ACTION_VIEW intent carrying both the URL and the server's MIME
        // type. If no app accepts it, IntentHelper.openUrl retries with the URL alone, and a toast
        // appears only if that also finds no app.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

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
        String pageOfApp = "";
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            // getStringExtra returns null when the extra is absent, which the null check below
            // handles along with the empty string.
            pageOfApp = startingIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (pageOfApp != null && !pageOfApp.equals("")) {
            String url = "file:///android_asset/Custompage334460" + pageOfApp;
            webView.loadUrl(url);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334460_webview_content));
            }
        }

        // onDelayedAdLoad repeats this same load into contentAdLayout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept for the page callbacks. If a load started before the menu was created,
        // onPageStarted found no item, so the animation starts here instead.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }


    private final class UrlHandlingClient extends WebViewClient {

        /**
         * Records the most recent URL this client loaded or sent out. The about:blank branch of
         * handleUrl replays or reloads it.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Flushes the cookies gathered during the finished load to storage.
            CookieSyncManager.getInstance().sync();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Starts an intent built from the action and URI, and returns whether it launched. Any
         * exception shows noActivityFoundResource as a toast unless it is 0. lastUrl is set before
         * the attempt, so it records the URI even when launching fails.
         */
        private boolean openIntent(String action, Uri url, int noActivityFoundResource) {
            lastUrl = url.toString();
            try {
                Intent intent = new Intent(action, url);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (noActivityFoundResource != 0) {
                    Toast.makeText(getApplicationContext(), noActivityFoundResource, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * This overload is the one called from API 24; both overloads funnel into handleUrl, so
         * routing rules live in one place.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * IntentHelper.createIntent receives the original scheme along with the URI. On any
         * failure the generic "no app found" toast is shown and false is returned.
         */
        private boolean openIntentOrToast(Uri url, String failedScheme) {
            lastUrl = url.toString();
            try {
                Intent intent = IntentHelper.createIntent(url, failedScheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true when the navigation is handled here and the WebView must not load it, and
         * false to let the WebView load it. The checks run in order: app links, then fixed
         * schemes, then the useExternalHandlers branch, then the asset and about:blank cases.
         */
        private boolean handleUrl(WebView view, Uri url) {
            String scheme = url.getScheme();
            String urlString = url.toString();

            // App links are always consumed, even when launching them fails, so they
            // never load in the WebView.
            if (UriUtils.isAppLink(url)) {
                if (!IntentHelper.openAppLink(Custompage334460.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = url.toString();
                return true;
            }
            // tel links become dial URIs and open with ACTION_DIAL. They are consumed whether or
            // not a dialer exists.
            if ("tel".equals(scheme)) {
                Uri number = IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432);
                openIntent(Intent.ACTION_DIAL, number, R.string.dialer_not_available);
                return true;
            } else if (!useExternalHandlers && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(url, 5432);
                openIntentOrToast(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri email = IntentFactory.prepareUri(url, 5418);
                openIntent(Intent.ACTION_VIEW, email, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri location = IntentFactory.prepareUri(url, 5418);
                openIntent(Intent.ACTION_VIEW, location, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                final Uri marketUri = IntentFactory.prepareUri(url, 5432);
                openIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = IntentFactory.prepareUri(url, 5383);
                openIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandlers) {
                Uri localUri = null;
                String localUrl = null;
                failed:
                {
                    try {
                        // URIs that UriUtils reports as web return false, so the WebView loads
                        // them itself.
                        if (UriUtils.isWebUri(url)) {
                            lastUrl = urlString;
                            return false;
                        }
                        localUri = IntentFactory.toExternalUri(url);
                        localUrl = localUri.toString();
                    } catch (Exception ex) {
                        break failed;
                    }
                    // An ActivityNotFoundException only shows a toast and still counts as handled.
                    // Any other exception leaves the block and reaches the messages below.
                    try {
                        try {
                            IntentHelper.openUrl(view.getContext(), localUrl);
                        } catch (ActivityNotFoundException ex2) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = localUrl;
                        return true;
                    } catch (Exception ex) {
                        // fall through to the failure message below
                    }
                }

                // The message names the formatted URL for web URIs, the converted URI if
                // conversion succeeded, and otherwise the raw URL. Every path returns true, so the
                // WebView never loads a URI that reached this point.
                if (UriUtils.isWebUri(url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                } else if (localUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(localUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = localUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = urlString;
                return true;

            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {

                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    boolean shouldIntercept = "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                    if (shouldIntercept) {
                        handleUrl(view, lastUri);
                        return true;
                    }
                }
                view.loadUrl(lastUrl);
                return true;
            } else {
                // Any other URL loads normally and becomes the new lastUrl.
                lastUrl = urlString;
                return false;
            }
        }

    }

    private final class GeolocationChromeClient extends WebChromeClient {

        public void onExceededDatabaseQuota(String origin, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size.
            long newQuota = estimatedSize * 2;
            // For example, an estimatedSize of 3,000,000 bytes yields a quota of 6,000,000 bytes;
            // currentQuota and totalUsedQuota play no part.
            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // If both location permissions are already granted, the origin is allowed for this
            // request only, because the retain argument is false. Otherwise the callback is
            // parked. The permission request goes out directly unless the system asks for a
            // rationale, in which case a dialog explains first. OK in that dialog requests the
            // permissions, while Cancel or dismissing it denies the prompt at once.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334460.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334460.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                boolean shouldShowInfo = ActivityCompat.shouldShowRequestPermissionRationale(Custompage334460.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334460.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (!shouldShowInfo) {
                    ActivityCompat.requestPermissions(Custompage334460.this, locationPermissions, 1);
                    return;
                }
                final String message = getString(R.string.location_permission_request);

                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Custompage334460.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                            default:
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    public void onCancel(final DialogInterface dialog) {

                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };

                final AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334460.this);
                builder
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, buttonListener)
                        .setNegativeButton(android.R.string.cancel, buttonListener)
                        .setOnCancelListener(cancelListener);
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            } else {
                callback.invoke(origin, false, false);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked callback and origin is handled here; every other
        // result goes to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean allowed;
        // Access is allowed only when grantResults is non-empty and every entry is granted. An
        // empty array, as from an interrupted request, counts as denied, and [GRANTED, DENIED]
        // also gives false.
        if (grantResults.length > 0) {
            allowed = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }
        } else {
            allowed = false;
        }
        pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
        // Clearing both fields keeps a later result from invoking the same callback a second time.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; the activity handles the key only when
        // there is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Only the reload is triggered here; the spinner comes from onPageStarted.
                    webView.reload();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView and cookie syncing are paused after the superclass; onResume below restarts
        // both in the same order.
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The WebView history goes into the same bundle, and onCreate restores it only when no
        // NAVIGATION_PAGE extra is present.
        webView.saveState(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // The layout must contain webView1 and contentAdLayout, since onCreate looks up both.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
