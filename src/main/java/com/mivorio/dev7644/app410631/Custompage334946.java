/*
 * Shows one web page in a WebView and sends links the page can't open itself to other apps.
 * onCreate picks what to load in this order: an asset path from the launching intent, then saved
 * WebView state, then a URL from a string resource. PageWebViewClient decides for each link
 * whether the WebView loads it or an intent opens it, and keeps lastUrl so it can recover when
 * about:blank is requested. ChromeClient answers HTML5 geolocation prompts, keeping the pending
 * callback and origin in fields until onRequestPermissionsResult with request code 1 gives the
 * user's answer. pageLoading, set by the page callbacks, lets a menu built mid-load still show the
 * refresh indicator.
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

/**
 * Fills in the MivorioActivity hooks (detail flag, analytics title and type, toolbar, layout,
 * delayed ad load) for this page.
 */
public class Custompage334946 extends
		MivorioActivity {

	/**
	 * -1 means not resolved yet, so onCreate asks ThemeResolver only when the field still holds
	 * -1.
	 */
	int themeId = -1;
	
	WebView webView;
	private int lastRequestCode = -1;
	/**
	 * While true, the intent-URL block in handleUrlOverride runs, and the sms branch is skipped.
	 * An sms link then falls into that block and is converted by IntentFactory.toExternalUri.
	 */
	private boolean externalAppsAllowed = true;
	/**
	 * Set true by onPageStarted and false by onPageFinished. onCreateOptionsMenu reads it to
	 * restart the indicator when the menu is built during a load.
	 */
	private boolean pageLoading = false;
	/**
	 * Null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	MenuItem refreshItem;
	/**
	 * While false, ChromeClient denies every geolocation prompt at once and onCreate never enables
	 * geolocation in the WebView settings.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334946_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}


	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// Location permissions requested for HTML5 geolocation
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	/**
	 * The pending geolocation prompt. It is stored before permissions are requested and cleared
	 * once the result arrives. Both fields must be non-null for onRequestPermissionsResult to
	 * answer the WebView.
	 */
	private GeolocationPermissions.Callback geolocationCallback = null;
	private String geolocationOrigin = null;
	
	/**
	 * Handles only request code 1 with a pending prompt. Every other result goes to the superclass
	 * unchanged.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// If this is not the result of a webview geolocation permission
		if (requestCode != 1 || geolocationCallback == null || geolocationOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		
		// Check if permission was granted for all requests
		boolean granted = true;
		
		// An empty result array, as from an interrupted request, counts as a denial. Otherwise one
		// refused entry denies everything, e.g. {GRANTED, DENIED} gives false.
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
		
		// Update webview with user selection
        geolocationCallback.invoke(geolocationOrigin, granted, false);
        // The answer is passed with retain false, so the WebView asks again next time. Clearing
        // the pair sends any later code-1 result without a new prompt to super.
        geolocationCallback = null;
        geolocationOrigin = null;
	}
	
	/**
	 * Decides for each navigation whether the WebView loads it (returns false) or not (returns
	 * true), and records where the page last was in lastUrl.
	 */
	private final class PageWebViewClient
		extends
		WebViewClient
	{
		
		/**
		 * Updated by nearly every branch of handleUrlOverride. The about:blank branch reads it to
		 * reload the page or relaunch an external handler.
		 */
		String lastUrl = "";   
                
        /**
         * Builds the intent through IntentHelper.createIntent. Any exception, not only a missing
         * app, shows a toast and returns false. The URI is recorded before the attempt, so it is
         * remembered even on failure.
         */
        private boolean startExternalIntent(Uri uri, String scheme) {
        	
        	lastUrl = uri.toString();
        	
            try { 
            	Intent intent = IntentHelper.createIntent(uri, scheme);
            	startActivity(intent);
            	return true;
            } catch (Exception e) { 
            	Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            
            return false;
        }
        
        /**
         * Starts a plain Intent(action, uri). A failedToastMessage of 0 suppresses the toast on
         * failure. The callers here ignore the boolean result.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int failedToastMessage) {

        	lastUrl = uri.toString();
        	
        	try {
        		
        		Intent intent = new Intent(action, uri);
        		startActivity(intent);
        		return true;
        		
        	} catch (Exception e) {
        		
        		if (failedToastMessage != 0) {
        			Toast.makeText(getApplicationContext(), failedToastMessage, Toast.LENGTH_SHORT).show();
        		}
        		
        	}
        	
        	return false;
        }
        
        /**
         * Order matters. App links come first, then the fixed schemes, then the
         * externalAppsAllowed block, which returns on every path. The asset and about:blank checks
         * below are reached only when externalAppsAllowed is false. Each special-scheme branch
         * returns true even if no app opened it, so the WebView never tries to load these schemes.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
        
        	// Test for additional external handlers
            String scheme = uri.getScheme();
            String url = uri.toString();
            
            // Handle app links
            if (UriUtils.isAppLink(uri)) {
            	
            	// Hand the URL to the app link handler
            	if (!IntentHelper.openAppLink(Custompage334946.this, uri)) {
            		// lastUrl is recorded after the attempt whether or not the app link opened.
            		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            	}
            	
            	// Remember last URL
            	lastUrl = uri.toString();
            	
            	// Ask for URL to be ignored
            	return true;
            }

            // Handle dialer
            if ("tel".equals(scheme))
            {
            	// The tel URI goes through UriUtils.toDialUri and then IntentFactory.prepareUri.
            	// ACTION_DIAL opens the dialer with the number filled in rather than placing the
            	// call.
            	Uri dialableUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
            	startIntentWithFallback(Intent.ACTION_DIAL, dialableUri, R.string.dialer_not_available);
            	
            	// Ask for URL to be ignored
            	return true;
            }
            
            // Handle SMS scheme
            if (!externalAppsAllowed && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
            	// Reached only while externalAppsAllowed is false; otherwise sms links go to the
            	// intent-URL block.
            	Uri smsUri = IntentFactory.prepareUri(uri, 5432);
            	startExternalIntent(smsUri, scheme);
            	
            	// Ask for URL to be ignored
            	return true;
            }
            
            // Handle e-mail addresses
        	if ("mailto".equals(scheme))
            {
        		// mailto, geo, market and vnd.youtube links each go through
        		// IntentFactory.prepareUri, then ACTION_VIEW, each with its own failure toast.
        		Uri mailtoUri = IntentFactory.prepareUri(uri, 5418);
        		startIntentWithFallback(Intent.ACTION_VIEW, mailtoUri, R.string.no_email_clients_configured);
        		
        		// Ask for URL to be ignored
        		return true;
            }
        	
    		// Handle map locations
    		if ("geo".equals(scheme))
	    	{
    			Uri geoUri = IntentFactory.prepareUri(uri, 5418);
    			startIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
    			
    			// Ask for URL to be ignored
    			return true;
	    	}
    		
    		// Handle Android market
            if ("market".equals(scheme))
            {
            	Uri marketUri = IntentFactory.prepareUri(uri, 5432);
            	startIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);

            	// Ask for URL to be ignored
            	return true;
            }

            // Handle native YouTube apps
            if ("vnd.youtube".equals(scheme))
            {            	
               Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
               startIntentWithFallback(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
            	
           		// Ask for URL to be ignored
           		return true;
            }
            
            // Handle intent URLs
        	if (externalAppsAllowed) {
    			
        		// Declared outside the try so the catch can tell how far processing got. A null
        		// intentUri means the failure came before or during conversion; a non-null one
        		// means it came after.
        		String uriString = null;
        		Uri intentUri = null;
        		
        		try {
        			
        			// Handle known protocols
        			if (UriUtils.isWebUri(uri)) {
        				// Ask for URL to be loaded as-is
        				lastUrl = url;
        				// Web URIs load in place in the WebView.
        				return false;
        			}
        			
        			// Process all other URLs as intent URIs
        			intentUri = IntentFactory.toExternalUri(uri);
        			uriString = intentUri.toString();

            		try {
	    				// A missing handler is caught here. The method still returns true with
	    				// lastUrl set to the converted string.
	    				IntentHelper.openUrl(view.getContext(), uriString);
            		} catch (ActivityNotFoundException e) {
	    				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	    			}
            		
            		// Return last known URL for later processing
            		lastUrl = uriString;
            		return true;
        			
        		} catch (Exception e) {
        			
        			// On failure, a web URI shows its formatted display string and a converted URI
        			// shows its own. Every path returns true, so the WebView shows no error page
        			// for the link.
        			if (UriUtils.isWebUri(uri)) {
        				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
        			} else if (intentUri != null) {
        				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
        				// Only this failure path remembers the converted string; the other two
        				// remember the original URL.
        				lastUrl = uriString;
        				return true;
        			} else {
	        			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        			}
    				
    				// Return original URL for later processing -
        			// In this mode we indicate that we have handled the URI even if we failed
        			// this prevents the webview from generating a blocked error for external protocol links
    				lastUrl = url;
    				return true;
        		}
            }
            
            // Let the WebView load its internal asset page
            if ("file:///android_asset/webkit/".equals(url)) {
            	// Load this as an internal file
            	return false;
            }
            
            // On about:blank, return to the last URL
            if ("about:blank".equalsIgnoreCase(url)) {
            	
            	Uri lastUri = Uri.parse(lastUrl);
            	boolean isExternalScheme = false;
            	
            	if (lastUri != null) {
            		String lastScheme = lastUri.getScheme();
	                isExternalScheme = "mivorio".equals(lastScheme) ||
		                "tel".equals(lastScheme) ||
		                "mailto".equals(lastScheme) ||
		                "geo".equals(lastScheme) ||
		                "market".equals(lastScheme) ||
		                "vnd.youtube".equals(lastScheme) ||
		                "sms".equals(lastScheme) ||
		                "smsto".equals(lastScheme);
            	}
            	
            	if (isExternalScheme) {
                	// Launch external handler
            		handleUrlOverride(view, lastUri);
            		return true;
            	} else {
            		// Reload last URL
            		view.loadUrl(this.lastUrl);
            		return true;
            	}
            }
       
            // Remember last URL
            this.lastUrl = url;
            
            // Ask for URL to be loaded
            return false;
		}
		
        /**
         * The API 24 overload already has a parsed Uri, so it goes straight to the shared logic.
         */
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
 
        	return handleUrlOverride(view, request.getUrl());
        }

        /**
         * The older string overload. A null or empty URL is blocked and stored in lastUrl as
         * given.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
    		if (url != null && !url.equals("")) {
    			
    			return handleUrlOverride(view, Uri.parse(url));
    			
    		} else {
    			
    			// Store the invalid value as the last URL
    			this.lastUrl = url;
    			
    			// Ask for URL to be ignored
    			return true;
    		}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
          return super.shouldInterceptRequest(view, url);
        }
		
        /**
         * Collapsing the refresh item's action view ends the indicator that onPageStarted started.
         * The sync writes cookies through CookieSyncManager.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
        	pageLoading = false;
        	if (refreshItem != null) {
        		android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        	}
        	CookieSyncManager.getInstance().sync();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	pageLoading = true;
        	startRefreshIndicator();
        }
		
	}
	
	private final class ChromeClient
	extends 
	WebChromeClient
	{
		
		/**
		 * Three outcomes: deny when geolocation is off; allow when both location permissions are
		 * already held; otherwise store the prompt and request the permissions, with an
		 * explanation dialog first if the system asks for one. Request code 1 must match the check
		 * in onRequestPermissionsResult.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// Check if geolocation support is enabled
			if (!geolocationEnabled) {
	            callback.invoke(origin, false, false);
	            return;
			}
			
			// Check if permission has already been granted
			if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334946.this, Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) &&
				(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334946.this, Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED)) {
				
				// retain false means the WebView doesn't keep this answer for the origin, so later
				// prompts pass through here again.
				callback.invoke(origin, true, false);
				return;
			}
			
			// Request location permission
			geolocationCallback = callback;
			// Stored before any request so the dialog listeners and onRequestPermissionsResult
			// answer this same prompt.
			geolocationOrigin = origin;
			
			// Check if we need to explain the request to the user
			if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334946.this, Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334946.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				
				// Show explanation dialog
				String message = getString(R.string.location_permission_request);
				
				// OK starts the real permission request, whose result arrives later in
				// onRequestPermissionsResult. Cancel denies the prompt at once.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
					        ActivityCompat.requestPermissions(Custompage334946.this, locationPermissions, 1);
				        	break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            geolocationCallback.invoke(geolocationOrigin, false, false);
				        	break;
				        }
				    }
				};

				// Dismissing the dialog with back or an outside tap also denies, so the WebView
				// prompt always gets an answer.
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
			            geolocationCallback.invoke(geolocationOrigin, false, false);
					}
				};
				
				new android.support.v7.app.AlertDialog.Builder(Custompage334946.this)
				        .setMessage(message)
				        .setPositiveButton(android.R.string.ok, dialogClickListener)
				        .setNegativeButton(android.R.string.cancel, dialogClickListener)
				        .setOnCancelListener(cancelListener)
				        .create()
				        .show();
				
			} else {
				// Completely new request - no explanation required
				ActivityCompat.requestPermissions(Custompage334946.this, locationPermissions, 1);
			}
		}
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
													   long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, e.g. an estimate of 5 MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection. A null webView does
	 * nothing, and the reflection exceptions caught here are ignored.
	 */
	private void invokeWebViewMethod(String methodName) {
		
	    if (webView != null) {
	        try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException nsme) {
				// Ignore this error
			} catch (IllegalAccessException iae) {
				// Ignore this error
			} catch (InvocationTargetException ite) {
				// Ignore this error
			}
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
    	// Pauses the WebView, then stops cookie syncing until onResume restarts it.
    	invokeWebViewMethod("onPause");

    	CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads the current page; any other item goes to the superclass.
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Expanding the refresh item's action view marks a load in progress until onPageFinished
	 * collapses it.
	 */
	protected final void startRefreshIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

    	invokeWebViewMethod("onResume");
    	
    	CookieSyncManager.getInstance().startSync();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so the page callbacks can drive the indicator after the menu exists.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startRefreshIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * One static ThemeChecker serves every instance. isParentReachable is true only when the theme
	 * matches "material".
	 */
	private static MivorioActivity.ThemeChecker sharedHelper = new MivorioActivity.ThemeChecker();
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		
		return sharedHelper.matchesTheme(this,"material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}
		
		// Set toolbar title
		setToolbarTitle(R.string.Custompage334946_activity_title);
		
		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		
		// Handle webview
		//
		webView = (WebView) findViewById(R.id.webView1);
		
		// Handle geolocation prompts and database quota
        webView.setWebChromeClient(new ChromeClient());
		
        // Enable geolocation
        if (geolocationEnabled) {
	        webView.getSettings().setGeolocationEnabled(true);
        }
        
		// Open all links within the WebView
		webView.setWebViewClient(new PageWebViewClient());
		
		// Enable Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setLightTouchEnabled(true);
		
		// Setup database
		webView.getSettings().setDatabaseEnabled(true);
		// The database directory is built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		
		// Enable dom storage
		webView.getSettings().setDomStorageEnabled(true);
		
		// Enable Android 5 web features
		if (Build.VERSION.SDK_INT >= 21) {
			// From API 21 on, mixed HTTP and HTTPS content loads in compatibility mode and
			// third-party cookies are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		// Enable plugins if Android version allows
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// Enable pinch-to-zoom
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		
		// Set additional view properties
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);	
		
		// Register download listener
		webView.setDownloadListener(new DownloadListener() {

		    @Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		    	
		    	// Open the download with an app that can view it
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        // First tries a viewer for the URL and MIME type. If none exists, it falls back to
		        // IntentHelper.openUrl with the URL alone, and shows a toast only when both fail.
		        i.setDataAndType(Uri.parse(url), mimetype);
		        try {
		        	startActivity(i);
		        } catch (ActivityNotFoundException e) {
		        	// Use fallback handler
		        	try {
			        	IntentHelper.openUrl(webView.getContext(), url);
		        	} catch (ActivityNotFoundException e2) {
		        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		        	}
		        }
		    }
		});
		
		// Load content into webview
		String content = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			// The extra is null when absent; the check below treats null like an empty string.
			content = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		String assetUrl = null;
		if (content != null && !content.equals("")) {
			assetUrl = "file:///android_asset/Custompage334946" + content;
			if (!isWithinAssetFolder(assetUrl)) {
				assetUrl = null;
			}
		}

		if (assetUrl != null) {
			
			content = assetUrl;

			webView.loadUrl(content);
			
		} else {
			
			// Saved state is used only when no asset path was given. A fresh start loads the URL
			// from the string resource.
			if (savedInstanceState != null) {
				
				// Restore WebView state
				webView.restoreState(savedInstanceState);
				
			} else {
				
				// Load URL from string resource
				content = getString(R.string.Custompage334946_webview_content);
				webView.loadUrl(content);
			}
		}			
		
    	// Get root layout
    	LinearLayout rootLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    	
    	// Initialize advertising
		AdLoader.loadAd(this,rootLayout, AdConfig.Placement.CONTENT);
	}
	
	/**
	 * Splits the parsed path on / or \ and rejects any segment equal to ".." after trimming, e.g.
	 * ".../Custompage334946/a/ .. /b.html" gives false. A URL whose path is null also gives false.
	 */
	private static boolean isWithinAssetFolder(String url) {
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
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
	public boolean onKeyDown(int keyCode,KeyEvent event) {

		// Back moves through the WebView's history first and leaves the activity only when there
		// is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's state for the restoreState branch in onCreate.
		webView.saveState(outState);
	}

	/**
	 * Repeats onCreate's ad loading into the same layout when the superclass signals a delayed
	 * load.
	 */
	@Override
	public void onDelayedAdLoad() {
		
		super.onDelayedAdLoad();
	 	
    	// Get root layout
    	LinearLayout rootLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    	
    	// Initialize advertising
		AdLoader.loadAd(this,rootLayout,AdConfig.Placement.CONTENT);
	}	
}
