/*
 * Shows one page in a WebView hosted by a toolbar activity that also has a refresh menu item and
 * an ad slot. onCreate configures the WebView, attaches NavigationClient to route links and
 * ChromeClient to handle storage quota and geolocation prompts, then loads an asset page, restores
 * saved state or loads a default URL. NavigationClient decides for each link whether the WebView
 * loads it or another app is launched, and records lastUrl so an about:blank navigation can replay
 * the previous target. Page start and finish toggle pageLoading, which drives the refresh item's
 * action view. A geolocation prompt is held in pendingGeoCallback and pendingGeoOrigin until
 * onRequestPermissionsResult answers request code 1.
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
import java.lang.reflect.Method;

public class Custompage334470 extends MivorioActivity {
    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
     * assume onCreate has already run.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why every use checks it first.
     */
    MenuItem refreshItem;

    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int navigationId = -1;
    private int lastState = -1;
    /**
     * Chooses between the two final branches of handleUrl: opening non-web URIs in other apps, or
     * the branch that passes sms links and replays about:blank itself.
     */
    private boolean externalLinksOpen = true;
    /**
     * Remembers a load in progress, so a menu built in the middle of a load can still show the
     * refresh item expanded.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and the answer given in
     * onGeolocationPermissionsShowPrompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the zoom support, built-in zoom, overview mode and wide viewport settings together.
     */
    private boolean zoomEnabled = true;

    /**
     * Set when a location permission request is pending, and read and cleared by
     * onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Both location permissions are always requested together under request code 1.
     */
    private final static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * One static instance is shared by every instance of this activity.
     */
    private static final MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    // Calls a no-argument WebView method by name through reflection
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    protected final void showRefreshItem() {
        if (refreshItem != null) {
            // Expanding marks a load in progress; onPageFinished collapses the item again.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334470_activity_title);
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
    protected boolean isParentReachable() {
        // The parent is reachable only when the current theme matches "material".
        return activityHelper.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme lookup runs only while the id is still the -1 default.
        if (navigationId == -1) {
            navigationId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334470_activity_title);

        // The cookie sync manager must exist before onPause, onResume and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is switched on in the WebView only when the flag allows it.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new NavigationClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Databases go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies are API 21 settings, so older devices skip
        // them.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);

        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to another app as ACTION_VIEW with the URL and MIME type. If no app
        // accepts that pair, the URL alone is tried through IntentHelper, and only then is a toast
        // shown.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.parse(url), mimeType);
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

        String pageName = "";

        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        String webviewContent = "";
        if (pageName != null && !pageName.equals("")) {
            webviewContent = "file:///android_asset/Custompage334470" + pageName;
            webView.loadUrl(webviewContent);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webviewContent = getString(R.string.Custompage334470_webview_content);
            webView.loadUrl(webviewContent);
        }

        // The content ad is loaded into contentAdLayout, and onDelayedAdLoad repeats the same
        // call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // If a load started before the menu existed, the item is expanded now to match
        // pageLoading.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh reloads the current page and consumes the event; any other item goes to the
            // superclass.
            case R.id.refresh: {
                if (webView != null) {
                    webView.reload();
                }
            } break;

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The WebView is paused and cookie sync stopped; onResume reverses both in the same order.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 1 with a prompt still pending. allow is true only if the
        // results are non-empty and every entry is granted, so [GRANTED, DENIED] gives false and
        // an empty array from a cancelled request also gives false. The final false asks the
        // WebView not to remember the decision.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allow = false;
            if (grantResults.length > 0) {
                allow = true;
                for (int r : grantResults) {
                    allow = allow && (r == PackageManager.PERMISSION_GRANTED);
                }
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
            // Clearing both fields means a later result cannot answer the same prompt twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the bundle also holds the WebView history, which onCreate restores
        // when no page extra is given.
        webView.saveState(outState);
    }

    /**
     * Routes each navigation: returning true keeps the WebView from loading the URL, and returning
     * false lets it load.
     */
    private final class NavigationClient extends WebViewClient {
        // This is the last url loaded
        String lastUrl = "";

        /**
         * Passes every request through unchanged.
         */
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        public final void onLoadResource(WebView view, String url) {
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Each page start marks loading and expands the refresh item, even when the menu is not
         * built yet.
         */
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            showRefreshItem();
        }

        /**
         * Ends the loading state and flushes cookies to storage once the page finishes.
         */
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        /**
         * Records the URI in lastUrl before trying, so an about:blank replay can find it. Any
         * exception shows the resId toast, unless resId is 0, and returns false; the callers in
         * handleUrl ignore the result and return true.
         */
        private boolean launchIntent(String intentAction, Uri uripart, int resId) {
            lastUrl = uripart.toString();
            try {
                Intent intent = new Intent(intentAction, uripart);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (resId != 0) {
                    Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Works like launchIntent, but builds the intent from the scheme through IntentHelper and
         * always shows the same toast on failure.
         */
        private boolean openExternalIntent(Uri uri, String scheme) {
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
         * The API 24 request-based overload sends the request URI through the same routing as the
         * string overload.
         */
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so the WebView loads nothing, and lastUrl takes
            // that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Checks in this order: app links, tel, sms/smsto (only when external links are off),
         * mailto, geo, market, vnd.youtube, and then one of the two externalLinksOpen branches.
         * Every scheme branch consumes the URL whether or not an app was found.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // An app link is consumed even if it fails to open; the failure only shows a toast
            // naming the URI.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334470.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else {
                if ("tel".equals(scheme)) {
                    // A tel link becomes a dial URI and opens with ACTION_DIAL, so the number is
                    // shown in the dialer and not called.
                    launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                    return true;
                } else if (!externalLinksOpen && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    openExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else if (externalLinksOpen) {
                    Uri resolved = null;
                    String newUrl = null;
                    try {
                        // Web URIs always stay inside the WebView, even when external links
                        // are opened.
                        if (UriUtils.isWebUri(uri)) {
                            lastUrl = url;
                            return false;
                        }
                        resolved = IntentFactory.toExternalUri(uri);
                        newUrl = resolved.toString();

                        // If no activity is found, a toast is shown but the URL is still consumed,
                        // with lastUrl set to the converted URL. Any other exception from openUrl
                        // falls through to the fallback toasts below. An exception from isWebUri
                        // or toExternalUri lands in the outer catch with resolved still null.
                        try {
                            try {
                                IntentHelper.openUrl(view.getContext(), newUrl);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }

                            lastUrl = newUrl;
                            return true;
                        } catch (Exception e) {
                            // this is the fallback handler
                        }
                    } catch (Exception ignored) {
                    }

                    // The fallback picks its message from how far it got. If the conversion
                    // succeeded, it shows the converted URI and stores it in lastUrl. Otherwise it
                    // shows the original URI and lastUrl keeps the original. For example, if
                    // toExternalUri throws, resolved is null and the toast names the original URI.
                    // Every path here consumes the URL.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (resolved != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(resolved)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                } else {
                    // This exact asset URL is always left for the WebView to load.
                    if ("file:///android_asset/webkit/".equals(url)) {
                        return false;
                    }

                    // An about:blank navigation replays lastUrl. If lastUrl has one of the listed
                    // app schemes, it goes back through handleUrl to relaunch that app; a mailto
                    // URI, for example, reopens the mail app. Any other lastUrl is loaded back
                    // into the WebView.
                    if ("about:blank".equalsIgnoreCase(url)) {
                        Uri lastUri = Uri.parse(lastUrl);
                        boolean external = false;
                        if (lastUri != null) {
                            String lastUriScheme = lastUri.getScheme();
                            external = "mivorio".equals(lastUriScheme) || "tel".equals(lastUriScheme) || "mailto".equals(lastUriScheme) || "geo".equals(lastUriScheme) || "market".equals(lastUriScheme) || "vnd.youtube".equals(lastUriScheme) || "sms".equals(lastUriScheme) || "smsto".equals(lastUriScheme);
                        }
                        if (external) {
                            handleUrl(view, lastUri);
                        } else {
                            view.loadUrl(lastUrl);
                        }
                        return true;
                    }
                }
            }

            // Everything not matched above is recorded and loaded by the WebView itself.
            lastUrl = url;
            return false;
        }
    }

    /**
     * Handles storage quota requests and geolocation prompts from the page.
     */
    private final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate; for example, an estimate of 5 MB allows 10 MB.
            long defaultSize = estimatedSize * 2;
            quotaUpdater.updateQuota(defaultSize);
        }

        /**
         * If geolocation is disabled, the origin is denied at once. If both location permissions
         * are already granted, it is allowed at once. Otherwise the callback is stored, and either
         * a rationale dialog is shown or the permissions are requested directly; the answer then
         * comes through onRequestPermissionsResult with code 1.
         */
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334470.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334470.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334470.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334470.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = Custompage334470.this.getString(R.string.location_permission_request);

                    // OK starts the permission request, whose result is handled in
                    // onRequestPermissionsResult. Cancel denies the pending origin right away.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334470.this, locationPermissions, 1);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog with back or an outside tap also denies the pending
                    // origin.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Custompage334470.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(Custompage334470.this, locationPermissions, 1);
                }
            } else {
                // Denied without asking the user, and the WebView is told not to remember the
                // answer.
                callback.invoke(origin, false, false);
            }
        }
    }
}
