/*
 * Activity that shows one page in a WebView and decides, link by link, whether the WebView loads a
 * URL or another app handles it. onCreate configures the WebView and picks the first content: an
 * asset page named by an intent extra, else saved state, else a URL from resources.
 * CustomWebViewClient routes links and records the last one in lastUrl, and its page callbacks
 * drive the refresh menu item through pageLoading. Geolocation prompts from CustomWebChromeClient
 * are parked in the pending fields until a dialog answer or onRequestPermissionsResult settles
 * them.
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

public class Custompage205302 extends MivorioActivity {
    /**
     * Both permissions are requested together and are checked one by one, both in the prompt
     * handler and in the rationale test.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    private static ThemeChecker activityHelper = new ThemeChecker();
    WebView webView;
    MenuItem refreshItem;
    /**
     * Resolved once in onCreate; -1 means not yet resolved.
     */
    int themeId = -1;
    private int unusedState = -1;
    private boolean handleExternally = true;
    /**
     * True between onPageStarted and onPageFinished, so a menu created mid-load can show the
     * indicator at once.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handler; while it is false, every
     * prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * A prompt callback and its origin, held from the prompt until the permission result. Both
     * must be set for onRequestPermissionsResult to act.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method, an
     * access failure or an exception thrown inside the method is swallowed, and a null webView
     * makes this a no-op.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null)
            try {
                WebView.class.getMethod(methodName).invoke(webView);
                return;
            } catch (NoSuchMethodException e) {
                return;
            } catch (IllegalAccessException e) {
                return;
            } catch (InvocationTargetException e) {
                return;
            }
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator; before the menu
     * exists this does nothing.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage205302_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        // Parent navigation is offered only when the shared ThemeChecker matches this activity
        // against "material".
        return activityHelper.matchesTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage205302_activity_title);
        // The cookie sync singleton must exist before onPause, onResume and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = ((WebView) findViewById(R.id.webView1));
        webView.setWebChromeClient(new CustomWebChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        WebSettings settings = webView.getSettings();
        String packageName = getPackageName();
        // Web databases are kept under the app's private data directory, built from the package
        // name.
        settings.setDatabasePath("/data/data/" + packageName + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(2);
            // Third-party cookies are accepted for this WebView on API 21 and up.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons stay hidden even when pinch zoom is on.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is offered to any app that can view the URL with its MIME type. If there is
        // none, the URL goes to IntentHelper.openUrl, and a toast appears only when that also
        // finds no app.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                                              String mimetype, long contentLength) {
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setDataAndType(Uri.parse(downloadUrl), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), downloadUrl);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if ((navigationPage != null) && (!navigationPage.equals(""))) {
            String pageUrl = "file:///android_asset/Custompage205302" + navigationPage;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage205302_webview_content));
        }
        // onDelayedAdLoad repeats this load into the same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so the page callbacks can expand and collapse it. A load already running when the
        // menu is built starts the indicator here.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For this key code, WebView history is used first; only when there is nothing to go back
        // to does the activity handle the key.
        if ((keyCode == 4) && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the refresh item as handled even when there is no WebView to reload.
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the WebView reflectively, and cookie syncing is
        // stopped and restarted in step.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the one passed to requestPermissions; results that arrive without
        // a parked prompt go to the superclass.
        if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
            boolean granted = true;
            // Granted only if the array is non-empty and every entry is zero. For example, {0, -1}
            // denies at the second entry, and an empty array denies too.
            if (grantResults.length > 0) {
                int count = grantResults.length;
                int index = 0;
                while (true) {
                    if (index >= count) {
                        break;
                    }
                    if (grantResults[index] != 0) {
                        granted = false;
                        break;
                    }
                    ++index;
                }
            } else {
                granted = false;
            }
            // The answer is not retained, so the WebView asks again on a later request. The parked
            // fields are then cleared, so one result is never applied twice.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves history into the same bundle that onCreate passes to restoreState.
        webView.saveState(outState);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    private final class CustomWebViewClient
            extends WebViewClient {
        /**
         * The last URL handled or handed off, which the about:blank case replays. It is updated
         * before each intent launch, even one that fails.
         */
        String lastUrl = "";

        private CustomWebViewClient() {
        }


        /**
         * Builds the intent through IntentHelper.createIntent; any exception shows a toast and
         * yields false.
         */
        private boolean launchUriIntent(Uri uri, String extra) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, extra);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true when the link was handled here (by an intent, a toast or a reload) and
         * false to let the WebView load it. App links are tried first, then fixed schemes. When
         * handleExternally is true, its branch takes every remaining URL, so the webkit-asset,
         * about:blank and default branches are reached only when it is false.
         */
        private boolean handleUrlOverride(WebView view, Uri intentUri) {
            String scheme = intentUri.getScheme();
            String url = intentUri.toString();
            if (UriUtils.isAppLink(intentUri)) {
                if (!IntentHelper.openAppLink(Custompage205302.this, intentUri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = intentUri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // A dialing failure only shows a toast; true is returned either way, so the
                // WebView never loads the tel link.
                launchIntent("android.intent.action.DIAL",
                        IntentFactory.prepareUri(UriUtils.getPhoneNumber(intentUri), 5432),
                        R.string.dialer_not_available);
                return true;
            } else if ((!handleExternally)
                    && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                // SMS links are routed here only when not handling externally; otherwise they
                // reach the external branch below.
                launchUriIntent(IntentFactory.prepareUri(intentUri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(intentUri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(intentUri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(intentUri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(intentUri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            } else if (handleExternally) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    // Web URLs stay in the WebView.
                    if (UriUtils.isWebUri(intentUri)) {
                        lastUrl = url;
                        return false;
                    }
                    // Other URLs are converted and opened elsewhere. A missing app only shows a
                    // toast, and the URL still counts as handled.
                    externalUri = IntentFactory.toExternalUri(intentUri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Any other failure falls through to the error message below.
                }
                // Picks what to name in the message: a web URL in display form, else the converted
                // URL if conversion finished before the failure, else the original.
                if (UriUtils.isWebUri(intentUri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.formatForDisplay(UriUtils.toDisplayString(intentUri))),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }
                if (externalUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = externalUrl;
                    return true;
                }
                Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)),
                        Toast.LENGTH_SHORT).show();
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                boolean isAppScheme = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    isAppScheme = "mivorio".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme);
                }
                if (isAppScheme) {
                    handleUrlOverride(view, lastUri);
                    return true;
                } else {
                    view.loadUrl(lastUrl);
                    return true;
                }
            } else {
                lastUrl = url;
                return false;
            }
        }

        /**
         * lastUrl is recorded before the attempt, and a stringId of 0 suppresses the toast.
         * Callers ignore the result and return true either way.
         */
        private boolean launchIntent(String action, Uri uri, int stringId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (stringId != 0) {
                    Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Clears the loading state, collapses the indicator and flushes cookies to storage.
         */
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            startRefreshAnimation();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * On API 24 and up, the WebView calls this request-based overload; both overloads end in
         * handleUrlOverride.
         */
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and swallowed, so nothing loads.
            if ((url != null) && (!url.equals(""))) {
                return handleUrlOverride(view, Uri.parse(url));
            }
            lastUrl = url;
            return true;
        }
    }

    private final class CustomWebChromeClient
            extends WebChromeClient {
        private CustomWebChromeClient() {
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Doubles the estimate; for example, an estimated 5 MB database gets a 10 MB quota.
            quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
        }

        /**
         * Denies at once when geolocation is off and allows at once when both permissions are
         * held. Otherwise it parks the prompt and asks, showing a rationale dialog first when
         * either permission calls for one.
         */
        public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage205302.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage205302.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                    return;
                }
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                if ((ActivityCompat.shouldShowRequestPermissionRationale(Custompage205302.this, "android.permission.ACCESS_FINE_LOCATION")) || (ActivityCompat.shouldShowRequestPermissionRationale(Custompage205302.this, "android.permission.ACCESS_COARSE_LOCATION"))) {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // The positive button requests permission; the negative button falls
                            // through and denies; any other value does nothing.
                            switch (which) {
                                default:
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage205302.this, locationPermissions, 1);
                                    return;
                                case DialogInterface.BUTTON_NEGATIVE:
                            }
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog without pressing a button denies, just like
                            // the negative button.
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Custompage205302.this).setMessage(message)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(cancelListener).create()
                            .show();
                    return;
                }
                // No rationale is needed, so permission is requested directly; the answer comes
                // back in onRequestPermissionsResult under code 1.
                ActivityCompat.requestPermissions(Custompage205302.this, locationPermissions, 1);
                return;
            }
            callback.invoke(origin, false, false);
        }
    }
}
