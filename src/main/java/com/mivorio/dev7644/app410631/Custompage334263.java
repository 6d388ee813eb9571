/*
 * Shows one page in a WebView and decides, link by link, whether the WebView loads it or another
 * app opens it. onCreate configures the WebView, attaches ChromeClient for storage quota and
 * location prompts and NavigationClient for link routing, then loads a page chosen from the launch
 * intent, saved state or a string resource. NavigationClient and the options menu share the
 * loading flag and refreshItem, so the refresh spinner shows even when the menu is built after a
 * page has started loading. A location prompt is parked in geoCallback and geoOrigin until the
 * dialog listener or onRequestPermissionsResult (request code 1) answers it. Pause and resume are
 * forwarded to the WebView by reflection, and cookie syncing is started and stopped alongside
 * them.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Custompage334263 extends MivorioActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means the style is not resolved yet; onCreate fills it from ThemeResolver only while it
     * still holds -1.
     */
    int styleId = -1;
    private int position = -1;
    /**
     * Static, so one instance is shared by every instance of this activity; only isParentReachable
     * reads it.
     */
    private static ThemeChecker themeHelper = new ThemeChecker();

    /**
     * Both location permissions are requested together with request code 1, and
     * onRequestPermissionsResult grants access only if every entry in the result is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * When true, handleUrl hands non-web links to other apps through the generic branch, and the
     * sms/smsto branch, which requires false, is skipped.
     */
    private boolean useExternalHandlers = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to restore
     * the spinner on a menu created mid-load.
     */
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and every location prompt is refused at
     * once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds the WebView's pending location prompt across the asynchronous permission request;
     * cleared once onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and invokes it; a missing method or one
     * that throws is silently ignored, and a null webView makes this a no-op.
     */
    private void callWebViewMethod(String methodName) {
        if(webView != null) {
            try {
                Class[] args = new Class[0];
                Object[] vals = new Object[0];
                Method method = WebView.class.getMethod(methodName, args);

                method.invoke(webView, vals);
            }
            catch (NoSuchMethodException e) {
                // Nothing to do
            }
            catch (IllegalAccessException e) {
                // Nothing to do
            }
            catch (InvocationTargetException e) {
                // Nothing to do
            }
        }
    }

    /**
     * Expanding the refresh item's action view shows the progress spinner; before the menu exists
     * refreshItem is null and nothing happens, which is why onCreateOptionsMenu calls this again.
     */
    protected final void showRefreshIcon() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota (String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimated size, e.g. an estimate of 5 MB gives a quota of
            // 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Three outcomes: grant at once if both permissions are held, ask the user if not, or
            // refuse if geolocation is disabled.
            if (geolocationEnabled) {
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334263.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334263.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // The final false means the WebView does not retain this answer for later
                    // visits to the origin.
                    callback.invoke(origin, true, false);
                }
                else {
                    // Stored before asking because the answer arrives later, in the dialog
                    // listeners or in onRequestPermissionsResult.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // When the system wants no rationale for either permission, the request is
                    // made directly; otherwise an explanatory dialog comes first and only its OK
                    // button triggers the request.
                    if ((!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334263.this, Manifest.permission.ACCESS_FINE_LOCATION)) && (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334263.this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        ActivityCompat.requestPermissions(Custompage334263.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener locationGrantClicked = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Only the two buttons the dialog sets are handled; OK starts the
                                // system request and Cancel refuses the page's prompt straight
                                // away.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Custompage334263.this, locationPermissions, 1);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    }
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside tap counts as a refusal.
                        DialogInterface.OnCancelListener locationGrantCancelled = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        AlertDialog dialog = new AlertDialog.Builder(Custompage334263.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, locationGrantClicked)
                                .setNegativeButton(android.R.string.cancel, locationGrantClicked)
                                .setOnCancelListener(locationGrantCancelled)
                                .create();
                        dialog.show();
                    }
                }
            }
            else
                callback.invoke(origin, false, false);
        }


    }

    /**
     * lastUrl records the most recent URL this client handled or let the WebView load, so an
     * about:blank navigation can recover to it.
     */
    private final class NavigationClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Records the URI before trying, so recovery sees it even if no app opens it; returns
         * false and shows a toast on any exception, though handleUrl ignores the result.
         */
        private boolean startIntentFromUri(Uri uri, String intentType) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, intentType);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * A messageId of 0 suppresses the toast when no activity can handle the intent.
         */
        private boolean launchIntent(String action, Uri uri, int messageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (messageId != 0)
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Clears the loading flag, collapses the spinner and flushes cookies to storage.
         */
        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            showRefreshIcon();
        }

        public final void onReceivedError(WebView view, int errorCode,
                                          String description, String failingUrl) {
        }

        /**
         * Passes every request through to the default handling without changes.
         */
        @SuppressLint("NewApi")
        @Override
        public final WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returning true stops the WebView from loading the URI, returning false lets it load; app
         * links are checked first, then specific schemes, then generic external handling, then
         * loading in the WebView.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            final String urlScheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334263.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            if ("tel".equals(urlScheme)) {
                Uri phoneUri = IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);

                return true;
            } else if (!useExternalHandlers && ("sms".equals(urlScheme) || "smsto".equals(urlScheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                startIntentFromUri(smsUri, urlScheme);
                return true;
            } else if ("mailto".equals(urlScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(urlScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(urlScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(urlScheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandlers) {
                // Links the WebView should not show itself are handed to another app
                Uri intentUri = null;
                try {
                    // Web URIs stay in the WebView.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    // lastUrl gets the converted URI, so recovery would retry the converted form.
                    intentUri = IntentFactory.toExternalUri(uri);
                    // lastUrl records the converted form, not the URL the page asked for.
                    url = intentUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                } catch (Exception e) {
                    // The toast shows the best available form: a formatted web URI, else the
                    // converted URI if conversion succeeded, else the original.
                    if (UriUtils.isWebUri(uri))
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    else if (intentUri != null)
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }
            } else if (!"file:///android_asset/webkit/".equals(url)) {
                // For example, if lastUrl is "tel:123", handleUrl runs again and opens the dialer;
                // if it is an https page, that page is reloaded in the WebView.
                if ("about:blank".equalsIgnoreCase(url)) { // Try to recover
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean shouldHandleUrl = false;
                    if (lastUri != null) {
                        String scheme = lastUri.getScheme();
                        if ("mivorio".equals(scheme) ||
                                "tel".equals(scheme) ||
                                "mailto".equals(scheme) ||
                                "geo".equals(scheme) ||
                                "market".equals(scheme) ||
                                "vnd.youtube".equals(scheme) ||
                                "sms".equals(scheme) ||
                                "smsto".equals(scheme)) {
                            shouldHandleUrl = true;
                        }
                    }

                    if (shouldHandleUrl) {
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }

                lastUrl = url;
                return false;
            } else {
                return false;
            }
        }

        /**
         * Used on API 24 and up; older platforms call the String overload below.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and recorded as is.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

    }

    /**
     * The parent is reachable only when the theme helper reports the "material" theme.
     */
    @Override
    protected boolean isParentReachable() { return themeHelper.matchesTheme(this, "material"); }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource rather than from code.
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {  return true;}
    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334263_activity_title);
    }

    protected void setContentView() {
		// The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
		// look up by id.
		setContentView(R.layout.webview_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clients and settings are all set before any content loads, so the first navigation
        // already goes through NavigationClient.
        super.onCreate(savedInstanceState);

        if (styleId == -1) {
            styleId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334263_activity_title);

        // Creates the instance that onPageFinished, onPause and onResume later fetch with
        // getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new NavigationClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The storage path is built from this app's package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content and third-party cookie settings are applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // we definitely don't want the on-screen zoom buttons
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Tries to view the download with its MIME type, falls back to opening the URL through
        // IntentHelper, and shows a toast if neither finds an app.
        webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent,
                                              String contentDisposition, String mimetype,
                                              long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Context context = webView.getContext();
                    try {
                        IntentHelper.openUrl(context, url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String url = "";

        Intent intent = getIntent();
        if (intent != null) {
            // Get the passed Uri, which should end in the page name.
            url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        if (url != null && !url.equals("")) {
            url = "file:///android_asset/Custompage334263" + url;
            webView.loadUrl(url);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                url = getString(R.string.Custompage334263_webview_content);
                webView.loadUrl(url);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Captured so page callbacks can expand or collapse its action view.
        refreshItem = menu.findItem(R.id.refresh);

        // A page may have started loading before the menu existed.
        if (loading)
            showRefreshIcon();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first and leaves the activity only when there is none.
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
                // Reloads the current page; onPageStarted then shows the spinner.
                webView.reload();
            }
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the WebView by reflection, so a missing method is ignored.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending location prompt is handled here; anything else goes
        // to the superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        else {
            boolean allPermissionsAllowed = true;
            // An empty result, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0) {
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsAllowed = false;
                        break;
                    }
                }
            }
            else
                allPermissionsAllowed = false;
            geoCallback.invoke(geoOrigin, allPermissionsAllowed, false);
            // Cleared so that a later result cannot answer the same prompt twice.
            geoCallback = null;
            geoOrigin = null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with restoreState in onCreate, which is used only when no page extra is present.
        super.onSaveInstanceState(outState);
        // Save the state of the WebView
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
}
