/*
 * Hosts a single web page in a WebView and sends links the page opens either to the WebView itself
 * or to other apps. onCreate configures the WebView and loads one of three things: an asset page
 * named by an intent extra, a saved WebView state, or a URL from a string resource.
 * PageWebViewClient picks a handler for each link by its scheme and records the link in lastUrl,
 * which is later used to replay or reload a link when the page navigates to about:blank. Page
 * start and finish events set pageLoading and drive the refresh menu item's action view.
 * PageChromeClient stores geolocation prompts in pendingGeoCallback and pendingGeoOrigin until
 * onRequestPermissionsResult answers them under request code 1.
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

public class Custompage334709 extends MivorioActivity
{
	/**
	 * Shared by all instances of this activity and read only by isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
	
	WebView webView;
	/**
	 * -1 means no value yet; onCreate fills it from ThemeResolver only when it is still -1.
	 */
	int configId = -1;
	MenuItem refreshItem;
	private int navigationPage = -1;
	/**
	 * When true, sms and smsto links skip their own branch and reach the catch-all external
	 * branch. That branch returns on every path, so the asset and about:blank checks after it run
	 * only when this is false.
	 */
	private boolean handleExternally = true;
	/**
	 * True from onPageStarted until onPageFinished, so a menu created during a load can still show
	 * the indicator.
	 */
	private boolean pageLoading = false;

	/**
	 * Both permissions are requested together under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * While false, onCreate never enables geolocation in the settings, and every prompt is denied
	 * at once.
	 */
	private boolean geolocationEnabled = false;
			
	/**
	 * Sets built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334709_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
			return "Custom Page";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has set refreshItem; that method calls this again if
	 * a load is already running.
	 */
	protected final void showLoadingIndicator()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }  
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	private final class PageWebViewClient extends WebViewClient
	{
		/**
		 * Holds the last link handled or passed through. The about:blank branch uses it to decide
		 * whether to replay that link or reload it.
		 */
		String lastUrl = "";
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
		
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			// pageLoading is set before the indicator is shown, so a menu built later in the load
			// still sees the flag.
			showLoadingIndicator();
	    }
		
		@Override
	    public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;
			if (refreshItem != null)
			{
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Syncs cookies after every finished load. This relies on
			// CookieSyncManager.createInstance having run in onCreate.
			CookieSyncManager.getInstance().sync();
		}
		
		/**
		 * API 24+ variant of the callback; it passes the request URL to the same handler as the
		 * String variant.
		 */
		@TargetApi(Build.VERSION_CODES.N)		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrlOverride(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A non-empty URL goes to the shared handler. A null or empty URL is consumed without
			// loading, because returning true stops the WebView from loading it.
			if (url != null && !url.equals("")) {
				return handleUrlOverride(view, Uri.parse(url));
			}
			lastUrl = url;
			return true;
		}
		
		/**
		 * Returns true when the app has dealt with the URL and false when the WebView should load
		 * it. Checks run in a fixed order: app links, then specific schemes, then the
		 * handleExternally catch-all, then the asset and about:blank cases, then a plain
		 * pass-through.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri)
	    {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// App links always return true, so the WebView never loads them; a failed launch only
			// shows a toast.
			if (UriUtils.isAppLink(uri)) {
				boolean externalLaunch = IntentHelper.openAppLink(Custompage334709.this, uri);
				if (!externalLaunch) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

            if("tel".equals(scheme))
            {
    			// Launch dialer with pre-populated phone number
            	String phoneNumber = UriUtils.getPhoneNumber(uri);
            	// ACTION_DIAL opens the dialer with the number filled in but does not place the
            	// call.
            	Uri dialUri = IntentFactory.prepareUri(phoneNumber, 5432);
            	launchIntentWithAction(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
            	return true;
            }
            else if(!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
            	// Reached only when handleExternally is false; the intent is built from the
            	// prepared URI and the original scheme.
            	Uri smsUri = IntentFactory.prepareUri(uri, 5432);
            	launchIntentForUri(smsUri, scheme);
            	return true;
            }
            else if("mailto".equals(scheme))
            {
            	// The mailto, geo, market and vnd.youtube branches all open ACTION_VIEW, each with
            	// its own error toast, and all return true whether or not an app was found.
            	Uri mailUri = IntentFactory.prepareUri(uri, 5418);
            	launchIntentWithAction(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
            	return true;
            }
            else if("geo".equals(scheme))
            {
            	Uri geoUri = IntentFactory.prepareUri(uri, 5418);
            	launchIntentWithAction(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
            	return true;
            }
            else if("market".equals(scheme))
            {
            	Uri marketUri = IntentFactory.prepareUri(uri, 5432);
            	launchIntentWithAction(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
            	return true;
            }
			else if("vnd.youtube".equals(scheme))
			{
				Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
				launchIntentWithAction(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}			
            else if(handleExternally)
            {
                // Hand the link to an external app
            	Uri launchUri = null;
		        try {
		        	// Within the catch-all, http-style web URIs return false so the WebView loads
		        	// them. Every other scheme is converted with toExternalUri and handed to
		        	// IntentHelper.openUrl.
		        	if(UriUtils.isWebUri(uri))
		        	{
		        		// Let the web view load these itself.
		        		lastUrl = url;
		        		return false;
		        	}
		        	
		        	launchUri = IntentFactory.toExternalUri(uri);
		        	String intentUrl = launchUri.toString();

		            try {
		            	IntentHelper.openUrl(view.getContext(), intentUrl);
					} catch (ActivityNotFoundException e) {
				        // If no activity can take the URI, a toast is shown. The method still
				        // returns true, so the WebView does not try to load it.
				        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		            }
		            
		            lastUrl = intentUrl;
					return true;
		        } catch (Exception e) {
		        	// Ignore
				}
		        
		        // Any other exception inside the try ends here. The toast depends on how far the
		        // code got: a web URI, a converted launchUri, or neither.
		        if (UriUtils.isWebUri(uri)) {
		        	 Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
		        }
		        else if (launchUri != null) {
		        	Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(launchUri)), Toast.LENGTH_SHORT).show();
					// launchUri is set only when toExternalUri succeeded before a later call
					// failed, so the converted form is recorded as the last link.
					lastUrl = launchUri.toString();
		        	return true;
		        }
		        else {
		        	 Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
		        }
				lastUrl = url;
		        return true;        
            }
            else if ("file:///android_asset/webkit/".equals(url))
            {
            	// No protocol handler is invoked; the WebView loads it.
				return false;
            }
            else if ("about:blank".equalsIgnoreCase(url))
            {
            	// If the previous link used one of the schemes handled above, handle it again;
            	// otherwise reload the previous link.
            	boolean handledPrev = false;
            	// On about:blank, if the previous link used a scheme from this list, it is handled
            	// again through this method. Otherwise lastUrl is loaded into the view in place of
            	// the blank page.
            	Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					handledPrev = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || 
							"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
            	if (handledPrev) {
                    // The recursion stops after one call because lastUri has one of the listed
                    // schemes, not about:blank.
                    handleUrlOverride(view, lastUri);
                    return true;
            	}
            	
            	view.loadUrl(lastUrl);
            	return true;
            } 
            
			// Just let the WebView handle the content.
			lastUrl = url;
			// Any URL no branch claimed is recorded and loaded by the WebView.
			return false;
	    }
				
	    /**
	     * Records the URI as lastUrl before launching, so an about:blank replay sees it even if
	     * the launch fails. Any exception becomes an optional toast (skipped when the id is 0) and
	     * a false result, which callers ignore.
	     */
	    private boolean launchIntentWithAction(String action, Uri uri, int errorMessageId)
	    {
			lastUrl = uri.toString();
			
			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);				
				return true;
			}
			catch(Exception e)
			{
				if (errorMessageId != 0)
				{
					Toast.makeText(getApplicationContext(), 
							errorMessageId, 
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}
	    }

	    /**
	     * Same pattern, but the intent comes from IntentHelper.createIntent using the scheme, and
	     * the failure toast is fixed.
	     */
	    private boolean launchIntentForUri(Uri uri, String scheme)
	    {
			lastUrl = uri.toString();
			
			try
			{
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);				
				return true;
			}
			catch(Exception e)
			{
				Toast.makeText(getApplicationContext(), 
						R.string.no_app_found_to_open_url, 
						Toast.LENGTH_SHORT).show();
				return false;
			}
	    }

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}
	}
	
	private final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
            long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size; for example, an estimate of 5 MB raises the quota
            // to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Handles three cases. Geolocation disabled: deny. Either location permission missing:
         * park the callback and ask the user. Both granted: allow. The last argument false means
         * WebView does not remember the decision.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;

            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334709.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334709.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Stored before any dialog or request, so the dialog listeners and
                // onRequestPermissionsResult can answer it. A newer prompt replaces any earlier
                // pending one.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334709.this, Manifest.permission.ACCESS_FINE_LOCATION) 
						|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334709.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    // One listener serves both buttons. Positive starts the system permission
                    // request; negative denies the pending origin.
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334709.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog by back or an outside tap also denies, so the page is
                    // not left waiting for an answer.
                    final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    new AlertDialog.Builder(Custompage334709.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, okListener)
                            .setNegativeButton(android.R.string.cancel, okListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();

                } else {
					ActivityCompat.requestPermissions(Custompage334709.this, locationPermissions, 1);
                }
            } else {
                callback.invoke(origin, true, false);
            }
        }   
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Calls a public no-argument WebView method by name through reflection. A missing method or a
	 * failed call is ignored, and nothing happens when webView is null.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			Method method = null;
			try
			{
				method = 
						android.webkit.WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch(NoSuchMethodException e)
			{
				// Ignore
			}
			catch (IllegalAccessException e)
			{
				// Ignore
			}
			catch (InvocationTargetException e)
			{
				// Ignore
			}			
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
        // Loads the content ad into the same layout that onCreate uses.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);    
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (configId == -1) {
			 configId = ThemeResolver.resolve(this);
		}		
		
		setToolbarTitle(R.string.Custompage334709_activity_title);		
		
        // Must run before onPageFinished, onPause or onResume call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new PageWebViewClient());		
	    webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.getSettings().setLightTouchEnabled(true); 
	    webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
	    webView.getSettings().setDomStorageEnabled(true);
		
		if (Build.VERSION.SDK_INT >= 21)
		{
			// On API 21 and above, this allows some mixed HTTP content on HTTPS pages and accepts
			// third-party cookies for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
	    	webView.getSettings().setPluginState( WebSettings.PluginState.ON );
		}
		
    	webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    	// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
    	webView.getSettings().setDisplayZoomControls(false);
    	webView.getSettings().setSupportZoom(zoomEnabled);
    	webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    	webView.getSettings().setUseWideViewPort(zoomEnabled);
	        
    	// Offers each download first as ACTION_VIEW with its MIME type, then through
    	// IntentHelper.openUrl, and shows a toast only if both find no app.
    	webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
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
		
		String url = "";
        Intent intent = getIntent();
        
        if(intent != null)
        {
        	url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        
        if(url != null && !url.equals(""))
        {
        	url = "file:///android_asset/Custompage334709" + url;
			webView.loadUrl(url);
        }
        else
        {
        	// With no extra, a saved WebView state takes priority over the default URL from
        	// resources. Because the extra is checked first, an activity started with it reloads
        	// that page even when a state was saved.
        	if(savedInstanceState != null)
        	{
        		webView.restoreState(savedInstanceState);
        	}
        	else
        	{
				webView.loadUrl(getString(R.string.Custompage334709_webview_content));
        	}
        }    

 		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);		
	}

	@Override
	protected boolean isParentReachable()
	{
		// Compares the activity's theme against "material" using the shared helper.
		return activityHelper.matchesTheme(this, "material");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{	
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which uses this state only when no page extra was
		// given.
		webView.saveState(outState);
	}
		
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses the WebView and stops cookie syncing; onResume resumes both in the matching
		// order.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");			
		CookieSyncManager.getInstance().startSync();		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
	    return true;
	}  	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// refreshItem stays null until this point, so indicator calls made earlier have no effect;
		// the check below catches a load that is already running.
		refreshItem = menu.findItem(R.id.refresh);
		if(pageLoading)
		{
			this.showLoadingIndicator();
		}
	    return super.onCreateOptionsMenu(menu);
	}	
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) {
        case R.id.refresh: {
			if (this.webView != null) {
				// Refresh reloads the current page, which sends onPageStarted and onPageFinished
				// again and so toggles the indicator.
				this.webView.reload();
			}
	        return true;
        }				
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Geolocation

	private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending prompt is handled here; every other result goes to
        // the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;

        } else if (grantResults.length > 0) {
            // Any single denied permission denies the origin, and allow requires every result to
            // be granted. An empty result array, as when the request is interrupted, also denies.
            // Each path clears both fields so a callback is answered only once.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    return;
                }
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, true, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;

        } else {
            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
    }
}
