/*
 * Hosts one WebView that shows a bundled asset page named by an intent extra, a restored saved
 * state, or a default page from a string resource. PageWebViewClient routes each navigation by URI
 * scheme. App links and tel, mailto, geo, market and vnd.youtube links become intents for other
 * apps, and other links either load in place or are converted to an external URI. It records each
 * URL in lastUrl so that a later about:blank load can replay it. PageChromeClient grants database
 * quota and answers geolocation prompts, keeping the callback in fields until
 * onRequestPermissionsResult or a dialog answers it. Lifecycle methods forward pause and resume to
 * the WebView, and page start and finish drive the refresh item's expanded action view.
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
import java.lang.reflect.Method;

public class Custompage334383 extends MivorioActivity {

	/**
	 * Requested together under request code 1, which is the only code onRequestPermissionsResult
	 * handles itself.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	
    /**
     * Static, so every instance shares it; isParentReachable is the only user shown.
     */
    private static ThemeChecker reachabilityChecker = new ThemeChecker();
    
    /**
     * -1 means unresolved; onCreate asks ThemeResolver only while it still holds -1.
     */
    int parentIndex = -1;
    
    WebView webView;
    MenuItem refreshItem;
    
    private int pendingState = -1;
    /**
     * Starts true and is not reassigned here. While true, sms and smsto links skip their own
     * branch, and the asset-fallback and about:blank branches below the handleExternally branch
     * are never reached.
     */
    private boolean handleExternally = true;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu created mid-load can still
     * show the loading state.
     */
    private boolean pageLoading = false;
    /**
     * While false, onCreate leaves geolocation off and the chrome client denies every prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all four zoom-related settings in onCreate; the on-screen zoom controls stay
     * hidden either way.
     */
    private boolean zoomEnabled = true;
    
    /**
     * Pending WebView geolocation answer and its origin, held from the prompt until the dialog or
     * the permission result invokes the callback.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        if (parentIndex == -1) parentIndex = ThemeResolver.resolve(this);
        
        setToolbarTitle(R.string.Custompage334383_activity_title);
        
        // Must run before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        
        webView = (WebView)findViewById(R.id.webView1);
                           
        webView.setWebChromeClient(new PageChromeClient());
        
        if (geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new PageWebViewClient());         
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, giving the app's private databases
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode and the third-party cookie setting both need API 21, so older
        // platforms skip them.
        if (Build.VERSION.SDK_INT >= 21) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	
        	CookieManager cookieManager = CookieManager.getInstance();
        	cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled); 
		webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Each download is handed to an external viewer chosen by URL and MIME type. If no
        // activity matches, the bare URL is opened instead, and a toast appears only if that also
        // fails.
        webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Handle all downloads with external app.
				Intent intent = new Intent(Intent.ACTION_VIEW);		
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex) {
					// No activity handles this content type; fall back to opening the URL itself.
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
        	
        });
        
        
		String url = "";
		Intent intent = getIntent();
		
		if (intent != null)
			url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		
		if (url != null && !url.equals("")) {
			url = "file:///android_asset/Custompage334383" + url;
			webView.loadUrl(url);
		}			
		else {
			if (savedInstanceState != null) {
				// Recreating from a saved state.
				webView.restoreState(savedInstanceState);
			}
			else
		        webView.loadUrl(getString(R.string.Custompage334383_webview_content));
		}       
		
		// onDelayedAdLoad repeats this same call into the same layout.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }      
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.        
    	getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    	// Kept so that page callbacks can expand or collapse its action view. It stays null until
    	// the menu exists, which is why those callbacks check it first.
    	refreshItem = menu.findItem(R.id.refresh);
        
    	// A load that started before the menu was created would otherwise leave the item
    	// collapsed.
    	if (pageLoading)
    		updateRefreshItem();
        return super.onCreateOptionsMenu(menu);
    }
   
    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Custom Page";
    }

    @Override
    public String[] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
    	
    	AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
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
    protected boolean isParentReachable() {
		return reachabilityChecker.matchesTheme(this, "material");
	}

    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }

    /**
     * Back navigation inside the page is handled earlier, in onKeyDown; this only delegates.
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Pauses the WebView before cookie syncing stops; onResume restarts both in the same
        // order.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	invokeWebViewMethod("onResume");
    	
    	CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();    	
    }
    
    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView. A missing method or a failed call is swallowed, so the call does nothing on
     * platforms that lack the method or when webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
	        try {
	        	Method m = WebView.class.getMethod(methodName);
	        	m.invoke(webView);
	        }
	        catch (NoSuchMethodException nsme) {
	        	// Method not available on this platform; ignore.
	        } 
	        catch (IllegalAccessException iae) {
	        	// Ignored.
	        } 
	        catch (InvocationTargetException ite) {
	        	// Ignored.
	        } 
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// BACK is consumed only while the WebView has history, so a page reached by two link taps
		// takes two presses before the activity sees BACK.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
	 
	    return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved after super; onCreate restores it only when no navigation extra is supplied.
    	webView.saveState(outState);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {        
        	case R.id.refresh:
        		if (webView != null) 
        			webView.reload();
        		return true;              	
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
	protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Custompage334383_activity_title);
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
	 * The expanded action view serves as the loading indicator, and onPageFinished collapses it
	 * again.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	private final class PageWebViewClient extends WebViewClient {
        
    	/**
    	 * The last URL this client dispatched or let load, starting empty; the about:blank branch
    	 * reads it back to replay or reload.
    	 */
    	String lastUrl = "";
    		  	
    	/**
    	 * Newer platforms call this request-based overload; both overloads funnel into
    	 * shouldOverrideUrl.
    	 */
    	@Override
        @TargetApi(24)
    	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    		Uri url = request.getUrl();
            return shouldOverrideUrl(view, url);
    	}
    	
		@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// A null or empty URL is blocked by returning true, and it is still recorded as
    		// lastUrl.
    		if (url != null && !url.equals("")) {              	
            	Uri uri = Uri.parse(url);
            	
            	return shouldOverrideUrl(view, uri);
    		}
    		else 
    		{
    			lastUrl = url;
    			return true;
    		}
    	}
		
		/**
		 * Returns true when the link was dispatched elsewhere or blocked, and false to let the
		 * WebView load it. The branch order sets precedence: app links first, then tel regardless
		 * of handleExternally, then sms only when handleExternally is off.
		 */
		private boolean shouldOverrideUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
    		String url = uri.toString();
    		
        	if (UriUtils.isAppLink(uri)) {
        		// A failed app-link open only shows a toast; the link is still recorded and
        		// blocked.
        		if (!IntentHelper.openAppLink(Custompage334383.this, uri))
        			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        		lastUrl = uri.toString();
        		return true;
        	}
        	else if ("tel".equals(scheme)) {
            	// Use ACTION_DIAL so the number is shown in the dialer.
            	Uri phoneUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
            	// startIntentWithFallback sets lastUrl itself, so this branch needs no assignment
            	// of its own.
            	startIntentWithFallback(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
            	return true;
        	}
    		else if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
    			Uri smsUri = IntentFactory.prepareUri(uri, 5432);
    			openExternalIntent(smsUri, scheme);
    			return true;
    		}
        	else if ("mailto".equals(scheme)) {
            	// The mailto, geo, market and vnd.youtube branches differ only in the number given
            	// to prepareUri and the toast text shown on failure.
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
            	return true;
        	}
        	else if ("geo".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            	return true;
        	}
        	else if ("market".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, 
            			IntentFactory.prepareUri(uri, 5432), 
            			R.string.no_app_found_to_open_market_link);
            	return true;
        	}
        	else if ("vnd.youtube".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, 
            			IntentFactory.prepareUri(uri, 5383),
            			R.string.no_app_found_to_open_url);
            	return true;
        	}
        	else if (handleExternally) {
            	// Try and convert the URL to an intent.
            	Uri suggestedIntentUri = null;
            	
            	try {
	            	// Web URIs return false here, so the WebView loads them itself.
	            	if (UriUtils.isWebUri(uri)) {
	            		lastUrl = url;
	            		return false;
	            	}
	            	
	            	// Any exception from this conversion, or any exception other than
	            	// ActivityNotFoundException from openUrl, falls to the catch below.
	            	suggestedIntentUri = IntentFactory.toExternalUri(uri);
	            	
					url = suggestedIntentUri.toString();
					
					try {
						IntentHelper.openUrl(view.getContext(), url);
					}
					catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = url;
	            	return true;	            	
            	}
            	catch (Exception exc) {
            		if (UriUtils.isWebUri(uri))
            			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                	else if (suggestedIntentUri != null)
                		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(suggestedIntentUri)), Toast.LENGTH_SHORT).show();
                	else
                		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                	
            		lastUrl = url;
            		return true;
            	}
        	}
    		else if ("file:///android_asset/webkit/".equals(url)) {
    			// Hide "sorry you got lost" page.
    			return false;
    		}
        	else if ("about:blank".equalsIgnoreCase(url)) {
        		// On about:blank, the previous URL decides the outcome. For example, after a tel
        		// link, lastUrl has scheme tel, so the tel branch runs again; after a plain page,
        		// lastUrl is reloaded into the WebView.
        		uri = Uri.parse(lastUrl);
        		boolean handleUri = false;
        		
        		if (uri != null) {
        			String lastScheme = uri.getScheme();
        			handleUri = "mivorio".equals(lastScheme) ||        					
        					"tel".equals(lastScheme) ||
        					"mailto".equals(lastScheme) ||
        					"geo".equals(lastScheme) ||
        					"market".equals(lastScheme) ||
        					"vnd.youtube".equals(lastScheme) ||
        					"sms".equals(lastScheme) ||
        					"smsto".equals(lastScheme);
        		}
        		
        		// The result of the re-sent call is ignored; about:blank itself is blocked either
        		// way.
        		if (handleUri) {
        			// The last URL on the WebView was not handled. Re-send it. If it has an proper handler
        			// it will get handled.
        			shouldOverrideUrl(view, uri);
        			return true;
        		}
        		else {
	    			view.loadUrl(lastUrl);
					return true;
        		}
        	}
    		else {
    			// Any other URL is recorded and left for the WebView to load.
    			lastUrl = url;
    			return false;
    		}
    	}
		
	 	/**
	 	 * lastUrl is set before the launch so an about:blank replay sees this URI even if the
	 	 * launch fails. A resource id of 0 suppresses the toast, and any exception makes it return
	 	 * false.
	 	 */
	 	private boolean startIntentWithFallback(String actionName, Uri uri, int errorResourceId) {
	 		boolean result = true;
	 		
	 		lastUrl = uri.toString();
	 		
	 		try {
				Intent intent = new Intent(actionName, uri);
				startActivity(intent);
			}
			catch (Exception ex) {
				if (errorResourceId != 0)
					Toast.makeText(getApplicationContext(), errorResourceId, Toast.LENGTH_SHORT).show();
				
        		result = false;
			}
			
			return result;
	 	}
	 	
	 	/**
	 	 * Same contract as startIntentWithFallback, except the intent comes from
	 	 * IntentHelper.createIntent and the failure toast is fixed.
	 	 */
	 	private boolean openExternalIntent(Uri uri, String scheme) {
	 		boolean result = true;
	 		
	 		lastUrl = uri.toString();
	 		
	 		try {
	 			Intent intent = IntentHelper.createIntent(uri, scheme);
	 			startActivity(intent);
	 		}
			catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				result = false;
			}
	 		
	 		return result;
	 	}
    		
    	@Override
    	public void onLoadResource(WebView view, String url) {
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set before updateRefreshItem so a menu created later still sees the load in
            // progress.
            pageLoading = true;
    		
    		updateRefreshItem();
    	}
    	
	    @Override
	    public void onPageFinished(WebView view, String url) {
            // Cookies are synced once per finished page, in addition to the sync started in
            // onResume.
            pageLoading = false;

            if (refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);
            
    		CookieSyncManager.getInstance().sync();
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    }
	    
	    @Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	    	return super.shouldInterceptRequest(view, url);
	    }
	}    
	
	private final class PageChromeClient extends WebChromeClient {
		/**
		 * Raises the quota to twice the estimate; an estimated 5 MB database is granted 10 MB.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grant twice the estimated database size.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Allows the origin at once, without retaining the choice, when both location permissions
		 * are already held. Otherwise it stores the callback and either requests the permissions
		 * directly or first shows a rationale dialog.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage334383.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
						PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Custompage334383.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
						PackageManager.PERMISSION_GRANTED)
					callback.invoke(origin, true, false);
				else {					
					geoCallback = callback;
					geoOrigin = origin;

					// True when the platform advises a rationale for either permission.
					boolean showDialog = ActivityCompat.shouldShowRequestPermissionRationale(Custompage334383.this,
							Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage334383.this,
								Manifest.permission.ACCESS_COARSE_LOCATION);

					if (!showDialog) {
						ActivityCompat.requestPermissions(Custompage334383.this, locationPermissions, 1);	
					}
					else {
						String message = getString(R.string.location_permission_request);
						
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK requests the permissions and leaves the answer to
								// onRequestPermissionsResult; Cancel and dismissal deny the origin
								// immediately.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:	
									ActivityCompat.requestPermissions(Custompage334383.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									geoCallback.invoke(geoOrigin, false, false);
									break;
								}
							}
						};
						
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
				
						};
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334383.this);
					
						final AlertDialog dialog = builder.setMessage(message) 
						    .setPositiveButton(android.R.string.ok, listener)
						    .setNegativeButton(android.R.string.cancel, listener)
						    .setOnCancelListener(cancelListener)
						    .create();
						
						dialog.show();
					}
				}
			}
			else {
				// Location data is disabled for this app.
				callback.invoke(origin, false, false);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		boolean permissionGranted = true;
		
		// Only code 1 with a pending callback is handled here; anything else goes to super.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// An empty result array counts as denial, and one denied entry is enough, so [GRANTED,
			// DENIED] gives false.
			if (grantResults.length > 0) {
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						permissionGranted = false;
						break;
					}
				}
			}
			else permissionGranted = false;
			
			geoCallback.invoke(geoOrigin, permissionGranted, false);
			
			// Cleared so that a later result cannot answer an already-settled prompt.
			geoCallback = null;
			geoOrigin = null;
		}
		else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}	
}
