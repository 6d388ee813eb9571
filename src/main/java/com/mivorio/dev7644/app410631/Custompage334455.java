/*
 * An Android screen that shows one WebView page and decides where each page navigation goes. It
 * loads a bundled asset page named by an intent extra, or restores saved WebView state, or loads a
 * URL from a string resource. UrlWebViewClient intercepts page navigations, sends special schemes
 * (app links, phone, SMS, mail, map, market, video) to other apps through intents, and records the
 * URL it last handled in lastUrl so that an about:blank navigation can replay it.
 * PermissionChromeClient answers page geolocation requests, keeping the WebView callback in
 * pendingLocationCallback and pendingLocationOrigin until onRequestPermissionsResult reports the
 * user's answer. The loading flag and refreshItem link page start and finish to the toolbar
 * refresh action view, whichever of menu creation or page start comes first.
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

public class Custompage334455 extends MivorioActivity 
{
	/**
	 * Answers WebView requests for storage quota and location access on behalf of the page.
	 */
	private final class PermissionChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Always allow more space
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		/**
		 * If geolocationEnabled is false the origin is denied at once. If both location
		 * permissions are already held, access is granted with retain set to false, so the WebView
		 * asks again on a later request. Otherwise the callback is parked and a runtime permission
		 * request is made, preceded by an explanation dialog when the system says a rationale
		 * should be shown.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334455.this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334455.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED)
				{
					callback.invoke(origin, true, false);
				} else {
					// Kept so that onRequestPermissionsResult can answer the page later. A second
					// prompt that arrives before the answer replaces the first pair.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;

					if (ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage334455.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(
									Custompage334455.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener dialogButtonListener =
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int button)
									{
										switch (button) {
											case DialogInterface.BUTTON_POSITIVE:
												// Request code 1 must match the code checked in
												// onRequestPermissionsResult, or the parked callback
												// is never answered.
												ActivityCompat.requestPermissions(
														Custompage334455.this,
														LOCATION_PERMISSIONS, 1);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
												break;
										}
									}
								};
						// Dismissing the dialog without pressing a button counts as a denial, so
						// the page is not left waiting for an answer.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Custompage334455.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogButtonListener)
								.setNegativeButton(android.R.string.cancel, dialogButtonListener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
						ActivityCompat.requestPermissions(
								Custompage334455.this,
								LOCATION_PERMISSIONS, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * lastUrl starts empty and is updated on almost every routing decision, so the about:blank
	 * branch can tell what the page was last trying to open.
	 */
	private final class UrlWebViewClient extends WebViewClient
	{
		String lastUrl = "";

		/**
		 * Any exception, including the lack of an app to handle the intent, turns into a toast and
		 * a false result. Callers in this class ignore the result and still consume the URL.
		 */
		private boolean openIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();

			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;
		}

		/**
		 * A noneFoundMessage of 0 means a failure is silent apart from the false result.
		 */
		private boolean startActionIntent(String action, Uri uri, int noneFoundMessage)
		{
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);

				startActivity(intent);
			} catch (Exception e) {
				if (noneFoundMessage != 0) {
					Toast.makeText(getApplicationContext(), noneFoundMessage, Toast.LENGTH_SHORT).show();
				}
				return false;
			}

			return true;
		}

		/**
		 * Returns true when the URL is consumed, so the WebView does not load it, and false when
		 * the WebView should load it itself. Special schemes are checked first, then the deep-link
		 * mode, and only then asset and about:blank handling.
		 */
		private boolean handleUrlLoading(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String uriString = uri.toString();

			// App links are always consumed, even when opening fails and only a toast is
			// shown.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334455.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// ACTION_DIAL only fills in the dialer, so no call permission is needed.
				startActionIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!useDeepLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs load in place. Other URIs are converted by IntentFactory.toExternalUri and
			// opened outside the app. If conversion or opening throws anything other than
			// ActivityNotFoundException, the checks below choose the toast text from how far the
			// attempt got. For example, if newUri was built but opening it failed, the toast shows
			// newUri; if conversion itself threw, the default message shows the original URI.
			// Every path of this branch returns, so the code after it runs only when useDeepLinks
			// is false.
			if (useDeepLinks) {
				Uri newUri = null;
				String deepLink = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = uriString;
						return false;
					}

					newUri = IntentFactory.toExternalUri(uri);
					deepLink = newUri.toString();

					try {
						IntentHelper.openUrl(view.getContext(), deepLink);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = deepLink;

					return true;
				} catch (Exception e) {
				}

				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = uriString;
					return true;
				}

				if (newUri != null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
					lastUrl = deepLink;
					return true;
				}

				// Default message
				Toast.makeText(getApplicationContext(),
						getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

				lastUrl = uriString;
				return true;
			}

			// The WebView's internal asset root is loaded as is.
			if ("file:///android_asset/webkit/".equals(uriString)) {
				return false;
			}

			// An about:blank navigation replays lastUrl. For example, after "mailto:x@y" was
			// handled, lastUrl holds that address, its scheme is in the list, and it is routed
			// through handleUrlLoading again to reopen the mail app. A last URL with any other
			// scheme is reloaded in the WebView instead.
			if ("about:blank".equalsIgnoreCase(uriString)) {
				// Return to last url
				boolean needToOpenIntent = false;

				// See if the last url was a uri that should have been intercepted by the web view
				// Try running the last url through again
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) || "market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) ||
							"smsto".equals(lastScheme)) {
						needToOpenIntent = true;
					}
				}

				if (needToOpenIntent) {
					handleUrlLoading(view, lastUri);
					return true;
				} else {
					view.loadUrl(lastUrl);
					return true;
				}
			}

			// Ordinary URLs are recorded and left for the WebView to load.
			lastUrl = uriString;
			return false;
		}

		public void onLoadResource(WebView view, String url)  {
		}

		/**
		 * Clears the loading flag that onCreateOptionsMenu checks, collapses the refresh action
		 * view, and flushes cookies to storage.
		 */
		public void onPageFinished(WebView view, String url)  {
			loading = false;

			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager.getInstance().sync();
		}

		/**
		 * Sets loading first, so a menu created later during this load still expands the refresh
		 * item.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			showRefreshItem();
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)  {
		}

		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Used from API 24, where the request carries a Uri. The String overload below serves
		 * older platforms.
		 */
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlLoading(view, request.getUrl());
		}

		@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed so that nothing loads, and lastUrl takes that value.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrlLoading(view, Uri.parse(url));
		}
	}

	/**
	 * Requested together under request code 1. onRequestPermissionsResult grants only if every
	 * entry is granted.
	 */
	private static String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	/**
	 * Static, so a single checker is shared by all instances of this screen.
	 */
	private static MivorioActivity.ThemeChecker parentHelper = new MivorioActivity.ThemeChecker();
	
	/**
	 * -1 marks the colour as not yet resolved. onCreate resolves it once.
	 */
	int windowColor = -1;

	private int pageState = -1;
	
	/**
	 * Selects which branch of handleUrlLoading handles non-special schemes.
	 */
	private boolean useDeepLinks = true;

	private boolean loading = false;

	/**
	 * Set together while a location permission request is in progress, and cleared together once
	 * the answer is delivered.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	/**
	 * When false, WebView geolocation is never switched on and every page prompt is denied.
	 */
	private boolean geolocationEnabled = false;

	private boolean zoomEnabled = true;

	WebView webView;
	
	MenuItem refreshItem;

	@Override
	protected boolean isDetailActivity() {
		
		return false;
	}
	
	@Override
    protected boolean isParentReachable() {
    	// The parent screen is reachable only when this activity's theme matches "material".
    	return parentHelper.matchesTheme(this, "material");
    }
	
    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
    @Override 
	protected boolean isToolbarEnabled() {
		return true;
	}
    
    @Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray( R.array.activity_000_classes);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		if (windowColor == -1) {
			windowColor = ThemeResolver.resolve(this);
		}
		
		
		
		setToolbarTitle(R.string.Custompage334455_activity_title);
		
		 
		// The sync manager must exist before getInstance is called in onPageFinished, onResume and
		// onPause.
		CookieSyncManager.createInstance(this);
				
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PermissionChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		
		// Keeps web databases under the app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		
		webView.getSettings().setDomStorageEnabled(true);

		// From API 21 the page may mix secure and insecure content in compatibility mode and may
		// receive third-party cookies.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives every zoom setting. The on-screen buttons stay hidden, so zooming is
		// done by gesture only.
		boolean enableZoom = zoomEnabled;
		webView.getSettings().setBuiltInZoomControls(enableZoom);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(enableZoom);
		webView.getSettings().setLoadWithOverviewMode(enableZoom);
		webView.getSettings().setUseWideViewPort(enableZoom);

		// Downloads are handed to an app that can view the URL with its MIME type. If none exists,
		// the URL is opened as a plain link, and only if that also fails is a toast shown.
		webView.setDownloadListener(new DownloadListener() {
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
		
		String url = "";
		Intent i = getIntent();
		if (i != null) {
			url = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");	
		}
		if (url != null && !url.equals("")) {
			url = "file:///android_asset/Custompage334455" + url;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage334455_webview_content));
		}
		
		// Loads the content ad placement into its layout. onDelayedAdLoad repeats this call.
		LinearLayout contentAdsLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdConfig.Placement contentAdPos = AdConfig.Placement.CONTENT;
		AdLoader.loadAd(this, contentAdsLayout, contentAdPos);
		
	}

	/**
	 * Captures refreshItem for later page events. If a load is already running, expands it at
	 * once, because its onPageStarted has already passed.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void onStart() {
		super.onStart();
		
		
	}
	
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout contentAdsLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdConfig.Placement contentAdPos = AdConfig.Placement.CONTENT;
		AdLoader.loadAd(this, contentAdsLayout, contentAdPos);		
	}
	
	protected void onStop() {
		super.onStop();
		

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Pairs with restoreState in onCreate, which uses this state only when no page extra is
		// supplied.
		webView.saveState(savedInstanceState);
	}

	/**
	 * Calls a public no-argument WebView method by name. A missing method, or one that throws or
	 * cannot be accessed, is ignored, and nothing happens while webView is null.
	 */
	private void invokeWebViewMethod(String method)
	{
		if (webView != null) {
			try {
				WebView.class
						.getMethod(method)
						.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Do nothing
			} catch (InvocationTargetException e) {
				// Do nothing
			} catch (IllegalAccessException e) {
				// Do nothing
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Resumes the WebView and cookie syncing. onPause stops both in the same order.
		invokeWebViewMethod("onResume");
	    CookieSyncManager.getInstance().startSync();
	}

	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
	    CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,	int[] grantResults)
	{
		// An empty result array, as happens when the request is interrupted, counts as denied. For
		// example, results [GRANTED, DENIED] give false. The pending pair is cleared afterwards,
		// and any other request code goes to the parent class.
		if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
			// Granted only if every requested permission was granted
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void showRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	protected String getActivityTitleForAnalytics() {
	    return getString(R.string.Custompage334455_activity_title);  
	  }
	  
	  protected String getActivityTypeForAnalytics() {
	    return "Custom Page";  
	  }
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    // Reloads the current page in place. A null webView still consumes the menu item.
	    if (id == R.id.refresh) {
	        if (webView != null) {
	        	webView.reload();
	        }
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	 }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)  {  
	// The back key first steps back through the WebView history. Only when there is no history
	// left does it fall through to the default handling.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		if (webView.canGoBack()) {  
            webView.goBack();  
            return true;  
        }  
    }  
    return super.onKeyDown(keyCode, event);
  }  
}
