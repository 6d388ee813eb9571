/*
 * Hosts a WebView that shows a custom page, chosen in this order: a navigation asset path from the
 * launching intent, the saved WebView state, or a URL from a string resource. `onCreate` sets up
 * the WebView, a download handler and two nested clients. `AppWebViewClient` decides for each link
 * whether the WebView loads it or another app opens it, and records the last URL it handled in
 * `lastUrl`. `AppWebChromeClient` connects site geolocation prompts to Android runtime
 * permissions. It keeps the pending callback and origin in activity fields until
 * `onRequestPermissionsResult` answers them. The `pageLoading` flag and `refreshItem` are shared
 * between the page callbacks and the options menu, so the loading indicator stays correct
 * whichever one is ready first.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

/**
 * Overrides the base activity's hooks (layout, analytics names, toolbar, parent reachability,
 * delayed ads). It keeps the WebView plus the page-loading and geolocation state in fields that
 * the nested clients read and write.
 */
public class Custompage334307 extends MivorioActivity {
        // Items
        WebView webView;
        /**
         * Stays null until `onCreateOptionsMenu` runs. Page callbacks can fire before the menu
         * exists, so every use checks for null first.
         */
        MenuItem refreshItem;

        // Integers
        int appConfig = -1;
        private int lastState = -1;

        // Booleans
        private boolean handleExternalUrls = true;
        /**
         * Set true in `onPageStarted` and false in `onPageFinished`. `onCreateOptionsMenu` reads
         * it so that a menu built in the middle of a load still shows the indicator.
         */
        private boolean pageLoading = false;
        /**
         * Left false here, so `onCreate` never turns on WebView geolocation and the chrome client
         * denies every site prompt at once.
         */
        private boolean geolocationEnabled = false;
        /**
         * One switch for the five zoom and viewport settings in `onCreate`. Turning it off
         * disables pinch zoom and also overview mode and the wide viewport.
         */
        private boolean zoomEnabled = true;

        // Checkers
        private static ThemeChecker reachabilityChecker = new ThemeChecker();

        /**
         * Both location permissions are requested together under request code 1, which is the code
         * `onRequestPermissionsResult` matches.
         */
        private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // Pending geolocation permission request
        private GeolocationPermissions.Callback geoPermissionCallback = null;
        /**
         * Set together with `geoPermissionCallback` only when the OS permission has to be asked
         * for. Both are cleared once `onRequestPermissionsResult` answers the site.
         */
        private String geoPermissionOrigin = null;

        // Lifecycle methods
        @Override
        public void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // The theme is resolved only while the field still holds its -1 "not resolved" value.
                if (appConfig == -1) {
                        appConfig = ThemeResolver.resolve(this);
                }

                setToolbarTitle(R.string.Custompage334307_activity_title);

                // The sync manager has to be created before the `getInstance()` calls in
                // `onPause`, `onResume` and `onPageFinished`.
                CookieSyncManager.createInstance(this);
                webView = (WebView) findViewById(R.id.webView1);

                // The chrome client answers geolocation prompts and database quota requests; the
                // view client below routes every navigation.
                webView.setWebChromeClient(new AppWebChromeClient());
                if (geolocationEnabled) {
                        webView.getSettings().setGeolocationEnabled(true);
                }

                webView.setWebViewClient(new AppWebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setLightTouchEnabled(true);
                webView.getSettings().setDatabaseEnabled(true);
                // The path is built from the package name, so a package "a.b" gives
                // "/data/data/a.b/databases/".
                webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
                webView.getSettings().setDomStorageEnabled(true);
                // Mixed-content mode and third-party cookies are set only on API 21 and later,
                // because those WebView and CookieManager methods exist only from there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                // Plugin state is set only above `ECLAIR_MR1`, that is on API 8 and later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                }
                webView.getSettings().setBuiltInZoomControls(zoomEnabled);
                // Zoom works by gesture while the on-screen zoom buttons stay hidden, whatever
                // `zoomEnabled` is.
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setSupportZoom(zoomEnabled);
                webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
                webView.getSettings().setUseWideViewPort(zoomEnabled);

                // Downloads are not saved here. The URL is offered to other apps as `ACTION_VIEW`
                // with the server's MIME type. If nothing accepts that, the plain URL is opened,
                // and if that fails too only a toast is shown.
                webView.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.parse(url), mimetype);
                                try {
                                        startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                        // No app handles the download, so open the URL instead.
                                        try {
                                                IntentHelper.openUrl(webView.getContext(), url);
                                        } catch (ActivityNotFoundException e2) {
                                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                                        }
                                }
                        }

                });

                // load file from navigation
                String actionUrl = "";
                // The navigation extra, when present, names a page inside this activity's asset
                // folder.
                Intent intent = this.getIntent();
                if (intent != null) {
                        actionUrl = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
                }

                if (actionUrl != null && !(actionUrl.equals(""))) {
                        String assetURL = "file:///android_asset/Custompage334307" + actionUrl;
                        webView.loadUrl(assetURL);
                } else if (savedInstanceState != null) {
                        webView.restoreState(savedInstanceState);
                } else {
                        String url = getString(R.string.Custompage334307_webview_content);
                        webView.loadUrl(url);
                }

                // Loads a content-placement ad into the layout's ad container; `onDelayedAdLoad`
                // repeats the same call.
                AdLoader.loadAd(Custompage334307.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
        }

        @Override
        protected void setContentView() {
                setContentView(R.layout.webview_main);
        }

        @Override
        protected String getActivityTitleForAnalytics() {
                return getString(R.string.Custompage334307_activity_title);
        }

        @Override
        protected String getActivityTypeForAnalytics() {
                return "Custom Page";
        }

        @Override
        public void onBackPressed() {
                // Reached only once the WebView has no history left, because `onKeyDown` consumes
                // BACK while `canGoBack()` is true.
                super.onBackPressed();
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
                super.onSaveInstanceState(outState);
                // Stores the WebView history in the bundle. `onCreate` reads it back with
                // `restoreState`, but only when the intent carries no navigation page.
                webView.saveState(outState);
        }

        @Override
        protected void onPause() {
                super.onPause();

                // Pauses WebView processing through reflection, then stops cookie syncing until
                // `onResume` starts it again.
                invokeWebViewMethod("onPause");

                CookieSyncManager.getInstance().stopSync();
        }

        @Override
        protected void onResume() {
                super.onResume();

                // Mirrors `onPause`: the WebView is resumed first, then cookie syncing restarts.
                invokeWebViewMethod("onResume");

                CookieSyncManager.getInstance().startSync();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater().inflate(R.menu.webview_options_menu, menu);
                // The refresh item doubles as the loading indicator. If a page is already loading
                // when the menu is built, it is expanded at once.
                refreshItem = menu.findItem(R.id.refresh);

                if (pageLoading) {
                        showRefreshIndicator();
                }

                return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // BACK walks the WebView history first. When there is none left, the key goes to
                // the normal activity handling and closes the page.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && webView.canGoBack()) {
                        webView.goBack();

                        return true;
                }

                return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
                switch (item.getItemId()) {
                        case R.id.refresh:
                                // The refresh item reloads the current page; `onPageStarted` then
                                // shows the indicator again.
                                if (webView != null) {
                                        webView.reload();
                                }

                                return true;
                }

                return super.onOptionsItemSelected(item);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Code 1 is the request made by the chrome client. If no geolocation request is
                // pending, case 1 falls through to `default` and the superclass handles it.
                switch (requestCode) {
                        case 1:
                                if (geoPermissionCallback != null && geoPermissionOrigin != null) {
                                        // Access counts as granted only when the result array is
                                        // non-empty and every entry is `GRANTED`. For example,
                                        // [GRANTED, DENIED] gives false, and an empty array (an
                                        // interrupted request) also gives false.
                                        boolean granted = true;
                                        if (grantResults.length > 0) {
                                                for (int result : grantResults) {
                                                        if (result != PackageManager.PERMISSION_GRANTED) {
                                                                granted = false;
                                                                break;
                                                        }
                                                }
                                        } else {
                                                granted = false;
                                        }

                                        // The third argument, false, tells the WebView not to
                                        // remember the decision. The fields are cleared afterwards
                                        // so that a later result cannot answer the same site
                                        // twice.
                                        geoPermissionCallback.invoke(geoPermissionOrigin, granted, false);
                                        geoPermissionCallback = null;
                                        geoPermissionOrigin = null;
                                        return;
                                }
                            default:
                                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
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

        @Override
        protected boolean getHandleCustomWindowColor() {
                return false;
        }

        @Override
        protected boolean isDetailActivity() {
                return false;
        }

        @Override
        public String[] getParentClassNamesArray() {
                Resources resources = this.getResources();

                return resources.getStringArray(R.array.activity_000_classes);
        }

        @Override
        protected boolean isToolbarEnabled() {
                return true;
        }

        @Override
        protected boolean isParentReachable() {
                // The parent counts as reachable only when the shared static checker matches this
                // activity against "material".
                return reachabilityChecker.matchesTheme(this, "material");
        }

        @Override
        public void onDelayedAdLoad() {
                // Repeats the ad load from `onCreate` into the same container once the base class
                // signals a delayed load.
                super.onDelayedAdLoad();

                AdLoader.loadAd(Custompage334307.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
        }

        // Protected methods
        protected final void showRefreshIndicator() {
                // Expanding the refresh item's action view shows loading; `onPageFinished`
                // collapses it. The null check covers page loads that start before the menu is
                // built.
                if (refreshItem != null) {
                        MenuItemCompat.expandActionView(refreshItem);
                }
        }

        // Private methods
        private void invokeWebViewMethod(String methodName) {
                if (webView != null) {
                        try {
                                // Looks up a public, no-argument `WebView` method by name and
                                // calls it. If the method is missing or the call fails, nothing
                                // happens.
                                WebView.class.getMethod(methodName).invoke(webView);
                        } catch (NoSuchMethodException e) {
                                // Ignore
                        } catch (IllegalAccessException e) {
                                // Ignore
                        } catch (InvocationTargetException e) {
                                // Ignore
                        }
                }
        }

        /**
         * Routes every navigation. `lastUrl` keeps the last URL this client handled, so that an
         * "about:blank" load can be turned back into that URL.
         */
        private final class AppWebViewClient extends WebViewClient {
                String lastUrl = "";

                /**
                 * Returns true when the app has dealt with the URL itself and the WebView must not
                 * load it, and false to let the WebView load it. The scheme checks run in order,
                 * so app links win over everything, and `tel` is handled before the
                 * `handleExternalUrls` switch is looked at.
                 */
                private boolean handleUrlOverride(WebView view, Uri uri) {
                        String scheme = uri.getScheme(),
                                url = uri.toString();

                        if (UriUtils.isAppLink(uri)) {
                                if (!IntentHelper.openAppLink(Custompage334307.this, uri)) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                                }

                                // The URL is recorded even when opening it failed, so the
                                // about:blank replay can find it.
                                lastUrl = uri.toString();
                                return true;
                        } else if ("tel".equals(scheme)) {
                                // Phone links open the dialer (`ACTION_DIAL`) rather than placing
                                // a call. If no dialer exists, `dialer_not_available` is shown.
                                startIntentWithAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                                return true;
                        } else if (!handleExternalUrls && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                                startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                                return true;
                        } else if ("mailto".equals(scheme)) {
                                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                                return true;
                        } else if ("geo".equals(scheme)) {
                                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                                return true;
                        } else if ("market".equals(scheme)) {
                                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                                return true;
                        } else if ("vnd.youtube".equals(scheme)) {
                                startIntentWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                                return true;
                        } else if (handleExternalUrls) {
                                String newUrl = null;
                                Uri newUri = null;
                                try {
                                        if (UriUtils.isWebUri(uri)) {
                                                lastUrl = url;
                                                return false;
                                        }

                                        newUri = IntentFactory.toExternalUri(uri);
                                        newUrl = newUri.toString();

                                        try {
                                                IntentHelper.openUrl(view.getContext(), newUrl);
                                        } catch (ActivityNotFoundException e) {
                                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                                        }

                                        lastUrl = newUrl;
                                        return true;
                                } catch (Exception ex) {
                                        Context context = getApplicationContext();

                                        if (UriUtils.isWebUri(uri)) {
                                                Toast.makeText(context, getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                                        } else {
                                                if (newUri != null) {
                                                        Toast.makeText(context, getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                                                        lastUrl = newUrl;
                                                        return true;
                                                }

                                                Toast.makeText(context, getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                                        }

                                        lastUrl = url;
                                        return true;
                                }
                        } else {
                                // Reached only when `handleExternalUrls` is false. The WebView's
                                // own asset folder URL loads normally.
                                if ("file:///android_asset/webkit/".equals(url)) {
                                        return false;
                                }

                                // A blank page is replaced by `lastUrl`. If that URL has one of
                                // the specially handled schemes it is sent through this handler
                                // again. For example, a `lastUrl` of "tel:123" reopens the dialer
                                // instead of loading the number as a page. Any other URL is loaded
                                // directly.
                                if ("about:blank".equalsIgnoreCase(url)) {
                                        uri = Uri.parse(lastUrl);
                                        boolean handledUrl = false;
                                        if (uri != null) {
                                                scheme = uri.getScheme();
                                                if ("mivorio".equals(scheme)
                                                        || "tel".equals(scheme)
                                                        || "mailto".equals(scheme)
                                                        || "geo".equals(scheme)
                                                        || "market".equals(scheme)
                                                        || "vnd.youtube".equals(scheme)
                                                        || "sms".equals(scheme)
                                                        || "smsto".equals(scheme)) {
                                                        handledUrl = true;
                                                }
                                        }

                                        if (handledUrl) {
                                                handleUrlOverride(view, uri);
                                                return true;
                                        }

                                        view.loadUrl(lastUrl);
                                        return true;
                                }

                                // Any other URL loads in the WebView and becomes the new
                                // `lastUrl`.
                                lastUrl = url;
                                return false;
                        }
                }

                /**
                 * The request-based overload used from API 24. Both overloads end in
                 * `handleUrlOverride`, so routing is the same on every API level.
                 */
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri uri = request.getUrl();
                        return handleUrlOverride(view, uri);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A null or empty URL is recorded and blocked, so the WebView loads
                        // nothing.
                        if (url == null || url.equals("")) {
                                lastUrl = url;
                                return true;
                        }

                        Uri uri = Uri.parse(url);
                        return handleUrlOverride(view, uri);
                }

                /**
                 * Records the target before trying it, so `lastUrl` changes even if no activity
                 * accepts the intent. An `errorMessageId` of 0 suppresses the toast when it fails.
                 */
                private boolean startIntentWithAction(String action, Uri uri, int errorMessageId) {
                        lastUrl = uri.toString();
                        try {
                                Intent i = new Intent(action, uri);
                                startActivity(i);
                                return true;
                        } catch (Exception e) {
                                if (errorMessageId != 0) {
                                        Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                                }
                        }

                        return false;
                }

                private boolean startIntentForUri(Uri uri, String scheme) {
                        lastUrl = uri.toString();
                        try {
                                // The intent is built by `IntentHelper` from the URI and its
                                // scheme. Any exception, not only a missing app, ends in the
                                // generic "no app" toast.
                                Intent i = IntentHelper.createIntent(uri, scheme);
                                startActivity(i);
                                return true;
                        } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                        // Clears the loading state and collapses the indicator, then syncs cookies
                        // so those the finished page set are written to storage.
                        pageLoading = false;
                        if (refreshItem != null) {
                                MenuItemCompat.collapseActionView(refreshItem);
                        }

                        CookieSyncManager.getInstance().sync();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                        // Marks loading before showing the indicator, so that a menu created in
                        // between also sees the flag.
                        pageLoading = true;
                        showRefreshIndicator();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        return super.shouldInterceptRequest(view, url);
                }
        }

        /**
         * Answers site geolocation requests according to `geolocationEnabled` and the runtime
         * permissions, and grows Web SQL database quotas.
         */
        private final class AppWebChromeClient extends WebChromeClient {
                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                        if (geolocationEnabled) {
                                // Both permissions must already be granted to answer the site at
                                // once. Otherwise the callback and origin are parked in the
                                // activity fields until the user decides.
                                if (ContextCompat.checkSelfPermission(Custompage334307.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(Custompage334307.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                        callback.invoke(origin, true, false);
                                } else {
                                        // Save callback and site origin, and then request android OS permission to access GPS
                                        geoPermissionCallback = callback;
                                        geoPermissionOrigin = origin;

                                        // If neither permission needs a rationale, the system
                                        // dialog is requested straight away. If either one does,
                                        // which happens after an earlier denial, an explanatory
                                        // dialog is shown first.
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334307.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334307.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                                ActivityCompat.requestPermissions(Custompage334307.this, LOCATION_PERMISSIONS, 1);

                                                // Return result in onRequestPermissionsResult() method
                                                return;
                                        }

                                        // previously denied android GPS permission request, so prompt user for action
                                        String message = getString(R.string.location_permission_request);
                                        // OK asks the system for both permissions again, and the
                                        // answer arrives in `onRequestPermissionsResult`. Cancel
                                        // denies the site directly, without remembering the
                                        // choice.
                                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                                case DialogInterface.BUTTON_POSITIVE:
                                                                        ActivityCompat.requestPermissions(Custompage334307.this, LOCATION_PERMISSIONS, 1);
                                                                        break;
                                                                case DialogInterface.BUTTON_NEGATIVE:
                                                                        // Decline android GPS permission
                                                                        geoPermissionCallback.invoke(geoPermissionOrigin, false, false);
                                                                        break;
                                                        }
                                                }
                                        };
                                        // Dismissing the dialog without a button, for example with
                                        // BACK, denies the site just as Cancel does.
                                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                        // Decline android GPS permission
                                                        geoPermissionCallback.invoke(geoPermissionOrigin, false, false);
                                                }

                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334307.this);
                                        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                                }
                        } else {
                                // Android GPS features are not enabled in app
                                callback.invoke(origin, false, false);
                        }
                }

                /**
                 * The quota is set to twice the estimated size of the database the page wants to
                 * create. For example, an estimate of 5,000,000 bytes gives a 10,000,000-byte
                 * quota, whatever the current `quota` and `totalQuota` are.
                 */
                @Override
                public void onExceededDatabaseQuota(
                        String url,
                        String databaseIdentifier,
                        long quota,
                        long estimatedDatabaseSize,
                        long totalQuota,
                        WebStorage.QuotaUpdater quotaUpdater) {
                        // Grant twice the estimated database size
                        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
                }
        }
}
