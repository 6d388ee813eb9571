/*
 * Shows a page in a WebView and decides which in-page navigations stay in the view and which go to
 * other apps. onCreate configures the WebView and then loads one of three sources: the asset page
 * plus a navigation extra, the saved state, or the default content URL. CustomWebViewClient sends
 * every navigation through handleUrl, which opens special schemes with intents. It also keeps
 * lastUrl so that a later about:blank load can replay the previous address. CustomChromeClient
 * answers geolocation prompts, parking the callback and origin in fields until the permission
 * dialog or onRequestPermissionsResult resolves them. Pause and resume are forwarded to the
 * WebView by reflection, and cookie syncing is started and stopped at the same points.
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
import java.lang.reflect.Method;

public class Custompage334707 extends MivorioActivity
{

/**
 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
 * depend on onCreate having run first.
 */
WebView webView;

/**
 * -1 means no theme has been resolved yet; onCreate fills it in only on that first pass.
 */
int themeId = -1;

public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	
    if (themeId == -1)
    {
    	themeId = ThemeResolver.resolve(this);
    }
	
	setToolbarTitle(R.string.Custompage334707_activity_title);
	
    String pageName = "file:///android_asset/Custompage334707";
    
    String navigationPage = "";
    Intent parentIntent = getIntent();
    if (parentIntent != null)
    {
        navigationPage = parentIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    }
    	
	// The shared CookieSyncManager instance must exist before onPause, onResume and onPageFinished
	// call getInstance on it.
	CookieSyncManager.createInstance(this);

	webView = (WebView) findViewById(R.id.webView1);
	webView.setWebChromeClient(new CustomChromeClient());
	if (geolocationEnabled)
	{
		webView.getSettings().setGeolocationEnabled(true);
	}
	webView.setWebViewClient(new CustomWebViewClient());
	webView.getSettings().setJavaScriptEnabled(true);
	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	webView.getSettings().setLightTouchEnabled(true);
	webView.getSettings().setDatabaseEnabled(true);
	// The database path is derived from the package name, e.g. "com.example" gives
	// "/data/data/com.example/databases/".
	webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
	webView.getSettings().setDomStorageEnabled(true);
	// The mixed-content mode and the third-party cookie call exist only from API 21, so older
	// devices skip both.
	if (android.os.Build.VERSION.SDK_INT >= 21)
	{
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	}
	if (android.os.Build.VERSION.SDK_INT > 7)
	{
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	}

    // zoomEnabled drives built-in zoom, zoom support, overview mode and the wide viewport
    // together, while the on-screen zoom buttons stay hidden in every case.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);

	webView.getSettings().setSupportZoom(zoomEnabled);
	webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
	webView.getSettings().setUseWideViewPort(zoomEnabled);
	
	// The WebView does not save downloads itself. Each one is handed to an app for its URL and
	// MIME type; if none exists, it falls back to IntentHelper.openUrl, and if that also fails, a
	// toast is shown.
	webView.setDownloadListener(new DownloadListener() { 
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
			catch (ActivityNotFoundException e)
			{
				// if there is no app to handle this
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
	
	// Order of precedence: a non-empty navigation extra beats saved state, and saved state beats
	// the default content URL. A recreated activity that still carries the extra therefore reloads
	// that page instead of restoring its history.
	if (navigationPage != null && !navigationPage.equals(""))
	{
		webView.loadUrl(pageName + navigationPage);
	}
	else
	{
		if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Custompage334707_webview_content));
		}		
	}
	
	// The same content ad slot is filled again in onDelayedAdLoad.
	AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
}

protected String getActivityTitleForAnalytics()
{
	return getString(R.string.Custompage334707_activity_title);
}

protected String getActivityTypeForAnalytics()
{
	return "Custom Page";
}

public void onBackPressed()
{
	super.onBackPressed();
}

public void onDelayedAdLoad()
{
	super.onDelayedAdLoad();
	
	AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
}

@Override
protected void setContentView()
{
	setContentView(R.layout.webview_main);
}

/**
 * Keeps the refresh item so page callbacks can expand and collapse it. If a page started loading
 * before the menu existed, the loading state is shown immediately.
 */
public boolean onCreateOptionsMenu(Menu menu)
{
	getMenuInflater().inflate(R.menu.webview_options_menu, menu);
	
	refreshItem = menu.findItem(R.id.refresh);
	if (loading)
	{
		showRefreshLoading();
	}

	return super.onCreateOptionsMenu(menu);
}

public boolean onOptionsItemSelected(MenuItem item)
{
	switch (item.getItemId())
	{
	// Reloads the current WebView page and consumes the menu event.
	case R.id.refresh:
		if (webView != null)
		{
			webView.reload();
		}
		return true;
	default:
		return super.onOptionsItemSelected(item);
	}
}

/**
 * Back first walks the WebView's history; the activity's default Back behaviour applies only once
 * no earlier page remains.
 */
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

protected void onDestroy()
{
    super.onDestroy();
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
protected void onPause()
{
    super.onPause();
    // The WebView's own pause and resume are called by name at run time; cookie syncing stops here
    // and restarts in onResume.
    callWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
}

@Override
protected void onResume()
{
    super.onResume();
    callWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
}

/**
 * Looks up a public no-argument WebView method by name and invokes it. A null view, a missing
 * method or a failed call all do nothing, so the lifecycle callbacks carry on.
 */
private void callWebViewMethod(String name)
{
    if (webView != null)
    {
        try
        {
            Method pause = WebView.class.getMethod(name);
            pause.invoke(webView);               
        }
        catch (NoSuchMethodException e1) { }
        catch (IllegalAccessException e1) { }
        catch (InvocationTargetException e1) { }
    }
}

public void onSaveInstanceState(Bundle outState)
{
	super.onSaveInstanceState(outState);
	// Writes the back/forward list into the same Bundle that onCreate later passes to
	// restoreState.
	webView.saveState(outState);
}

/**
 * When true, handleUrl keeps only web URIs inside the WebView and sends others outside. When
 * false, sms and smsto go through openIntentUri and the about:blank replay logic applies.
 */
private boolean openExternally = true;
/**
 * Set by the page callbacks and read in onCreateOptionsMenu, because the menu can be built after a
 * page has started loading.
 */
private boolean loading = false;
private boolean geolocationEnabled = false;
private boolean zoomEnabled = true; 

/**
 * A geolocation request waiting for the user's answer, held across the dialog and the system
 * prompt and cleared once it is answered.
 */
private GeolocationPermissions.Callback geoCallback = null;
private String geoOrigin = null;

private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
protected boolean isParentReachable()  {  return parentChecker.matchesTheme(this, "material"); }

protected boolean isDetailActivity() { return false; }

protected boolean isToolbarEnabled() { return true; }

protected boolean getHandleCustomWindowColor() { return false; }

MenuItem refreshItem;
/**
 * Loading is shown by expanding the refresh action view; the null check covers the period before
 * the menu is created.
 */
protected final void showRefreshLoading() { if (refreshItem != null) MenuItemCompat.expandActionView(refreshItem); }

public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

private final class CustomChromeClient extends WebChromeClient
{
	public void onExceededDatabaseQuota(String url_, String databaseIdentifier, long currentQuota, 
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
	{
		// Grants twice the estimated size, e.g. an estimate of 1,000,000 bytes yields a quota of
		// 2,000,000.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}
	
	/**
	 * Denies when geolocation is off and grants when both location permissions are held. Otherwise
	 * it stores the request and either asks for the permissions directly or explains first.
	 */
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
	{
		if (geolocationEnabled)
		{
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334707.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334707.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				// The last argument is false, so the WebView does not retain the decision and will
				// prompt again on the next request.
				callback.invoke(origin, true, false);
			}
			else
			{
				geoCallback = callback;
				geoOrigin = origin;

				// Request code 1 is the value onRequestPermissionsResult matches to resume the
				// pending geolocation callback.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334707.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334707.this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(Custompage334707.this, locationPermissions, 1);
				}
				else
				{
					// Show an explanation to the user *asynchronously*
					String message = getString(R.string.location_permission_request);

					// OK leads to the permission request, Cancel denies, and dismissing the dialog
					// denies through the cancel listener, so every way out of the dialog ends in
					// an answer.
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Custompage334707.this, locationPermissions, 1);								
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								geoCallback.invoke(geoOrigin, false, false);
								break;
							}
						}
					};

					DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() 
					{
						public void onCancel(DialogInterface dialog) 
						{
							geoCallback.invoke(geoOrigin, false, false);
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334707.this);
					builder.setMessage(message)
					.setPositiveButton(android.R.string.ok, dialogClickListener)
					.setNegativeButton(android.R.string.cancel, dialogClickListener)
					.setOnCancelListener(dialogCancelListener);
					builder.create().show();								
				}
			}
		}
		else
		{
			callback.invoke(origin, false, false);
		}
	}
}

private final class CustomWebViewClient extends WebViewClient
{
	/**
	 * The most recent address this client acted on; an about:blank load uses it to replay or
	 * reroute the previous navigation.
	 */
	String lastUrl = "";

	/**
	 * Records the URI, then starts an intent for the given action. Any exception shows
	 * errorMessage unless it is 0, and the method returns whether the activity started.
	 */
	private boolean startIntentWithFallback(String action, Uri uri, int errorMessage)
	{
		lastUrl = uri.toString();

		try
		{
			Intent i = new Intent(action, uri);
			startActivity(i);									
			return true;
		}
		catch(Exception e)
		{
			if (errorMessage != 0)
			{
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
			}
			return false;
		}		

	}

	/**
	 * Builds the intent through IntentHelper.createIntent for the given scheme and shows a generic
	 * toast if starting it fails.
	 */
	private boolean openIntentUri(Uri uri, String scheme)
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
			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			return false;
		}		
	}

	/**
	 * Returns true when the navigation is consumed and the WebView must not load it, or false to
	 * let the WebView load it. App links are checked first, then the special schemes, then the
	 * openExternally rules.
	 */
	private boolean handleUrl(WebView view, Uri uri)
	{
		String scheme = uri.getScheme();
		String url = uri.toString();

		if (UriUtils.isAppLink(uri))
		{
			if (!IntentHelper.openAppLink(Custompage334707.this, uri))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
			}

			lastUrl = uri.toString();
			return true;
		}

		// Give the opportunity to the other apps to handle android-specific schemes	
		if ("tel".equals(scheme))
		{
			startIntentWithFallback(Intent.ACTION_DIAL, 	IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
			return true;
		}
		// sms and smsto are handled here only when openExternally is false; otherwise they reach
		// the external branch below.
		if ((!openExternally) && (("sms".equals(scheme)) || ("smsto".equals(scheme))))
		{
			openIntentUri(IntentFactory.prepareUri(uri, 5432), scheme);  			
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

		// When openExternally is true, only web URIs load in the WebView (return false).
		// Everything else goes to the browser.
		if (openExternally)
		{
			// A web URI returns false and loads in place. Any other URI is converted by
			// toExternalUri and opened outside, and a missing handler only produces a toast.
			String modifiedUrl = null;
			Uri externalUri = null;

			try
			{
				if (UriUtils.isWebUri(uri))
				{
					lastUrl = url;
					return false;
				}

				externalUri = IntentFactory.toExternalUri(uri);
				modifiedUrl = externalUri.toString();

				try
				{
					IntentHelper.openUrl(view.getContext(), modifiedUrl);
				}
				catch(ActivityNotFoundException e)
				{		
					Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = modifiedUrl;
				return true;
			}
			catch (Exception e)
			{         	
				// The toast text depends on how far the try got. If externalUri was set, the
				// converted address is shown and recorded. Every path through this handler returns
				// true, so even a web URI that failed here is blocked.
				if (UriUtils.isWebUri(uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, 
							UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}
				else if (externalUri != null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
					lastUrl = modifiedUrl;									
					return true;
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}
				return true;
			}
		}
		else if (! "file:///android_asset/webkit/".equals(url))
		{
			// about:blank re-reads lastUrl. A special scheme reruns handleUrl so its app opens
			// again; anything else, e.g. an https address, is reloaded into the view.
			if ("about:blank".equalsIgnoreCase(url))
			{
				boolean isSpecialPage = false;
				uri = Uri.parse(lastUrl);
				if (uri != null)
				{
					scheme = uri.getScheme();
					if ("mivorio".equals(scheme)) isSpecialPage = true;
					else if ("tel".equals(scheme)) isSpecialPage = true;
					else if ("mailto".equals(scheme)) isSpecialPage = true;
					else if ("geo".equals(scheme)) isSpecialPage = true;
					else if ("market".equals(scheme)) isSpecialPage = true;
					else if ("vnd.youtube".equals(scheme)) isSpecialPage = true;
					else if ("sms".equals(scheme)) isSpecialPage = true;
					else if ("smsto".equals(scheme)) isSpecialPage = true;
				}
				if (isSpecialPage)
				{
					handleUrl(view, uri);
					return true;
				}
				else
				{
					view.loadUrl(lastUrl);
					return true;
				}
			}
			else
			{
				lastUrl = url;
				return false;
			}
		}
		return false;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// A null or empty URL is swallowed, and lastUrl takes that same value.
		if ((url == null) || url.equals(""))
		{
			lastUrl = url;
			return true;
		}
		else
		{
			Uri uri = Uri.parse(url);

			return handleUrl(view, uri);
		}
	}
	
	/**
	 * The API 24 variant passes the request's URI straight to handleUrl.
	 */
	@TargetApi(24)
	public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request)
	{
		return handleUrl(view, request.getUrl());
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest (WebView view, String url)
	{
		return super.shouldInterceptRequest(view, url);
	}	

	@Override
	public void onLoadResource(WebView view, String url)
	{
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// onPageFinished reverses this flag and collapses the item, then flushes cookies to
		// storage.
		loading = true;
		showRefreshLoading();
	} 

	@Override
	public void onPageFinished(WebView view, String url)
	{
		loading = false;
		if (refreshItem != null)
		{
			MenuItemCompat.collapseActionView(refreshItem);
		}
		CookieSyncManager.getInstance().sync();
	} 

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
	}
}

/**
 * Both permissions are requested together and both must be granted before geolocation is allowed.
 */
private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

/**
 * Code 1 resumes the stored geolocation request; with none pending, the call goes to super. An
 * empty result, as on cancellation, counts as denied, and {GRANTED, DENIED} is also denied. Either
 * way the pending fields are cleared afterwards.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
{
	switch (requestCode) 
	{
	case 1:
	{
		if (geoCallback == null || geoOrigin == null) 
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// If request is cancelled, the result arrays are empty.
		boolean allGranted = false;

		if (grantResults.length > 0)
		{
			allGranted = true;
			for (int i : grantResults)
			{			    
				if (i != PackageManager.PERMISSION_GRANTED)
				{
					allGranted = false;
					break;
				}
			}
		}

		if (allGranted) 
		{
			// permission was granted
			geoCallback.invoke(geoOrigin, true, false);
			geoCallback = null;
			geoOrigin = null;
		} 
		else 
		{
			// permission denied
			geoCallback.invoke(geoOrigin, false, false);
			geoCallback = null;
			geoOrigin = null;
		}
		break;
	}
	default:
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

}
