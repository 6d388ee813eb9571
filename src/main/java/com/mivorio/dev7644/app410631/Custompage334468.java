/*
 * Shows web content in a WebView. onCreate sets up JavaScript, storage, zoom, cookies and
 * downloads, then loads one of three things: an asset page named by the launching intent, the
 * saved WebView state, or the default content string. WebPageClient catches link navigations and
 * sends URIs matched by UriUtils.isAppLink, tel, mailto, geo, market, vnd.youtube and other
 * non-web schemes to outside apps. It keeps lastUrl so that a later about:blank load can replay
 * that URL. WebChromeHandler raises database quotas and handles geolocation prompts, keeping the
 * WebView callback in activity fields until onRequestPermissionsResult answers it. Page start and
 * finish switch pageLoading and the refresh item's action view.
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

public class Custompage334468 extends MivorioActivity {
    /**
     * The request code must match the check in onRequestPermissionsResult, and both location
     * permissions are always requested together.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private static String[] LOCATION_PERMISSIONS = new String[] {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION" };

    MenuItem refreshItem;
    WebView webView;
    /**
     * -1 marks the value as not resolved yet, so onCreate asks ThemeResolver for it on each new
     * instance.
     */
    int appId = -1;
    private int pendingPage = -1;
    private boolean useExternalHandler = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it, because a
     * load can begin before the menu and its refresh item exist.
     */
    private boolean pageLoading = false;
    /**
     * While this is false, onCreate leaves WebView geolocation off and
     * onGeolocationPermissionsShowPrompt denies every request.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView callback and origin while a runtime permission request or rationale dialog
     * is open. onRequestPermissionsResult answers them and clears them.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();

    /**
     * Calls a no-argument WebView method by name through reflection.
     */
    private void invokeWebViewMethod(String name) {
        // Skipped until onCreate has assigned webView.
        if (webView != null) {
            try {
                // getMethod finds only a public method with no arguments. Any failure to find or
                // run it, including an exception thrown inside it, is swallowed, so the call
                // quietly does nothing.
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e1) {

            } catch (InvocationTargetException e2) {
            }
        }
    }

    protected final void startRefreshAnimation() {
        // refreshItem stays null until onCreateOptionsMenu runs, so an early page start does
        // nothing here and the menu starts the animation later.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334468_activity_title);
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
        // Parent navigation is offered only when themeHelper reports the material theme.
        return themeHelper.matchesTheme(this, "material");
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

        if (appId == -1) {
            appId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334468_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebChromeHandler());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie settings exist only from API level 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // setPluginState is available only above API level 7.
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom follows zoomEnabled, but the on-screen buttons are always hidden, so
        // zooming is by gesture only.
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // A download is first offered to an app that can view the URL with its MIME type.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException ex) {
                    // try default handler
                    try {
                        // If no app matches the type, the bare URL goes to IntentHelper.openUrl,
                        // and a toast appears only when that also finds no app.
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Get the navigation page if any
        String navPage = "";
        Intent i = getIntent();
        if (i != null) {
            // getStringExtra gives null when the extra is absent, which the null check below
            // covers.
            navPage = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        // If there is a navigation page, load that
        if (navPage != null && !navPage.equals("")) {
            String url = "file:///android_asset/Custompage334468" + navPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // or restore saved state if any
            webView.restoreState(savedInstanceState);
        } else {
            // Reached only on a first creation with no navigation page, and loads the URL kept in
            // a string resource.
            webView.loadUrl(getString(R.string.Custompage334468_webview_content));
        }

        // Load ads
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so that page callbacks and startRefreshAnimation can drive this item's action view.
        refreshItem = menu.findItem(R.id.refresh);
        // Restarts the animation for a load that began before the menu was built.
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load ads
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. The activity handles the key only once
        // there is no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // The reload triggers onPageStarted, which starts the refresh animation again.
                    webView.reload();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Syncing stops while paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Takes the result only when a geolocation prompt is waiting. Any other request goes to
        // the superclass.
        if (requestCode == REQUEST_CODE_LOCATION && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allowed = false;
            // The answer is allowed only if the array is non-empty and every entry is granted. For
            // [GRANTED, DENIED] the loop breaks on the second entry, giving false. An empty array,
            // as with an interrupted request, also gives false.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        allowed = true;
                    } else {
                        allowed = false;
                        break;
                    }
                }
            }
            // retain=false keeps the WebView from remembering the answer for this origin. Clearing
            // the fields afterwards stops a later result from answering the same callback twice.
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the bundle that onCreate restores when there is no
        // navigation page.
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
        setContentView(R.layout.webview_main);
    }


    /**
     * Decides for each navigation whether the WebView loads the URL itself or passes it to another
     * app. It tracks the most recent target in lastUrl.
     */
    private final class WebPageClient extends WebViewClient {
        /**
         * Written by nearly every branch of handleUrlScheme and by both launch helpers. It is read
         * only by the about:blank branch.
         */
        String lastUrl = "";

        private boolean launchUriIntent(Uri uri, String scheme) {
            // Recorded before the launch, so a failed launch still becomes the about:blank replay
            // target.
            lastUrl = uri.toString();
            Intent intent = null;
            try {
                // Any exception from building or starting the intent ends in a toast and a false
                // return.
                intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returning true keeps the WebView from loading the URL; returning false lets it load.
         * Branches are tested in order, so Mivorio URIs and "tel" are always taken before the
         * external-handler check.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Checked first, so these URIs never reach the scheme tests below.
            if (UriUtils.isAppLink(uri)) {
                // Mivorio URI schemes
                if (!IntentHelper.openAppLink(Custompage334468.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                // Returns true even when opening fails, so the WebView never tries to load the
                // URI.
                return true;
            } else if ("tel".equals(scheme)) {
                // phone dialer
                String tel = UriUtils.getPhoneNumber(uri);
                // The number taken from the URI is rebuilt as a dial URI, so the dialer opens
                // without placing a call.
                launchIntentOrToast(Intent.ACTION_DIAL,
                        IntentFactory.prepareUri(tel, 5432),
                        R.string.dialer_not_available);
                return true;
            } else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // sms and smsto are handled here only when the external handler is off. With it
                // on, they reach the external-handler branch below.
                Uri intentUri = IntentFactory.prepareUri(uri, 5432);
                launchUriIntent(intentUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // compose email
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                // open maps
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                // open app store
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // YouTube app
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandler) {
                Uri executeUri = null;
                String executeUrl = null;
                try {
                    // Web URIs stay in the WebView, which the false return allows. Every other URI
                    // is converted and handed to another app.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    executeUri = IntentFactory.toExternalUri(uri);
                    executeUrl = executeUri.toString();

                    // Tries to launch an app (or browser) and load the URL
                    try {
                        // A missing handler only shows a toast. The method still returns true, so
                        // the WebView does not load the URI.
                        IntentHelper.openUrl(view.getContext(), executeUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(
                                getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = executeUrl;
                    return true;
                } catch (Exception e) {
                    // The message names the most specific URI known when the failure happened: the
                    // formatted web URI, then the converted URI if the conversion succeeded, and
                    // otherwise the original.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    } else if (executeUri != null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(executeUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = executeUrl;
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }

                    // Returns true after a failure too, so the WebView never attempts a URI it
                    // could not route.
                    return true;
                }
            } else {
                // This exact asset URL loads as is and leaves lastUrl unchanged.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }
                if ("about:blank".equalsIgnoreCase(url)) {
                    // An about:blank load after a custom-scheme link re-handles that last URL,
                    // otherwise the last URL is loaded again.
                    Uri last = Uri.parse(lastUrl);
                    // The scheme list matches the schemes routed away above. A custom-scheme
                    // target is therefore handled again, while anything else is reloaded in the
                    // WebView.
                    boolean hasScheme = last != null
                        && ("mivorio".equals(last.getScheme())
                        || "tel".equals(last.getScheme())
                        || "mailto".equals(last.getScheme())
                        || "geo".equals(last.getScheme())
                        || "market".equals(last.getScheme())
                        || "vnd.youtube".equals(last.getScheme())
                        || "sms".equals(last.getScheme())
                        || "smsto".equals(last.getScheme()));
                    if (hasScheme) {
                        // last never has the about scheme here, so this call cannot come back into
                        // the about:blank branch.
                        handleUrlScheme(view, last);
                        return true;
                    }
                    // Loads the previous URL in place of about:blank, and returns true to cancel
                    // the blank load.
                    view.loadUrl(lastUrl);
                    return true;
                }

                // Any other URL is recorded and loaded by the WebView.
                lastUrl = url;
                return false;
            }
        }

        private boolean launchIntentOrToast(String action, Uri data, int errorTextId) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // An error text id of 0 means a failure shows no toast.
                if (errorTextId != 0) {
                    Toast.makeText(getApplicationContext(), errorTextId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are written out after each finished page.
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

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24+ overload gets the Uri directly, while the older string overload below
            // parses it. Both end in handleUrlScheme.
            Uri uri = request.getUrl();
            return handleUrlScheme(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and stored as lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrlScheme(view, uri);
        }
    }

    /**
     * Raises storage quotas and decides geolocation prompts. It shares pendingGeoCallback and
     * pendingGeoOrigin with the activity's permission result handler.
     */
    private final class WebChromeHandler extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota becomes twice the estimate: an estimate of 2,000,000 bytes gives a quota
            // of 4,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // The prompt is answered at once only when both fine and coarse location are already
            // granted.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334468.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334468.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

                // skip permissions request where we already have been granted permission
                callback.invoke(origin, true, false);
            } else {
                // store callback and origin for when permission is granted
                pendingGeoCallback = callback;
                // These fields let onRequestPermissionsResult or the dialog listeners answer the
                // WebView later.
                pendingGeoOrigin = origin;

                // request permissions from the operating system
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334468.this, "android.permission.ACCESS_FINE_LOCATION")
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334468.this, "android.permission.ACCESS_COARSE_LOCATION")) {

                    // When the system asks for a rationale, a dialog explains the request before
                    // anything is asked.
                    String msg = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The outcome arrives in onRequestPermissionsResult, which
                                    // answers the parked callback.
                                    ActivityCompat.requestPermissions(Custompage334468.this, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Declining denies at once, with no runtime request.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back or an outside tap counts as declining.
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage334468.this)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                } else {
                    // With no rationale needed, the permissions are requested directly.
                    ActivityCompat.requestPermissions(Custompage334468.this, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
                }
            }
        }
    }
}
