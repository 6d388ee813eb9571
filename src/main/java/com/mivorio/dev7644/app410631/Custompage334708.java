/*
 * Shows one web page in a WebView inside the app's toolbar activity, starting from a bundled asset
 * page named by an intent extra, a saved WebView state, or a default URL from resources. Each
 * navigation goes through WebClient.handleUrl, which sends non-web schemes to other apps through
 * intents and records the last handled URL in lastUrl so that an about:blank navigation can replay
 * it. ChromeClient answers geolocation prompts, keeping the WebView callback and origin in fields
 * until the permission result arrives. Page start and finish toggle pageLoading and the refresh
 * item's action view, and onPause and onResume forward to the WebView and stop or start cookie
 * syncing.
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

public class Custompage334708 extends MivorioActivity
{
	/**
	 * Both location permissions are requested together, and the result handler grants only when
	 * every returned entry is granted.
	 */
	private static final String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Request code checked in onRequestPermissionsResult to separate geolocation results from
	 * others, which go to super.
	 */
	private static final int GEOLOCATION_PERMISSION_REQUEST = 1;
	private static final MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
	 * -1.
	 */
	int windowColor = -1;
	
	private int pendingState = -1;
	/**
	 * When true, URIs not caught by an earlier scheme branch are loaded in place if web URIs and
	 * otherwise handed to another app. When false, sms and smsto get their own launch branch, and
	 * other URIs reach the asset and about:blank checks at the end of handleUrl.
	 */
	private boolean openExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be built after a load has already begun.
	 */
	private boolean pageLoading = false;
	/**
	 * Read in onCreate to switch WebView geolocation on and in ChromeClient to decide whether a
	 * prompt is refused outright.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Applied once in onCreate to built-in zoom, zoom support, overview mode and wide viewport
	 * alike.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Filled when a prompt needs a runtime permission; onRequestPermissionsResult acts only while
	 * both this and pendingGeoOrigin are non-null, then resets both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it through reflection, so a
	 * lookup or invocation failure is swallowed instead of thrown. Does nothing while webView is
	 * null.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try 
			{
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e) {}
			catch (IllegalAccessException e) {}
			catch (InvocationTargetException e) {}
		}
	}
	
	/**
	 * refreshItem is null until the options menu exists, so an early call does nothing;
	 * onCreateOptionsMenu repeats the call when pageLoading is already true.
	 */
	protected final void updateRefreshIcon()
	{
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334708_activity_title);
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
	protected boolean isParentReachable()
	{
		// Up navigation to the parent is offered only when the activity runs under the material
		// theme.
		return themeChecker.matchesTheme(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (windowColor == -1)
			windowColor = ThemeResolver.resolve(this);
		
		setToolbarTitle(R.string.Custompage334708_activity_title);
		
		// Creates the sync manager before any use, so the getInstance calls in onPause, onResume
		// and onPageFinished have an instance to return.
		CookieSyncManager.createInstance(this);
	
		final Intent intent = this.getIntent();
		String initUrl = "";
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// Prompts still reach ChromeClient when this is off; it then answers them with a refusal.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, e.g. package "a.b" gives "/data/data/a.b/databases/".
		final String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		
		webView.getSettings().setDomStorageEnabled(true);
		
		// setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21, hence the
		// version guard.
		if (Build.VERSION.SDK_INT >= 21)
		{
			webView.getSettings().setMixedContentMode(2);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > 7)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// With zoomEnabled, pinch zoom works but the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are not saved by the WebView: the URL and MIME type go to an ACTION_VIEW
		// handler, then IntentHelper.openUrl is tried, and a toast appears when both find no app.
		webView.setDownloadListener(new DownloadListener() 
		{
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) 
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setDataAndType(Uri.parse(url), mimetype);
		        try
		        {
		        	startActivity(i);
		        }
		        catch (ActivityNotFoundException ex)
		        {
		        	try
		        	{
			        	IntentHelper.openUrl(webView.getContext(), url);
		        	}
		        	catch (ActivityNotFoundException e2)
		        	{
		        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		        	}
		        }
			} 
		});
		
		String navPage = "";
		if (intent != null)
		{
			// A missing extra yields null, which the check below treats like an empty string.
			navPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		
		if (navPage != null && !navPage.equals(""))
		{
			initUrl = "file:///android_asset/Custompage334708" + navPage;
			webView.loadUrl(initUrl);
		}
		else
		{	
			// load the default
			if (savedInstanceState != null)
			{
				// A saved state wins over the default URL, so recreation keeps the current page
				// and history; a navigation extra overrides both.
				webView.restoreState(savedInstanceState);
			}
			else
			{
				webView.loadUrl(getString(R.string.Custompage334708_webview_content));
			}
		}
		
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so page load callbacks can expand and collapse the item later.
		refreshItem = menu.findItem(R.id.refresh);
		
		if (pageLoading)
			updateRefreshIcon();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back walks the WebView history first and falls through to the activity's default
	    // handling only when there is nothing left to go back to.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
	    {
	        webView.goBack();
	        return true;
	    }
	   
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.refresh) 
		{
			// The refresh item counts as handled even when there is no WebView to reload.
			if (webView != null)
				webView.reload();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		invokeWebViewMethod("onPause");
		// Stops background cookie syncing while paused; onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		// A geolocation result is handled here only while a prompt is pending; any other case goes
		// to super.
		if (requestCode == GEOLOCATION_PERMISSION_REQUEST && pendingGeoCallback != null && pendingGeoOrigin != null)
		{
			// Permissions
			boolean granted = false;
			// An empty result counts as denied, and any single non-granted entry denies, e.g.
			// {GRANTED, DENIED} gives false.
			if (grantResults.length > 0)
			{
				granted = true;
				for (int permissionState : grantResults)
				{
					if (permissionState != PackageManager.PERMISSION_GRANTED)
						granted = false;
				}
			}
			// The final false asks the WebView not to retain the decision, so the next prompt for
			// the origin asks again.
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the WebView's history in the bundle that onCreate later passes to restoreState.
		webView.saveState(outState);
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

	private final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota (String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt (final String origin, final GeolocationPermissions.Callback callback)
		{
			// Grants at once when both permissions are already held; otherwise the prompt waits on
			// the permission flow.
			if (geolocationEnabled)
			{
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334708.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334708.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					//Pass location to web view.
					callback.invoke(origin, true, false);
					return;
				}
				
				// Stored before asking so that the dialog buttons or onRequestPermissionsResult
				// can answer the prompt later.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				
				// When the system advises a rationale for either permission, a dialog comes first:
				// OK requests the permissions, while Cancel or dismissing it denies the pending
				// prompt.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334708.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334708.this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					String message = getString(R.string.location_permission_request);
					
					DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() 
					{
				    @Override
			        public void onClick(DialogInterface dialog, int which) 
			        {
				        switch (which)
				        {
				        case DialogInterface.BUTTON_POSITIVE:
				        	//Yes button clicked
				        	ActivityCompat.requestPermissions(Custompage334708.this, locationPermissions, GEOLOCATION_PERMISSION_REQUEST);
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				        	//No button clicked
				        	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
				            break;
				        }
			        }
					};
					
					DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
					{
						@Override
				        public void onCancel(DialogInterface dialog) 
				        {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334708.this);
					builder.setMessage(message)
					.setPositiveButton(android.R.string.ok, dialogListener)
					.setNegativeButton(android.R.string.cancel, dialogListener)
					.setOnCancelListener(onCancel);
			       
					AlertDialog alert = builder.create();
			        alert.show();
			       
				}
				else
				{
					// No rationale needed, so the system permission request is shown directly.
					ActivityCompat.requestPermissions(Custompage334708.this, locationPermissions, GEOLOCATION_PERMISSION_REQUEST);
				}
			}
			else
			{
				//Do not pass location to web view.
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class WebClient extends WebViewClient 
	{
		/**
		 * Last URL handled or loaded; the about:blank branch of handleUrl replays it. Starts
		 * empty.
		 */
		String lastUrl = "";
		
		/**
		 * Records the URI in lastUrl before launching, so a failed launch still counts as handled;
		 * returns whether startActivity succeeded and shows a toast on any exception.
		 */
		private boolean launchUri(Uri uri, String schemeName)
		{
			lastUrl = uri.toString();
	    	
			try
			{
				Intent i = IntentHelper.createIntent(uri, schemeName);
		    	startActivity(i);
		    	return true;
			}
			catch (Exception ex)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Like launchUri but with a plain Intent for the given action; a zero errorMessageResId
		 * suppresses the failure toast.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int errorMessageResId)
		{
			lastUrl = uri.toString();
	    	
			try
			{
				Intent i = new Intent(action, uri);
		    	startActivity(i);
		    	return true;
			}
			catch (Exception ex)
			{
				if (errorMessageResId != 0)
					Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Routes every navigation. Returning true means this activity has dealt with the URI and
		 * the WebView must not load it; returning false lets the WebView load it itself. Branch
		 * order matters: app links are checked first, and "tel" is dialed whatever
		 * openExternally is.
		 */
		private boolean handleUrl(final WebView view, final Uri uri)
		{
			final String scheme = uri.getScheme();
			final String uriString = uri.toString();
			// App links never load in the WebView: a failed open only shows the display form of
			// the URI in a toast.
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentHelper.openAppLink(Custompage334708.this, uri))
				{
					String displayCode = UriUtils.toDisplayString(uri);
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, new Object[]{displayCode}), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
		    	return true;
			}
			else if ("mailto".equals(scheme))
			{
				// open email app
				launchIntentWithFallback(Intent.ACTION_VIEW, 
						IntentFactory.prepareUri(uri, 5418), 
						R.string.no_email_clients_configured);
		    	return true;
			}
			else if ("geo".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, 
						IntentFactory.prepareUri(uri, 5418), 
						R.string.no_app_found_to_open_map_location);
		    	return true;
			}
			else if ("market".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, 
						IntentFactory.prepareUri(uri, 5432), 
						R.string.no_app_found_to_open_market_link);
		    	return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			else if (openExternally)
			{
				Uri launchUrl = null;
				String launchUrlString = null;
				try 
				{
					// Web URIs load in the WebView itself; others are converted by
					// IntentFactory.toExternalUri and opened, and an exception from either step
					// drops to the failure toasts below.
					if (UriUtils.isWebUri(uri))
					{
						lastUrl = uriString;
						return false;
					}
					launchUrl = IntentFactory.toExternalUri(uri);
					
					launchUrlString = launchUrl.toString();
					try
					{
						IntentHelper.openUrl(view.getContext(), launchUrlString);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(getApplicationContext(), 
								R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = launchUrlString;
					return true;
				}
				catch (Exception eb)
				{
					// Opening failed; report it below
				}
				
				// Failure handling: a web URI gets a formatted toast; a non-web URI is reported
				// through its converted form when conversion succeeded, else through the URI
				// itself. Every path here returns true.
				if (UriUtils.isWebUri(uri))
				{
					String displayCode = UriUtils.toDisplayString(uri);
					displayCode = UriUtils.formatForDisplay(displayCode);
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[]{displayCode}), Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (launchUrl != null)
					{
						String displayCode = UriUtils.toDisplayString(launchUrl);
						Toast.makeText(getApplicationContext(), 
								getString(R.string.failed_to_open_url, new Object[]{displayCode}), Toast.LENGTH_SHORT).show();
						lastUrl = launchUrlString;
						return true;
					}
					else
					{
						String displayCode = UriUtils.toDisplayString(uri);
						Toast.makeText(getApplicationContext(), 
								getString(R.string.failed_to_open_url, new Object[]{displayCode}), Toast.LENGTH_SHORT).show();
					}
				}
				lastUrl = uriString;
				return true;
			}
			
            // The webkit asset directory loads without touching lastUrl.
            if (uriString.equals("file:///android_asset/webkit/")) 
            {
                return false;
            }
            
            // Reached only when openExternally is false. If lastUrl has one of the externally
            // handled schemes, handleUrl runs on it again so the intent is resent, e.g. lastUrl
            // "geo:0,0" relaunches the map; any other lastUrl is loaded again in the WebView.
            if (uriString.equalsIgnoreCase("about:blank"))
    		{
    			// need to reload the last URL handled
    			Uri reloadUri = Uri.parse(lastUrl);
    			boolean reloadLastUri = false;
    			if (reloadUri != null)
    			{
    				String reloadScheme = reloadUri.getScheme();
    				if ("mivorio".equals(reloadScheme)
    						|| "tel".equals(reloadScheme)
    						|| "mailto".equals(reloadScheme)
    						|| "geo".equals(reloadScheme) 
    						|| "market".equals(reloadScheme)
    						|| "vnd.youtube".equals(reloadScheme)
    						|| "sms".equals(reloadScheme)
    						|| "smsto".equals(reloadScheme))
    					reloadLastUri = true;
    			}

    			if (reloadLastUri)
    			{
	    			handleUrl(view, reloadUri);
	    			return true;
    			}
    			else
    			{
    				view.loadUrl(lastUrl);
    				return true;
    			}
    		}
    		
    		// Any other URI is remembered and left for the WebView to load.
    		lastUrl = uriString;
            return false;
		}
		
		@Override
        public void onLoadResource(WebView view, String url)
		{
		}

        @Override
        public void onPageFinished(WebView view, String url) 
    	{
        	pageLoading = false;
        	if (refreshItem != null)
        		android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            // Flushes cookies gathered during the load to storage.
            CookieSyncManager.getInstance().sync();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        	// Expands the refresh item to show activity until onPageFinished collapses it.
        	pageLoading = true;
        	updateRefreshIcon();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        {
        }
        
        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {         	
	    	// No requests are intercepted; each goes to the default handling.
	    	return super.shouldInterceptRequest(view, url);
		}
        
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) 
	    {
		    final Uri requestUri = request.getUrl();
	    	// The API 24 callback already carries a Uri, so it goes straight to handleUrl.
	    	return handleUrl(view, requestUri);
	    }
        
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(final WebView view, String url) 
	    {
	    	// A null or empty URL is blocked: nothing loads, and lastUrl takes that value.
	    	if (url == null || url.equals(""))
	    	{
	    		lastUrl = url;
	    		return true;
	    	}
	    	
	    	Uri uri = Uri.parse(url);
	    	return handleUrl(view, uri);
	    }
	}
}
