/*
 * Hosts one WebView page inside the app's activity framework and decides which link navigations
 * stay in the WebView and which go to other apps. CustomWebViewClient routes each URL by scheme
 * through handleUrl, tracking the last handled address in lastUrl. CustomWebChromeClient and
 * onRequestPermissionsResult share the pending geolocation callback and origin fields across the
 * runtime permission round trip. onCreate must run first: it creates the CookieSyncManager
 * instance that onResume, onPause and onPageFinished later fetch, and it wires the clients before
 * any page loads. The refresh menu item doubles as the loading indicator, expanded while a page
 * loads and collapsed when it finishes.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class Custompage334457 extends MivorioActivity 
{
	WebView webView;
	/**
	 * Starts at -1 as "not yet resolved"; onCreate fills it from ThemeResolver only while it still
	 * holds -1.
	 */
	int adSlot = -1;
	/**
	 * Null until onCreateOptionsMenu runs, so every use of it checks for null first.
	 */
	MenuItem refreshMenuItem;
	private int pendingValue = -1;
	private boolean useNativeIntents = true;
	/**
	 * Set when a page starts and cleared when it finishes, so a menu created mid-load can still
	 * show the indicator.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
    private final class CustomWebViewClient extends WebViewClient
    {
    	/**
    	 * Address of the most recent navigation that handleUrl handled or passed on; the
    	 * about:blank branch reads it back to recover from a blank page.
    	 */
    	String lastUrl = "";
    	
    	/**
    	 * Opens the URI through IntentHelper with the given type, records it in lastUrl first, and
    	 * returns false after showing a toast if any exception occurs.
    	 */
    	private boolean launchIntentForUri(Uri uri, String mimeType)
    	{
    		lastUrl = uri.toString();
    		
    		try
    		{
    			Intent intent = IntentHelper.createIntent(uri, mimeType);
	    		startActivity(intent);
	    		return true;
    		}
    		
    		catch(Exception ex)
    		{
    			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
    			return false;
    		}
    	}
    	
    	/**
    	 * Starts the given action on the URI and returns whether it launched; an errorMessageResId
    	 * of 0 makes a failure silent.
    	 */
    	private boolean launchIntent(String action, Uri uri, int errorMessageResId)
    	{
    		lastUrl = uri.toString();
    		
    		try
    		{
    			Intent intent = new Intent(action, uri);
	    		startActivity(intent);
	    		return true;
    		}
    		
    		catch(Exception ex)
    		{
    			if (errorMessageResId != 0)
    				Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
    			
    			return false;
    		}
    	}
    	
    	/**
    	 * Returns true when the app dealt with the link itself, which cancels the WebView load, or
    	 * false to let the WebView load it. Branch order matters: tel, mailto, geo, market and
    	 * vnd.youtube are checked before useNativeIntents, so they are always sent out, while the
    	 * webkit asset, about:blank and fallback branches are reached only when useNativeIntents
    	 * is false.
    	 */
    	private boolean handleUrl(WebView view, Uri uri)
    	{
    		String scheme = uri.getScheme();
    		String url = uri.toString();
    		
    		// links that the app opens itself
    		if (UriUtils.isAppLink(uri))
    		{
    			if (IntentHelper.openAppLink(Custompage334457.this, uri) == false)
    			{
    				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
    			}
    			
    			lastUrl = uri.toString();
    			// Returning true even when openAppLink failed keeps the WebView from trying to
    			// load the link itself.
    			return true;
    		}
    		
    		else if ("tel".equals(scheme))
    		{
    			// launch the native dialer for phone numbers
    			Uri telUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
    			// The launch result is ignored; a missing dialer shows a toast but the WebView
    			// load is still cancelled.
    			launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
    		}
    		
    		else if (useNativeIntents == false && ("sms".equals(scheme) || "smsto".equals(scheme)))
    		{
    			// launch the native messaging app for SMS messages
    			Uri smsUri = IntentFactory.prepareUri(uri, 5432);
    			launchIntentForUri(smsUri, scheme);
				return true;
    		}
    		
    		else if ("mailto".equals(scheme))
    		{
    			// launch the native email app for email addresses
    			Uri mailUri = IntentFactory.prepareUri(uri, 5418);
    			launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
    		}
    		
    		else if ("geo".equals(scheme))
    		{
    			// launch the native maps app for map locations
    			Uri geoUri = IntentFactory.prepareUri(uri, 5418);
    			launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
    		}
    		
    		else if ("market".equals(scheme))
    		{
    			// launch the native market app for market links
    			Uri marketUri = IntentFactory.prepareUri(uri, 5432);
    			launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
    		}
    		
    		else if ("vnd.youtube".equals(scheme))
    		{
    			// launch the native YouTube app for vnd.youtube links
    			Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
    			launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
    		}
    		
    		else if (useNativeIntents)
    		{
    			// Kept outside the try so the catch can tell whether conversion to an external URI
    			// had already succeeded.
    			Uri intentUri = null;
    			
    			try
    			{
    				// web pages are loaded by the WebView itself
    				if (UriUtils.isWebUri(uri))
    				{
    					lastUrl = url;
    					// False hands ordinary web pages back to the WebView to load in place.
    					return false;
    				}
    				
    				// open the converted link outside the WebView
    				intentUri = IntentFactory.toExternalUri(uri);
    				String intentUrl = intentUri.toString();
    	    		
    				try
    				{
    					// A missing handler is caught here so the converted address is still
    					// recorded and the link still counts as handled.
    					IntentHelper.openUrl(view.getContext(), intentUrl);
    				}
    				
    				catch(ActivityNotFoundException ex)
    				{
    					Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
    				}
    				
    				lastUrl = intentUrl;
    				return true;
    			}
    			
    			catch(Exception ex)
    			{
    				// Chooses the failure message by how far the work got: a non-null intentUri
    				// means conversion succeeded, so that address is shown and stored instead of
    				// the original.
    				if (UriUtils.isWebUri(uri))
    				{
    					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
    				}
    				
    				else if (intentUri != null)
    				{
    					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
        				lastUrl = intentUri.toString();
        				return true;
    				}
    				
    				else
    				{
    					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
    				}
    				
    				lastUrl = url;
    				return true;
    			}
    		}
    		
    		else if ("file:///android_asset/webkit/".equals(url))
    		{
    			// let the WebView handle it
    			return false;
    		}
    		
    		else if ("about:blank".equalsIgnoreCase(url))
    		{
    			// restore the last URL
    			Uri lastUri = Uri.parse(lastUrl);
    			// Stays false when lastUri is null, which sends control to reloading lastUrl in
    			// the WebView.
    			boolean handled = false;
    			
    			if (lastUri != null)
    			{
    				scheme = lastUri.getScheme();
    				
    				handled = 
    						"mivorio".equals(scheme) || 
    						"tel".equals(scheme) || 
    						"mailto".equals(scheme) || 
    						"geo".equals(scheme) || 
    						"market".equals(scheme) || 
    						"vnd.youtube".equals(scheme) || 
    						"sms".equals(scheme) || 
    						"smsto".equals(scheme);
    			}
    			
    			// If the blank page followed a link with one of these schemes, the link is routed
    			// again, for example a tel link reopens the dialer instead of the WebView loading
    			// a blank page.
    			if (handled)
    			{
    				// handle the special link that led to the blank page again
    				handleUrl(view, lastUri);
    				return true;
    			}
    			
    			// For any other previous address the WebView reloads it, replacing the blank page.
    			view.loadUrl(lastUrl);
    			return true;
    		}
    		
    		// everything else, just let the WebView handle it
    		else
    		{
    			// Recording the address before returning false keeps lastUrl current for the
    			// about:blank recovery.
    			lastUrl = url;
    			return false;
    		}
    	}
    	
    	@TargetApi(Build.VERSION_CODES.N)
		@Override
    	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    	{
    		// The request-based overload passes the Uri straight through, so both overloads share
    		// handleUrl's routing.
    		return handleUrl(view, request.getUrl());
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
    		// if the URL string is null or empty
			if (url == null || url.equals(""))
			{
				// A null or empty URL is cancelled outright, and lastUrl takes that value.
				lastUrl = url;
				return true;
			}
			
			return handleUrl(view, Uri.parse(url));
    	}

    	@Override
    	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    	{
    		return super.shouldInterceptRequest(view, url);
    	}
    	
    	@Override
    	public void onLoadResource(WebView view, String url)
    	{
    	
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url)
    	{
    		// Clearing the flag before collapsing the item keeps a later onCreateOptionsMenu from
    		// showing the indicator again.
    		pageLoading = false;
    		
    		if (refreshMenuItem != null)
				MenuItemCompat.collapseActionView(refreshMenuItem);
    		
    		// Writes session cookies to storage after each page; it relies on createInstance
    		// having been called in onCreate.
    		android.webkit.CookieSyncManager.getInstance().sync();
    	}
    	
    	@Override
    	public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon)
    	{
    		pageLoading = true;
    		// Has no effect until the menu exists; onCreateOptionsMenu then checks pageLoading to
    		// catch up.
    		setLoadingIndicator();
    	}
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			
		}
    }
    
    /**
     * The loading indicator is the refresh item's expanded action view; onPageFinished collapses
     * it.
     */
    protected final void setLoadingIndicator()
    {
		if (refreshMenuItem != null)
			MenuItemCompat.expandActionView(refreshMenuItem);
	}
    
    private final class CustomWebChromeClient extends WebChromeClient
    {	
    	@SuppressWarnings("deprecation")
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater updater)
		{
			// Grants twice the size the page estimated, for example an estimate of 5 MB yields a
			// 10 MB quota.
			updater.updateQuota(estimatedSize * 2);
		}
    	
    	@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
    		// The WebView's answer goes through callback.invoke(origin, allow, retain); retain is
    		// always false here, so the decision is not remembered for the origin.
    		if (geolocationEnabled)
    		{
				// Both fine and coarse location must already be granted to answer at once; if
				// either is missing, the runtime request path is taken.
				if ((ContextCompat.checkSelfPermission(Custompage334457.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(Custompage334457.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
				{
					// just allow if we already have permissions
					callback.invoke(origin, true, false);
				}
				
				else
				{
					// store them while we ask for permissions
					pendingGeoCallback = callback;
					// These fields carry the callback to onRequestPermissionsResult, which answers
					// the page once the user responds.
					pendingGeoOrigin = origin;
					
					// explain the request first if the system suggests it
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334457.this, Manifest.permission.ACCESS_FINE_LOCATION) || 
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage334457.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						// show a dialog before trying to ask for permissions
			            String message = getString(R.string.location_permission_request);
			            DialogInterface.OnClickListener touchListener = new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								switch (whichButton)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 is the value onRequestPermissionsResult
										// matches to recognise a location request.
										ActivityCompat.requestPermissions(Custompage334457.this, locationPermissions, 1);
										break;
										
									case DialogInterface.BUTTON_NEGATIVE:
										// don't allow the web site access now
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						
			            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog) 
							{
								// treat cancelling the dialog as "don't allow"
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						
						// Ok requests the permissions, while Cancel or dismissing the dialog
						// denies the site; those two deny paths leave the pending fields set.
						new AlertDialog.Builder(Custompage334457.this).setMessage(message).setPositiveButton(android.R.string.ok, touchListener).setNegativeButton(android.R.string.cancel, touchListener).setOnCancelListener(cancelListener).create().show();
					}
					
					else
					{
						// just ask
						ActivityCompat.requestPermissions(Custompage334457.this, locationPermissions, 1);
					}
				}
    		}
			
    		else
    		{
    			// don't allow the web site to get location
    			callback.invoke(origin, false, false);
    		}
		}
    }
    
    /**
     * Requested together, so onRequestPermissionsResult sees one result per entry.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {        
    	// if this is for the location permission request...
    	if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null)
    	{
    		// Stays false when grantResults is empty, for example when the request was
    		// interrupted, so the site is denied.
    		boolean granted = false;
    		
    		// if we got all the requested permissions
    		if (grantResults.length > 0)
    		{
    			boolean permissionDenied = false;
    			
    			// Any single refusal denies the site; results of GRANTED and DENIED give granted
    			// false.
    			for (int grantResult : grantResults)
    			{
    				if (grantResult != PackageManager.PERMISSION_GRANTED)
    				{
    					permissionDenied = true;
    					break;
    				}
    			}
    			
    			if (!permissionDenied)
    				granted = true;
    		}
    		
    		// invoke with pending settings
    		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
    		
    		// clean up
    		pendingGeoCallback = null;
    		// Clearing both fields means a second result with code 1 falls through to the
    		// superclass.
    		pendingGeoOrigin = null;
    	}
    	
    	else
    	{
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }
    
    @Override
    protected void setContentView() 
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Resolved once per instance and reused afterwards.
        if (adSlot == -1)
        	adSlot = ThemeResolver.resolve(this);
        
        setToolbarTitle(R.string.Custompage334457_activity_title);
        
        // Must precede any getInstance call, including onPageFinished, onResume and onPause.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView)findViewById(R.id.webView1);
        // Clients are attached before the first loadUrl later in this method, so the first
        // navigation already goes through them.
        webView.setWebChromeClient(new CustomWebChromeClient());
        
        if (geolocationEnabled)
        	webView.getSettings().setGeolocationEnabled(true);
        
        webView.setWebViewClient(new CustomWebViewClient());
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);
        
        // enable modern HTML5 features
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage lives under the app's private data directory, named by its package.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
        // support HTTPS+HTTP mixed content
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
        if (Build.VERSION.SDK_INT > 7)
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        // One flag drives pinch zoom, zoom support, overview mode and wide viewport together,
        // while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        
        // don't display the zoom controls
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        /* add support for downloading files */
        webView.setDownloadListener(new DownloadListener() 
        {
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength)
            {
            	// Tries to open the download with its declared MIME type first.
            	Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                
                try
                {
                	startActivity(i);
                }
                
                catch(ActivityNotFoundException ex)
                {
                	// if we couldn't handle the mimetype, just launch the URL
					try
					{
						// Falls back to opening the bare URL, and shows a toast only when that
						// fails too.
						IntentHelper.openUrl(webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
                }
            }
        });
        
        // Page choice by precedence: a navigation extra, then saved state, then the default
        // content string.
        String pageName = "";
		Intent intent = getIntent();
		
		if (intent != null)
		{
			pageName = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		
		if (pageName != null && pageName.equals("") == false)
		{
			String pageUrl = "file:///android_asset/Custompage334457" + pageName;
			webView.loadUrl(pageUrl);
		}
		
		else if (savedInstanceState != null)
		{
			// restore the WebView
			webView.restoreState(savedInstanceState);
		}
		
		else
		{
			webView.loadUrl(getString(R.string.Custompage334457_webview_content));
		}
        
        // onDelayedAdLoad makes the same call again into the same layout.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity()
    {
    	return false;
    }
	
    @Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334457_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}
	
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
	
	@Override
	protected boolean isParentReachable()
	{
		// The parent is reachable only when the activity's theme matches "material".
		return (activityHelper.matchesTheme(this, "material"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		// onCreateOptionsMenu can run after onPageStarted, so the refresh item is looked up here
		// and the indicator shown if a load is still running.
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		
		refreshMenuItem = menu.findItem(R.id.refresh);
		
		if (pageLoading)
			setLoadingIndicator();
		
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
		{
			// Reload goes through the WebView client again, so onPageStarted shows the indicator.
			case R.id.refresh:
				if (webView != null)
					webView.reload();
				break;
				
			default:
		        return super.onOptionsItemSelected(item);
		}
        
        return true;
    }
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        
        // Repeats the content ad request from onCreate.
        AdLoader.loadAd(Custompage334457.this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    } 
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // notifies the WebView that the system is resuming (meaning the activity is active)
        invokeWebViewMethod("onResume");
        
        // Cookie syncing runs only while the activity is in the foreground; onPause stops it.
        android.webkit.CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();

        // notifies the WebView that the system is pausing (meaning the activity is backgrounded, for example)
        invokeWebViewMethod("onPause");
        
        // Paired with startSync in onResume.
        android.webkit.CookieSyncManager.getInstance().stopSync();
    }
    
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
    @Override
    protected boolean isToolbarEnabled()
    {
		return true;
    }
    
    /**
     * Calls a public no-argument WebView method by name through reflection; each exception is
     * caught and ignored, so a lookup or call that fails leaves the page unchanged.
     */
    private void invokeWebViewMethod(String name)
    {
    	// invoke WebView.name() to let the page know if we're no longer running
    	
    	if (webView != null)
    	{
	        try 
	        {
	        	Method method = WebView.class.getMethod(name);
	            method.invoke(webView);
	        }
	        
	        catch (NoSuchMethodException e) 
	        {
	        	
	        }
	        
	        catch (IllegalAccessException e) 
	        {
	        	
			}
	        
	        catch (InvocationTargetException e) 
	        {
	        	
	        }
    	}
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() 
    {	
    	super.onDestroy();
    }
    
    // allows the back button to navigate through the web page's history
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back first steps through the WebView's own history and leaves the activity only when
        // there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
        {
            webView.goBack();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    // Saving the WebView's state across the activity's life cycle
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	
    	// Stores the WebView's history in the same bundle that onCreate restores, but only when no
    	// navigation page extra is present.
    	webView.saveState(outState);
	}
    
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    }
}
