/*
 * Shows one in-app web page in a WebView, with a refresh menu item, cookie syncing and a content
 * ad below it. onCreate sets up the WebView and loads a start page: a bundled asset page named in
 * the launching intent, saved history, or the default content URL. The two inner clients hook into
 * the WebView's callbacks. ChromeClient grants storage quota and runs the location permission
 * flow, which onRequestPermissionsResult completes. UrlLoadingClient decides for each navigation
 * whether the WebView loads it or an outside app is launched, and it shares the loading flag and
 * refreshItem with the menu code.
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
import android.webkit.WebSettings.PluginState;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334665 extends MivorioActivity {
    /**
     * Null until onCreateOptionsMenu runs, so every use of it is guarded by a null check.
     */
    MenuItem refreshItem;
    WebView webView;

    /**
     * The value -1 means not yet resolved; onCreate replaces it once through ThemeResolver.
     */
    int appId = -1;

    private int state = -1;
    
    /**
     * When true, non-web links that are not handled by a specific scheme branch are sent to
     * outside apps. When true it also sends sms and smsto links down that outside path rather than
     * the dedicated SMS branch.
     */
    private boolean handleExternally = true;
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    
    /**
     * Holds the WebView's location request while the runtime permission dialog is open. It is
     * answered in onRequestPermissionsResult and cleared there, together with pendingGeoOrigin.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;


    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    
    private static ThemeChecker themeHelper = new ThemeChecker();


    /**
     * Calls a public no-argument WebView method by name through reflection. If the method is
     * missing or throws, the exceptions are caught and ignored, so the call is simply a no-op in
     * that case.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            Method method;
            try {
                method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    private static boolean isInsideAssetFolder(String url) {
        for (String segment : Uri.parse(url).getPathSegments()) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expanding the refresh item's action view is how a load in progress is shown; onPageFinished
     * collapses it again.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334665_activity_title);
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
		// Whether the parent screen can be reached depends only on ThemeChecker matching the
		// "material" theme for this activity.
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
        
        setToolbarTitle(R.string.Custompage334665_activity_title);
        
        // CookieSyncManager must be created before the getInstance calls in onResume, onPause and
        // onPageFinished. onCreate runs before all of them.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // geolocationEnabled is also checked in ChromeClient, which denies every location prompt
        // while it is false.
        if (this.geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new UrlLoadingClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// Compatibility mode lets a secure page load some insecure subresources. Both this and
        	// third-party cookies exist only from Lollipop on, hence the version check.
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager cookieManager = CookieManager.getInstance();
        	cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(PluginState.ON);
        
        // The zoom-related settings all follow zoomEnabled. Display controls are always hidden, so
        // when zoom is on, zooming works by gesture without on-screen buttons.
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        
        // Downloads are never fetched by the WebView. The URL and its MIME type go to any app that
        // can view them. If none exists, IntentHelper.openUrl is tried next, and if that also
        // finds no app a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            /**
             * Detect when the user clicks a content link on the page whose target results in a download (e.g., a pdf file).
             * Pass the download url to an external app which can handle the download (e.g., a browser).
             */
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype); 
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        // The NAVIGATION_PAGE extra is a path appended to the asset folder of this page. A missing
        // or empty extra selects saved history or the default URL instead.
        String startPage = "";
        Intent startIntent = getIntent();
        if (startIntent != null) {
            startPage = startIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if (startPage==null || startPage.equals("")) {
            if (savedInstanceState != null) {
                // History saved in onSaveInstanceState is restored only when no start page was
                // requested. An explicit page wins over restored state.
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage334665_webview_content));
            }
        } else {
            String pageUrl = "file:///android_asset/Custompage334665" + startPage;
            if (isInsideAssetFolder(pageUrl)) {
                webView.loadUrl(pageUrl);
            } else {
                webView.loadUrl(getString(R.string.Custompage334665_webview_content));
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The page may already be loading before the menu exists, because onPageStarted can run
        // first. Starting the animation here keeps the menu in step with the loading flag.
        refreshItem = menu.findItem(R.id.refresh);

        if (loading)
            startRefreshAnimation();
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same placement is loaded into the same layout as in onCreate, this time after the
        // base class's delayed-load hook.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first. Only when there is no earlier page does
        // the key reach the activity, which then closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.refresh) {
            if (webView != null)
                webView.reload();
            
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView and stopping cookie sync mirror the resume steps in onResume.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the location request made by ChromeClient. The pending callback and
        // origin must both be set, or else the result is passed to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean permissionGranted = false;
            // Grant only if the array is non-empty and every entry is granted. For example,
            // {GRANTED, DENIED} sets true and then false and stops. An empty array, as when the
            // request is interrupted, leaves false.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                    permissionGranted = true;
                }
            }
            
            // The final false means the WebView does not remember this answer for the origin, so a
            // later request prompts again.
            pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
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
        // Saves the WebView's back/forward history into the bundle that onCreate restores from.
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
		// Supplies the layout that holds the webView1 and contentAdLayout views looked up in
		// onCreate.
		setContentView(R.layout.webview_main);
	}


    /**
     * Receives WebView callbacks for storage quota and location prompts.
     */
    private final class ChromeClient extends WebChromeClient {
        @Override
	    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
	        // Grants twice the size the page estimates it needs. For example, an estimate of 5 MB
	        // gives a quota of 10 MB, which leaves room before the next quota callback.
	        long newQuota = estimatedSize * 2;
	        quotaUpdater.updateQuota(newQuota);
	    }
        
        @Override
	    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both permissions must already be held for an immediate grant. Otherwise the
                // callback is parked in the pending fields and the answer comes later, from the
                // dialog or from onRequestPermissionsResult.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334665.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334665.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // When Android advises showing a rationale, a dialog explains the request
                    // first. OK starts the permission request, and Cancel or dismissing the dialog
                    // denies the location at once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334665.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                	        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334665.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String message = getString(R.string.location_permission_request);
                    	
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
	                    	public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
		                            ActivityCompat.requestPermissions(Custompage334665.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								}
	                        }
	                    };
	                    
	                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
	                        public final void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
						};
	                    
	                    AlertDialog dialog = new AlertDialog.Builder(Custompage334665.this).setMessage(message)
	                    		.setPositiveButton(android.R.string.ok, dialogListener)
	                    		.setNegativeButton(android.R.string.cancel, dialogListener)
	                    		.setOnCancelListener(cancelListener)
	                    		.create();
	                    dialog.show();
                    } else {
                        // No rationale is needed, so the system permission dialog is requested
                        // directly. Its result arrives in onRequestPermissionsResult with request
                        // code 1.
                        ActivityCompat.requestPermissions(Custompage334665.this, locationPermissions, 1);
                    }
		        }
            } else {
                // Location is turned off for this page, so every prompt is denied without asking
                // the user.
                callback.invoke(origin, false, false);
            }
        }
    }
    
    /**
     * Decides how each navigation is handled. It returns true when the WebView must not load the
     * URL itself, because an app was launched or the URL was dropped.
     */
    private final class UrlLoadingClient extends WebViewClient {
        /**
         * The most recent URL either handled or allowed. The about:blank branch of
         * handleUrlOverride replays it.
         */
        String lastUrl = "";
        
        /**
         * Records the URI as lastUrl before trying, so a failed launch is still remembered. Any
         * exception yields false, with a toast unless errorMessageId is 0.
         */
        private boolean launchIntent(String intentType, Uri uri, int errorMessageId) {
            this.lastUrl = uri.toString();
            
            try {
                Intent intent = new Intent(intentType, uri);
                
                startActivity(intent);
                
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0)
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                
                return false;
            }
        }
        
        /**
         * Like launchIntent, except IntentHelper builds the intent from the URI and scheme. Its
         * failure toast is always the generic "no app found" message.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                
                startActivity(intent);
                
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                
                return false;
            }
        }
        
        private boolean handleUrlOverride(WebView view, Uri uri) {
            boolean overridden = false;
            String scheme = uri.getScheme();
            String url = uri.toString();
            
            // App links are always consumed, even when no app opens them.
            if (UriUtils.isAppLink(uri)) {
                if (! IntentHelper.openAppLink(Custompage334665.this, uri))
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                
                this.lastUrl = uri.toString();
                
                overridden = true;
            } else {
                boolean handled = false;
                
                // Handle any intent URLs; these are always consumed, even if no app could open them
                if ("tel".equals(scheme)) {
                    launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                    overridden = true;
                    handled = true;
                } else if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    // Reached only when handleExternally is false; otherwise SMS links fall
                    // through to the outside-app path below.
                    Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                    launchIntentForUri(smsUri, scheme);
                    overridden = true;
                    handled = true;
                } else if ("mailto".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    overridden = true;
                    handled = true;
                } else if ("geo".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    overridden = true;
                    handled = true;
                } else if ("market".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    overridden = true;
                    handled = true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    overridden = true;
                    handled = true;
                }
                
                
                // Handle any external URLs if configured for external handling
                if (!handled) {
                    if (handleExternally) {
                        // failed is set only by an exception that is not an
                        // ActivityNotFoundException from openUrl, which has its own toast. Such
                        // exceptions can come from isWebUri, toExternalUri or openUrl.
                        boolean failed = false;
                        Uri intentUri = null;
                        try {
                            if (UriUtils.isWebUri(uri)) {
                                // Web URLs stay in the WebView
                                this.lastUrl = uri.toString();
                                overridden = false;
                            } else {
                                intentUri = IntentFactory.toExternalUri(uri);
                                url = intentUri.toString();
                                try {
                                    IntentHelper.openUrl(view.getContext(), url);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                                }
                                this.lastUrl = url;
                                
                                overridden = true;
                            }
                        } catch (Exception ex) {
                            failed = true;
                        }
                        
                        // If the URL could not be opened externally, report the failure.
                        if (failed) {
                            // The toast names the most specific form reached before the failure:
                            // the web URI, the converted intent URI if it was built, or else the
                            // original URI. The navigation is consumed in every case.
                            if (UriUtils.isWebUri(uri)) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                                this.lastUrl = uri.toString();
                            } else if (intentUri != null) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                                this.lastUrl = url;
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                                this.lastUrl = uri.toString();
                            }
                            
                            overridden = true;
                        }
                    } else {
                        // The WebView's internal webkit asset page always loads normally.
                        if ("file:///android_asset/webkit/".equals(url)) {
                            overridden = false;
                        } else if ("about:blank".equalsIgnoreCase(url)) {
                            // A jump to about:blank is not shown. The last remembered URL is
                            // retried instead: it is re-dispatched through this method if its
                            // scheme is one of the intent schemes listed, or else loaded in the
                            // WebView.
                            Uri lastUri = Uri.parse(this.lastUrl);
                            if (lastUri != null) {
                                String lastScheme = lastUri.getScheme();
                                boolean isIntent = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                                    "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
                                    "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                                if (isIntent) {
                                    handleUrlOverride(view, lastUri);
                                    overridden = true;
                                } else {
                                    view.loadUrl(this.lastUrl);
                                    overridden = true;
                                }
                            } else {
                                view.loadUrl(this.lastUrl);
                                overridden = true;
                            }
                        } else {
                            // Every other URL loads in the WebView and becomes the new lastUrl.
                            this.lastUrl = url;
                            overridden = false;
                        }
                    }
                }
            }
            
            return overridden;
        }
        
        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clearing the flag keeps onCreateOptionsMenu from restarting the animation once the
            // load is done.
            loading = false;
            
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            
            // Flushes cookies after each page so a login or session survives the app being
            // stopped.
            CookieSyncManager.getInstance().sync();
        }
        
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap icon) {
            // The flag is set even when the menu does not exist yet, so onCreateOptionsMenu can
            // start the animation later.
            loading = true;
            startRefreshAnimation();
        }
        
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// A null or empty URL is consumed and not loaded, and lastUrl takes that value.
        	if (url == null || url.equals("")) {
        		this.lastUrl = url;
        		
        		return true;
        	} else {
        		Uri uri = Uri.parse(url);
        		
        		return handleUrlOverride(view, uri);
        	}
        }
        
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload is used from Android N on and sends the request's URI through the same
            // handleUrlOverride logic as the string overload.
            Uri uri = request.getUrl();
            
            return handleUrlOverride(view, uri);
        }
    }
}
