/*
 * Hosts one WebView screen that loads a bundled asset page named in the launching intent, a saved
 * WebView state, or a configured default URL, and sends links the WebView should not show to other
 * apps through intents. onCreate configures the WebView and installs PageChromeClient and
 * PageWebViewClient. The chrome client answers geolocation prompts, parking the WebView callback
 * and origin in shared fields until onRequestPermissionsResult resolves them. The web client's
 * handleUrlOverride dispatches by scheme and records the last handled URL in lastUrl, which an
 * about:blank navigation later replays when the default scheme handler is off. Page start and
 * finish toggle pageLoading and the refresh item's action view, and the pause and resume callbacks
 * pause and resume the WebView and cookie syncing.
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

public class Custompage334382 extends MivorioActivity {
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it is still -1,
     * so a value set earlier is kept.
     */
    int pageMode = -1;
    private int pendingState = -1;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * When true, handleUrlOverride keeps web URIs in the WebView and sends other unmatched schemes
     * out via toExternalUri. When false, sms and smsto links go to openUriWithIntent and the asset
     * and about:blank handling at the end applies. It starts true and this class never changes it.
     */
    private boolean useDefaultSchemeHandler = true;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
     * loading state if the menu is built after a load began.
     */
    private boolean pageLoading = false;
    /**
     * Stays false in this class, so geolocation is not switched on in onCreate and every prompt is
     * answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings in onCreate at once.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation request, with pendingLocationOrigin, while the rationale
     * dialog or system permission dialog is open; onRequestPermissionsResult answers and clears
     * both.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	static private ThemeChecker themeHelper = new ThemeChecker();

	@Override
	protected boolean isParentReachable() {
		// Parent navigation depends on whatever themeHelper reports for the "material" theme on
		// this activity.
		return themeHelper.matchesTheme(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334382_activity_title);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pageMode == -1)
            pageMode = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Custompage334382_activity_title);

        // Must run before any CookieSyncManager.getInstance() call in onResume, onPause and
        // onPageFinished; getInstance throws IllegalStateException if createInstance was never
        // called.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // The chrome client is installed before any page loads, so geolocation prompts and storage
        // quota requests from the first page are handled.
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so storage lands in the app's own databases
        // folder under /data/data.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and third-party cookie control exist only from API 21; compatibility
        // mode lets some insecure subresources load inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // ECLAIR_MR1 is API 7, so plugin state is set from API 8, the first level that has
        // setPluginState.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays on when zoomEnabled is true, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are not saved by the WebView; the URL and MIME type go to an ACTION_VIEW
        // intent. If no app takes that pair, IntentHelper.openUrl is tried with the bare URL, and
        // if that also finds no app a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String navPage = "";
        Intent intent = getIntent();
        if (intent != null)
            navPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        if (navPage != null && !navPage.equals("")) {
            String fileUrl = "file:///android_asset/" + "Custompage334382" + navPage;
            webView.loadUrl(fileUrl);
        } else if (savedInstanceState != null) {
            // Reads the bundle that onSaveInstanceState filled through webView.saveState.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage334382_webview_content));
        }

        // The same ad call is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so page callbacks can expand and collapse it; it stays null until the menu exists,
        // which updateRefreshIcon and onPageFinished check.
        refreshItem = menu.findItem(R.id.refresh);
        // If a load started before the menu existed, onPageStarted's expand did nothing, so it is
        // redone here.
        if (pageLoading)
            updateRefreshIcon();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            // Reload is consumed even if the WebView is not set up yet.
            if (webView != null)
                webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
    /**
     * Expanding the refresh item's action view is how loading is shown; onPageFinished collapses
     * it.
     */
    protected final void updateRefreshIcon() {
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }

    private final class PageChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(
                String origin,
                GeolocationPermissions.Callback callback) {
            // With geolocation off the origin is denied at once without any dialog. In every
            // invoke call the third argument is false, so the decision is not remembered and the
            // WebView asks again next time.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334382.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334382.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Both permissions already granted: allow this origin for this request only.
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before asking so the result handler or dialog listeners can answer; a
                    // second prompt before an answer overwrites the pair.
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;
                    // If neither permission needs a rationale the system dialog opens directly;
                    // otherwise the explanation dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334382.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334382.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Request permission from system
                        ActivityCompat.requestPermissions(Custompage334382.this, locationPermissions, 1);
                    } else {
                        // Explain why we need permission
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogClickedListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK leads to the system request, whose result arrives in
                                // onRequestPermissionsResult; Cancel denies the origin straight
                                // away.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request permission from system
                                        ActivityCompat.requestPermissions(Custompage334382.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog with back or an outside tap also denies,
                                // so the page is not left waiting for an answer.
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334382.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickedListener)
                                .setNegativeButton(android.R.string.cancel, dialogClickedListener)
                                .setOnCancelListener(cancelListener).create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
        
        @Override
    	public void onExceededDatabaseQuota(String url,
    			String databaseIdentifier, long currentQuota,
    			long estimatedSize, long totalUsedQuota,
    			WebStorage.QuotaUpdater quotaUpdater) {
    		// Grants twice the estimated size; for example an estimate of 5 MB gives a 10 MB
    		// quota.
    		quotaUpdater.updateQuota(estimatedSize*2);
    	}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 with a pending prompt is handled here; any other result goes to the
        // superclass.
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
            boolean allGranted = true;
            // An empty result array, which Android returns when the request is interrupted, counts
            // as a denial; otherwise one denied entry denies the whole request.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            } else {
                allGranted = false;
            }
            // Answers the WebView and then clears the pair, so a later result for code 1 goes to
            // the superclass instead.
            pendingLocationCallback.invoke(pendingLocationOrigin, allGranted, false);
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    private final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL loaded, blocked or sent to another app; the about:blank branch of
         * handleUrlOverride replays it.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource (WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are swallowed here, which also keeps a null from reaching
            // Uri.parse.
            if (url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24 overload feeds the same handler as the string version.
            return handleUrlOverride(view, request.getUrl());
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load.
         * Checks run in order: app links, fixed schemes, the default handler, then asset and
         * about:blank handling.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            // App links are consumed even when opening fails; the user sees a
            // toast instead.
            if (UriUtils.isAppLink(uri))
            {
                if (IntentHelper.openAppLink(Custompage334382.this, uri))
                {
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening failed.
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme))
            {
                // ACTION_DIAL opens the dialer with the number filled in without placing a call.
                // As in every scheme branch, the link is consumed even when
                // startIntentWithFallback fails.
                startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // With the default handler on, sms links skip this and reach the default branch below.
            if (!useDefaultSchemeHandler && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                openUriWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme))
            {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme))
            {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme))
            {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme))
            {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // Every path in this branch returns, so the code after it runs only when
            // useDefaultSchemeHandler is false.
            if (useDefaultSchemeHandler)
            {
                Uri fallbackUri = null;
                String fallbackUrl;
                try
                {
                    // Pages the WebView can show stay inside the app
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = urlString;
                        return false;
                    }
                    // Anything else goes to another app; a missing app gives a toast, but the link
                    // is still consumed and recorded.
                    fallbackUri = IntentFactory.toExternalUri(uri);
                    fallbackUrl = fallbackUri.toString();
                    try
                    {
                        IntentHelper.openUrl(view.getContext(), fallbackUrl);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fallbackUrl;
                    return true;
                }
                catch (Exception ex)
                {
                    // Any exception above lands here. The toast names the most specific URI known:
                    // a formatted web URI, then the converted fallback URI if one was built, else
                    // the original.
                    String errorMessage;
                    if (UriUtils.isWebUri(uri))
                        errorMessage = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
                    else if (fallbackUri != null)
                    {
                        errorMessage = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri));
                        fallbackUrl = fallbackUri.toString();

                        // Show error message
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

                        lastUrl = fallbackUrl;
                        return true;
                    }
                    else
                        errorMessage = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
                    // Show error message
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

                    lastUrl = urlString;
                    return true;
                }
            }
            // This exact asset URL is left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(urlString))
            {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(urlString))
            {
                // about:blank replays lastUrl: if its scheme is one handled above it goes back
                // through handleUrlOverride, whose result is ignored; otherwise the WebView loads
                // it. For example, after "tel:123" the dialer is opened again.
                Uri lastUri = Uri.parse(lastUrl);
                String lastScheme = lastUri != null ? lastUri.getScheme() : null;
                boolean isAppScheme = "mivorio".equals(lastScheme)
                        || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme)
                        || "geo".equals(lastScheme)
                        || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme)
                        || "sms".equals(lastScheme)
                        || "smsto".equals(lastScheme);
                if (isAppScheme)
                {
                    handleUrlOverride(view, lastUri);
                }
                else
                    view.loadUrl(lastUrl);
            }
            else
            {
                // Asset pages and any other URL reaching here load in the WebView and are
                // recorded.
                lastUrl = urlString;
                return false;
            }
            // Only the about:blank path reaches this, so that navigation is always consumed.
            return true;
        }
        
        /**
         * Records the URI before trying, so lastUrl is set even on failure. Returns true when the
         * activity starts; any exception shows the toast unless errorStringId is 0, then returns
         * false.
         */
        private boolean startIntentWithFallback(String intentAction, android.net.Uri uri, int errorStringId)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(intentAction, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorStringId != 0)
                {
                    String errorMessage = getString(errorStringId);
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Like startIntentWithFallback, but the intent is built by IntentHelper.createIntent from
         * the URI and scheme, and failure always shows the same no-app toast.
         */
        private boolean openUriWithIntent(android.net.Uri uri, String uriScheme)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, uriScheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(
                        getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            // Does nothing until the menu is built; onCreateOptionsMenu covers that case.
            updateRefreshIcon();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if ((refreshItem != null))
                MenuItemCompat.collapseActionView(refreshItem);

            // Flushes cookies to storage after every finished page, so a session survives the
            // process ending.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url)
        {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // Passes every request through unchanged.
            return super.shouldInterceptRequest(view, url);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume is looked up by name; if the platform lacks it nothing happens.
        // startSync here pairs with stopSync in onPause.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView the same reflective way before cookie syncing stops.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
        // look up.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the WebView's history into the bundle that onCreate restores when no asset page is
        // named in the intent.
        webView.saveState(outState);
    }
    
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }
    
    // Calls a WebView method by name, if this platform version has it
    private void invokeWebViewMethod(String methodName)
    {
        // With no WebView nothing happens; a missing method, access failure or exception thrown
        // inside the call is swallowed.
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
}
