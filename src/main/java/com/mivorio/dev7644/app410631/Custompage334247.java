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

public class Custompage334247 extends MivorioActivity {
    WebView webView;
    MenuItem refreshMenuItem;

    int navigationId;

    private static MivorioActivity.ThemeChecker parentHelper =
            new MivorioActivity.ThemeChecker();

    public Custompage334247() {
        super();
        this.navigationId = -1;
    }

    // call method if one exists, ignore if not.
    private void callWebViewMethod(String methodName) {
        if (webView == null) {
            return;
        }

        try {
            Method targetMethod = WebView.class.getMethod(methodName);
            targetMethod.invoke(webView);
        } catch (NoSuchMethodException e) {
            // If we don't have this method, then that's just fine.
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    protected final void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    private final class PageViewClient extends WebViewClient {
        String lastUrl;
        public PageViewClient() {
            super();
            this.lastUrl = "";
        }

        /**
         * lastUrl is recorded before launching, so it holds the URL even when no app can open it.
         * Any exception, not only ActivityNotFoundException, shows the toast and returns false.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                // Launch intent to handle the URL.
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ignore) {
                Toast.makeText(getApplicationContext(),
                        com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * A fallbackMsgId of 0 means a failed launch shows nothing.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMsgId) {
            this.lastUrl = uri.toString();
            try {
                // Launch intent to handle the URL.
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ignore) {
                if (fallbackMsgId != 0) {
                    Toast.makeText(getApplicationContext(),
                            fallbackMsgId,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        private boolean shouldHandleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // See if this is one of our URL schemes
            if (UriUtils.isAppLink(uri)) {
                // Handle the Mivorio special URLs.
                if (!IntentHelper.openAppLink(Custompage334247.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }

            // If it's a link to the telephone app, open the dialer.
            if ("tel".equals(scheme)) {
                // ACTION_DIAL only fills in the number in the dialer. It does not place the call.
                launchIntentWithFallback(Intent.ACTION_DIAL,
                        IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                        com.mivorio.dev7644.app410631.R.string.dialer_not_available);

                return true;
            }

            // SMS links are launched here only when external schemes are not handled below.
            if (!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        com.mivorio.dev7644.app410631.R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432),
                        com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383),
                        com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url);
                return true;
            }

            // Every path through this block returns, so the checks below it run only when
            // handleExternalSchemes is false. That covers the webkit asset URL, about:blank, and
            // the plain fallthrough.
            if (handleExternalSchemes) {
                Uri intentUri = null;
                String finalUrl = null;
                try {
                    // Web URLs are loaded by the webview itself.
                    if (UriUtils.isWebUri(uri)) {
                        // Returning false lets the webview load the page itself. It is recorded
                        // here because this URL will now be the page shown.
                        this.lastUrl = url;
                        return false;
                    }

                    // Other URLs are handed to another app.
                    intentUri = IntentFactory.toExternalUri(uri);
                    finalUrl = intentUri.toString();

                    try {
                        // Start activity from the intent
                        IntentHelper.openUrl(view.getContext(), finalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }

                    // Set last URL to now be the URL we just triggered.
                    this.lastUrl = finalUrl;

                    return true;
                } catch (Exception ignore) {
                    // Report the failure below.
                }

                // Reaching this point means the try block threw. A non-null intentUri means the
                // conversion succeeded and the failure came after it, so the converted URI is
                // shown and recorded.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url,
                                    UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                } else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(intentUri)),
                            Toast.LENGTH_SHORT).show();
                    this.lastUrl = finalUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                // Make sure that we track this as the last URL we handled
                this.lastUrl = url;

                // Tell the webView to do nothing
                return true;
            }

            // This base URL is left for the webview to load.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // When the page turns blank, lastUrl decides what happens next. If that URL was one
            // handed to another app, it is sent there again. Otherwise the webview reloads it, so
            // the user never stays on the blank page.
            if ("about:blank".equalsIgnoreCase(url)) {
                // Go back to the last URL instead of showing a blank page.
                Uri previousUri = Uri.parse(this.lastUrl);
                boolean handledScheme = false;
                if (previousUri != null) {
                    String previousScheme = previousUri.getScheme();
                    if ("mivorio".equals(previousScheme) || "tel".equals(previousScheme)
                            || "mailto".equals(previousScheme) || "geo".equals(previousScheme)
                            || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme)
                            || "sms".equals(previousScheme) || "smsto".equals(previousScheme)) {
                        handledScheme = true;
                    }
                }
                if (handledScheme) {
                    // The previous scheme is never about:blank, so this re-entry does not reach
                    // this branch again and cannot recurse further.
                    shouldHandleUrl(view, previousUri);
                    return true;
                }
                view.loadUrl(this.lastUrl);
                return true;
            }

            // All other URLs load in the webview and become the page that about:blank returns to.
            this.lastUrl = url;
            return false;
        }

        /**
         * From API 24 the webview calls this overload. It shares the same routing as the string
         * version.
         */
        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri targetUrl = request.getUrl();
            return shouldHandleUrl(view, targetUrl);
        }

        /**
         * This overload serves devices older than API 24. A null or empty URL is swallowed by
         * returning true, and it is stored as lastUrl.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // if url is empty, then we don't want to do anything with it.
            if ((url == null) || url.equals("")) {
                this.lastUrl = url;
                return true;
            }

            return shouldHandleUrl(view, Uri.parse(url));
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // onCreateOptionsMenu reads this flag to decide whether to start the spinner.
            pageLoading = true;

            // If we have a refresh menu item, then we can start animating it spinning.
            startRefreshAnimation();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            
            // If we have a refresh menu item, then we can stop the animation.
            if (refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Cookies are pushed to storage after every finished page, not only on pause.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

    }

    private final class ChromeViewClient extends WebChromeClient {
        public ChromeViewClient() {
            super();
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                                   long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // set the quota to twice the estimated size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Both fine and coarse location must be granted. The final false means the origin's
            // answer is not retained, so the page is asked again next time.
            if (geolocationEnabled) {
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334247.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334247.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
                    // We have permission from the user.  They agree to let this application use
                    // location when accessing the device.
                    callback.invoke(origin, true, false);
                } else {

                    // Only one prompt is kept at a time. A new prompt replaces any earlier
                    // callback and origin before the result arrives. Request code 1 ties the
                    // request to onRequestPermissionsResult.
                    geolocationCallback = callback;
                    geolocationOrigin = origin;

                    // We don't have permission to allow this webpage to access our location.
                    // Let's ask the user.

                    // See if we need to show a rationale as to why the application has requested
                    // access to the user's location.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334247.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334247.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Dialog listener for the user choice
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int buttonId) {
                                // Only the positive and negative buttons are set, so no other
                                // button id arrives here.
                                switch(buttonId) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // They denied us access.  Let the page know.
                                        Custompage334247.this.geolocationCallback.invoke(Custompage334247.this.geolocationOrigin,
                                                false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User wants to let the webpage and application get their location.
                                        // Show the app permission request.
                                        ActivityCompat.requestPermissions(Custompage334247.this,
                                                locationPermissions,
                                                1);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // User dismissed the rationale prompt.
                                // Treat that like a denial and let them know.
                                Custompage334247.this.geolocationCallback.invoke(Custompage334247.this.geolocationOrigin,
                                        false, false);
                            }
                        };

                        String message = getString(com.mivorio.dev7644.app410631.R.string.location_permission_request);
                        // We need to show the user that we can't do this specific operation without
                        // a permission that they haven't granted.
                        new AlertDialog.Builder(Custompage334247.this).setMessage(message)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        // Ask for location permissions
                        ActivityCompat.requestPermissions(Custompage334247.this,
                                locationPermissions,
                                1);
                    }
                }
            } else {
                // Geolocation access is turned off for this webview.
                callback.invoke(origin, false, false);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the constructor's "not set" value, so a value already assigned is kept.
        if (this.navigationId == -1) {
            this.navigationId = ThemeResolver.resolve(this);
        }

        // Set the title of the activity.
        setToolbarTitle(com.mivorio.dev7644.app410631.R.string.Custompage334247_activity_title);

        // CookieSyncManager.getInstance throws unless createInstance has run first. It is called
        // in onPageFinished, onPause and onResume, so this must come before the webview starts
        // loading.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(com.mivorio.dev7644.app410631.R.id.webView1);
        webView.setWebChromeClient(new ChromeViewClient());

        // With this left off, onGeolocationPermissionsShowPrompt also denies every page.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath( "/data/data/" + this.getPackageName() + "/databases/" );
        webView.getSettings().setDomStorageEnabled(true);

        // The mixed content mode and third-party cookie settings exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only above API 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom controls follow the zoom setting, but are never drawn on screen.
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        // Built-in zoom still allows pinch zoom. Only the on-screen buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        // Set support zoom on
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        // zoom out if necessary so that whole page fits in webview
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        // use wide viewport tag by setting this true
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);

        // Handles webView downloads by opening them in a matching app
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                              long contentLength) {
                // Build an intent to view the contents with the appropriate MIME type.
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The download is opened by whatever app handles this MIME type. If none does, the
                // URL itself is opened instead.
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Nothing opens this MIME type directly, so just open the URL.
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // A page path may be passed in through the intent extras.
        String headerContent = null;
        Intent intent = getIntent();
        if (intent != null) {
            headerContent = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        String filenameUrl = null;
        if ((headerContent != null) && !headerContent.equals("")) {
            filenameUrl = "file:///android_asset/Custompage334247" + headerContent;
            if (!isAssetUrl(filenameUrl)) {
                filenameUrl = null;
            }
        }
        // A page passed in the intent wins over any saved webview state.
        if (filenameUrl != null) {
            // Load the requested page from the assets.
            webView.loadUrl(filenameUrl);
        } else {
            // Restore the previous state or load the page content.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(com.mivorio.dev7644.app410631.R.string.Custompage334247_webview_content));
            }
        }

        // See if we have an ad to present for this activity
        AdLoader.loadAd(this,
                (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    /**
     * The URL is accepted only when the scheme is file, the path starts with /android_asset/, and
     * no segment is "." or "..". Both slash and backslash count as separators. For example,
     * /android_asset/a/../b is rejected and /android_asset/a/b.html is accepted.
     */
    private static boolean isAssetUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || (path == null) || !path.startsWith("/android_asset/")) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment) || ".".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // See if we have an ad to present for this activity
        AdLoader.loadAd(this,
                (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    //[start] Menu

    // Inflate the options menu and keep the refresh item.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu
        getMenuInflater().inflate(com.mivorio.dev7644.app410631.R.menu.webview_options_menu, menu);

        // Store the menu item for refresh so we can animate it when needed.
        this.refreshMenuItem = menu.findItem(com.mivorio.dev7644.app410631.R.id.refresh);

        // If the page is currently loading, then show the animation.
        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Handle the selected options menu items.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case com.mivorio.dev7644.app410631.R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    //[end] Menu

    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private int unusedCounter = -1;
    private boolean handleExternalSchemes = true;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomControlsEnabled = true;
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev7644.app410631.R.string.Custompage334247_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected void setContentView() {
        setContentView(com.mivorio.dev7644.app410631.R.layout.webview_main);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev7644.app410631.R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.matchesTheme(this, "material");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 counts only while a prompt is pending. Any other result goes to super.
        if ((requestCode == 1) && (this.geolocationCallback != null) && (this.geolocationOrigin != null)) {
            // Have geolocation permission request results
            boolean allowed = false;
            // An empty result array, as when the request is interrupted, leaves allowed false. A
            // single denied permission also denies the page.
            if (grantResults.length > 0) {
                allowed = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }
            this.geolocationCallback.invoke(this.geolocationOrigin,
                    allowed,
                    false);
            // Clearing both fields means a repeated or late result for code 1 falls through to
            // super instead of answering the page twice.
            this.geolocationCallback = null;
            this.geolocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * We need to handle back button on devices with a hardware key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the webview history first. Only when it has no history does back leave the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // If THIS webView can go back, then let it.
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.webView.saveState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // WebView pause
        callWebViewMethod("onPause");

        // Cookie syncing stops while paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //WebView resume
        callWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
