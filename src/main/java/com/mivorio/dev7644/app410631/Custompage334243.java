/*
 * Shows one web page inside the app's activity framework. The page comes from one of three places:
 * a bundled asset named by an intent extra, the saved WebView state, or a configured start URL.
 * onCreate sets up the WebView, its download handling and two clients. The URL client sends
 * special schemes to other apps. While openExternally is true, it also sends non-web links to
 * external apps. The chrome client grants database quota and runs geolocation prompts through the
 * runtime permission flow. Page start and finish events toggle the shared loading flag and the
 * refresh menu item, and a pending geolocation callback waits for onRequestPermissionsResult.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class Custompage334243 extends MivorioActivity {

	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs, so showRefreshing and hideRefreshing do nothing
	 * before then; the loading flag lets the menu catch up later.
	 */
	MenuItem refreshItem;
	
	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
	/**
	 * Fine and coarse location are requested together under request code 1, which is the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	
	/* Class Variables: */
	int themeId = -1;
	private int lastState = -1;
	
	/**
	 * When true, links that are neither web URIs nor one of the special schemes go to external
	 * apps, and sms/smsto fall into that same branch. When false, the WebView loads such links
	 * itself, with special handling for about:blank.
	 */
	private boolean openExternally = true;
	
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
	/**
	 * Set together with pendingGeoOrigin when a geolocation prompt arrives without granted
	 * permissions, and answered and cleared in onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	private void invokeWebViewMethod(String name) {
		if(webView != null) {
			try {
				// Looks up a public no-argument WebView method by name; if the lookup or the call
				// throws, the catches turn it into a no-op.
				Method pauseResumeMethod = WebView.class.getMethod(name);
				pauseResumeMethod.invoke(webView);
			} catch(NoSuchMethodException e) {
				
			} catch(IllegalAccessException e) {
				
			} catch(InvocationTargetException e) {
			
			}
		}
	}
	
	/* Shows the refresh indicator on the menu item */
	protected final void showRefreshing() {
		if(refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	/* Hides the refresh indicator on the menu item */
	protected final void hideRefreshing() {
		if(refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
	}
	
	/* getActivityTitleForAnalytics */
	protected String getActivityTitleForAnalytics()
	{
		return getResources().getString(R.string.Custompage334243_activity_title);
	}
	
	/* getActivityTypeForAnalytics */
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}
	
	/* getHandleCustomWindowColor */
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	/* getParentClassNamesArray */
	public String[] getParentClassNamesArray()
	{
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}
	
	/* isDetailActivity */
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	/* isParentReachable */
	protected boolean isParentReachable()
	{
		// The parent is reachable only when the theme check matches "material".
		return helper.matchesTheme(this, "material");
	}
	
	/* isToolbarEnabled */
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	/* setContentView */
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	/* onBackPressed */
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/* onCreate */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Resolve the theme ID if not yet set
		if(themeId == -1) themeId = ThemeResolver.resolve(this);
		
		setToolbarTitle(R.string.Custompage334243_activity_title);
		
		// Must run before the CookieSyncManager.getInstance() calls in onPause, onResume and
		// onPageFinished; getInstance throws IllegalStateException if no instance was created.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebViewClient());
		
		// The prompt handler in ChromeWebViewClient checks the same flag, so with it off every
		// site is denied location.
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept under the app's own databases directory, built from the
		// package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// On Lollipop and later, mixed HTTP content on HTTPS pages is allowed in compatibility
			// mode, and third-party cookies are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > 7) {
	    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// Zoom settings; the on-screen zoom controls stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		
		// Overview mode and the wide viewport follow zoomEnabled, so pages are laid out at full
		// width and zoomed out only when zoom is on.
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Enable downloading (called when user clicks on a download link)
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Tries to view the download URL with its MIME type. If no activity handles it,
				// the code falls back to IntentHelper.openUrl, and if that also finds nothing, it
				// shows a toast.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				
				try {
					startActivity(i);
				} catch(ActivityNotFoundException e) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		/* If there is a new intent being called and it contains data (local page file name) then load it */
		String localPageToLoad = "";
		Intent currentIntent = getIntent();
		if(currentIntent != null) {
			// The extra may be absent, which yields null; the check below treats null and empty
			// alike.
			localPageToLoad = currentIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		
		/* No intent was called */
		if(localPageToLoad == null || localPageToLoad.equals("")) {
			/* If we have saved state */
			if(savedInstanceState != null) {
				/* Load web content from saved state */
				webView.restoreState(savedInstanceState);
			} else {
				/* No saved state here, so load home page */
				webView.loadUrl(getResources().getString(R.string.Custompage334243_webview_content));
			}
		} 
		/* An intent was called */
		else {
			/* Load from an intent */
			String prefix = "file:///android_asset/Custompage334243";
			String fullPath = prefix + localPageToLoad;
			webView.loadUrl(fullPath);
		}
		
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Places a content ad in contentAdLayout; onDelayedAdLoad repeats the same call later.
		AdLoader.loadAd(this, adLayout, com.mivorio.dev7644.app410631.AdConfig.Placement.CONTENT);
	}
	
	// Create options menu.
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// If a page began loading before the menu existed, onPageStarted could not show the
		// indicator, so it is shown here from the loading flag.
		refreshItem = menu.findItem(R.id.refresh);
		if(loading) {
			showRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/* onDelayedAdLoad */
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, com.mivorio.dev7644.app410631.AdConfig.Placement.CONTENT);
	}
	
	/* onDestroy */
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/* Invoked when the user presses a button. Route the key to the back-navigation for the webview. Otherwise, system handles it. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* If the user presses the back button and the webview has interior history then navigate inside WebView instead of closing it */
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// Returning true consumes the back key, so the activity stays open while the WebView
			// has history.
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* onOptionsItemSelected */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.refresh:
				if(webView != null) {
					// The reload fires onPageStarted and onPageFinished again, which show and then
					// hide the refresh indicator.
					webView.reload();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/* onPause */
	protected void onPause()
	{
		super.onPause();
		
		// Pauses the WebView through reflection and stops cookie syncing while the activity is in
		// the background; onResume reverses both.
		invokeWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();
	}
	
	/* onRequestPermissionsResult */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		boolean allGranted = true;
		// Only a code-1 result with both pending fields set is answered here; every other result
		// goes to the superclass.
		if(requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			// An empty result array counts as denied. For example, [GRANTED, DENIED] stops the
			// loop at the second entry and gives false.
			if(grantResults.length > 0) {
				for(int grantResult : grantResults) {
					if(grantResult != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			} else {
				allGranted = false;
			}
			
			// The last argument false tells the WebView not to remember this decision, so the next
			// prompt asks again.
			pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
			// Cleared so that a later permission result is not applied to an origin that was
			// already answered.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/* onResume */
	protected void onResume()
	{
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
		CookieSyncManager.getInstance().startSync();
	}
	
	/* Before the state is saved, save the web-view state */
	public void onSaveInstanceState(Bundle onSaveInstanceState) {
		super.onSaveInstanceState(onSaveInstanceState);
		// Stores the WebView history in the same bundle; onCreate restores it only when no intent
		// page is given.
		webView.saveState(onSaveInstanceState);
	}
	
	/* onStart */
	protected void onStart()
	{
		super.onStart();
	}
	
	/* onStop */
	protected void onStop()
	{
		super.onStop();
	}
	
	private final class ChromeWebViewClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size. For example, an estimate of 5 MB gives a 10 MB
			// quota.
			final long requestedSize = 2 * estimatedSize;
			quotaUpdater.updateQuota(requestedSize);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if(geolocationEnabled) {
				// Location is allowed at once only when both fine and coarse permissions are
				// already granted.
				if(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334243.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334243.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Stored before asking, so the dialog buttons or onRequestPermissionsResult
					// can answer the WebView later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					
					// When the system says a rationale should be shown, a dialog explains first.
					// OK requests the permissions, while Cancel or dismissing the dialog denies
					// location.
					if(ActivityCompat.shouldShowRequestPermissionRationale(Custompage334243.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334243.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String explanation = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								switch(i) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334243.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						
						android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage334243.this);
						alertBuilder.setMessage(explanation).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
						alertBuilder.create().show();
					} else {
						ActivityCompat.requestPermissions(Custompage334243.this, locationPermissions, 1);
					}
				}
			} else {
				// With geolocation turned off, every origin is denied without asking the user.
				callback.invoke(origin, false, false);
			}
		}
	}
	
	/* WebViewClient to override URL loading behavior */
	private final class UrlWebViewClient extends WebViewClient {
		/**
		 * Holds the last URL handled or let through. When about:blank arrives, handleUrlOverride
		 * retries or reloads this value.
		 */
		String lastUrl = "";

		/* Used below API 24 */
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// A null or empty URL is blocked from loading and recorded as lastUrl.
			if(url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrlOverride(view, uri);
		}

		/* This is to implement API 24 and above */
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The API 24 path has no empty-URL check and passes the request URI straight to
			// handleUrlOverride.
			Uri uri = request.getUrl();
			return handleUrlOverride(view, uri);
		}

		/* Load resource is called every time a resource is loaded (i.e. scripts, images, styles etc) */
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/* onPageStarted is called when the page first starts loading, so the loading indicator is shown here. */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag lets onCreateOptionsMenu show the indicator if the menu is built while this
			// page is still loading.
			loading = true;
			showRefreshing();
		}

		/* Called when the HTML page finishes loading */
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			hideRefreshing();
			// Writes the cookies from this page to storage after each page load.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String message, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		private boolean launchUri(Uri uri, String type) {
			// lastUrl is recorded before launching, so it updates even when no app can handle the
			// URI.
			lastUrl = uri.toString();
			
			try {
				// Any exception, including a missing handler, ends in a toast and a false result;
				// the caller in handleUrlOverride returns true either way.
				Intent intent = IntentHelper.createIntent(uri, type);
				startActivity(intent);
			} catch(Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			
			return true;
		}
		
		/**
		 * Returning true keeps the WebView from loading the URI, and false lets it load. The
		 * branches are checked in order, so app links win over every scheme check. sms and
		 * smsto links are handled here only when openExternally is false; otherwise they fall
		 * through to the external branch.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String originalUrl = uri.toString();
			
			/* App links are handled natively and not loaded in the WebView */
			if(UriUtils.isAppLink(uri)) {
				if(!IntentHelper.openAppLink(Custompage334243.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = uri.toString();
				return true;
			} else if("tel".equals(scheme)) {
				// tel links open the dialer with the number filled in, through ACTION_DIAL, so no
				// call is placed.
				launchIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if(!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if("mailto".equals(scheme)) {
				launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if("geo".equals(scheme)) {
				launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if("market".equals(scheme)) {
				launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if("vnd.youtube".equals(scheme)) {
				launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if(openExternally) {
				Uri intentUri = null;
				String intentUrl = null;
				try {
					// Web URIs stay in the WebView even in external mode, because returning false
					// lets it load them.
					if(UriUtils.isWebUri(uri)) {
						lastUrl = originalUrl;
						return false;
					}
					
					/* Convert the link and hand it to an external app */
					intentUri = IntentFactory.toExternalUri(uri);
					intentUrl = intentUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), intentUrl);
					} catch(ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = intentUrl;
					return true;
				} catch(Exception e) {
					if(UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else {
						if(intentUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
							lastUrl = intentUrl;
							return true;
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				lastUrl = originalUrl;
				return true;
			} else {
				// Only this exact asset URL is let through unchanged, without updating lastUrl.
				boolean webkitZoom = "file:///android_asset/webkit/".equals(originalUrl);
				if(webkitZoom) {
					return false;
				} else if("about:blank".equalsIgnoreCase(originalUrl)) {
					Uri lastUriTried = Uri.parse(lastUrl);
					boolean loadLast = false;
					if(lastUriTried != null) {
						String lastScheme = lastUriTried.getScheme();
						if("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
							loadLast = true;
						}
					}
					
					if(loadLast) {
						handleUrlOverride(view, lastUriTried);
						return true;
					}
					
					view.loadUrl(lastUrl);
					return true;
				}
				
				// Anything else loads in the WebView and becomes the new lastUrl.
				lastUrl = originalUrl;
				return false;
			}
		}
		
		/**
		 * Records the URI in lastUrl and starts an Intent with the given action. On any failure it
		 * shows the message, unless the id is 0, and returns false.
		 */
		private boolean launchIntent(String action, Uri uri, int failedMessageId) {
			lastUrl = uri.toString();
			
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch(Exception ex) {
				if(failedMessageId != 0) {
					Toast.makeText(getApplicationContext(), failedMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			
			return true;
		}
	}
}
