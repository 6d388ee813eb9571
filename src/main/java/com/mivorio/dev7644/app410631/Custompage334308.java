/*
 * Shows one web page in a WebView inside a toolbar activity. The page is a bundled asset page
 * chosen by an intent extra, a restored WebView state, or a default URL from resources. Each
 * navigation goes through handleUrl, which sends dial, mail, map, store and app links to other
 * apps through intents; depending on openExternally, it then either keeps web URLs in the WebView
 * and opens other schemes outside, or loads them in place. The client's lastUrl remembers the
 * previous target so that an about:blank load can be redirected. Geolocation prompts wait in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers them under
 * request code 1.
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

public class Custompage334308 extends MivorioActivity {
	WebView webView;
	MenuItem refreshItem;
	
	/**
	 * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
	 */
	int themeCode = -1;
	private int unusedIndex = -1;
	/**
	 * When true, handleUrl keeps web URIs in the WebView and opens every other unhandled scheme
	 * outside the app. When false, sms links are launched directly and other URLs load in place,
	 * with special handling for about:blank.
	 */
	private boolean openExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it because the
	 * menu can be built after a page has already started loading.
	 */
	private boolean loading = false;
	/**
	 * While false, the WebView setting stays off and every geolocation prompt is answered with a
	 * denial.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives all five zoom and viewport settings in onCreate together.
	 */
	private boolean zoomEnabled = true;
	
	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
	
	/**
	 * Set only when a permission request must be made before a prompt can be answered, and cleared
	 * once onRequestPermissionsResult delivers the answer.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Fine and coarse location are always requested together, and both must be granted.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	
	// Invokes a no-argument WebView method by name, ignoring it if unavailable
	private void callWebViewMethod(String name) {
		// Before onCreate assigns webView, nothing happens. Lookup and invocation failures are
		// swallowed, so callers get no signal that the method was missing.
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (themeCode == -1) {
        	themeCode = ThemeResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Custompage334308_activity_title);
        
		// The sync manager must exist before onPause, onResume and onPageFinished call
		// getInstance.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new ChromeWebViewClient());	
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlWebViewClient());	
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Points the WebView database at this package's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed content mode and third-party cookie acceptance are only available from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
		
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Hides the on-screen zoom buttons while pinch zoom still follows zoomEnabled.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled); 
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadListener() {
			// Tries a view intent with the URL and its MIME type first, then falls back to
			// IntentHelper.openUrl. A toast appears only when both throw
			// ActivityNotFoundException.
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// getStringExtra returns null when the extra is absent, which the check below handles.
		String navState = "";
		Intent callingIntent = this.getIntent();
		if (callingIntent != null) {
			navState = callingIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		if (navState != null && !navState.equals("") && !hasParentReference(Uri.parse("file:///android_asset/Custompage334308" + navState))) {
			String url = "file:///android_asset/Custompage334308" + navState;
			webView.loadUrl(url);		
		} else {
			// Saved WebView state is used only when no usable page extra was given.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage334308_webview_content));
			}
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
	}
	
	/**
	 * Uri.getPath returns the decoded path, so percent-encoded dots are also checked. The path is
	 * split on both slash and backslash, and any segment that trims to ".." counts, so "/a/ ../b"
	 * matches while "..." or "a..b" do not.
	 */
	private static boolean hasParentReference(Uri uri) {
		String path = uri.getPath();
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which runs only when no page extra overrides it.
		webView.saveState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and cookie syncing together; onResume restarts both.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334308_activity_title);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	protected boolean isParentReachable() {
		// True only when the shared ThemeChecker reports the "material" theme for this activity.
		return helper.matchesTheme(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so showRefreshing and onPageFinished can expand and collapse its action view later.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	private class ChromeWebViewClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the quota is exceeded, grants twice the estimated size; an estimate of 5
			// MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback geoCallback) {
			if (geolocationEnabled) {				
				// The prompt is allowed immediately only if both permissions are already granted.
				// Passing false for retain makes the WebView ask again next time.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334308.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334308.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Stored so the dialog listeners or onRequestPermissionsResult can answer
					// later. A second prompt before an answer overwrites the first.
					pendingGeoCallback = geoCallback;
					pendingGeoOrigin = origin;
						
					// When a rationale should be shown, a dialog explains the request. OK starts
					// the permission request, while Cancel or dismissing the dialog denies at
					// once.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334308.this, Manifest.permission.ACCESS_FINE_LOCATION) 
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334308.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String msg = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage334308.this, locationPermissions, 1);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Custompage334308.this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
					} else {
						ActivityCompat.requestPermissions(Custompage334308.this, locationPermissions, 1);
					}
				} else {
					geoCallback.invoke(origin, true, false);
				}
			} else {
				geoCallback.invoke(origin, false, false);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a pending prompt is handled here; anything else goes to the
		// superclass.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allGranted = true;
			// An empty result array, such as from an interrupted request, counts as denied.
			// Results of [GRANTED, DENIED] also give false.
			if (grantResults.length > 0) {
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			} else {
				allGranted = false;
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	private final class UrlWebViewClient extends WebViewClient {
		/**
		 * Starts empty and is overwritten by nearly every branch of handleUrl, so the about:blank
		 * case can redirect to it.
		 */
		String lastUrl = "";
		
		@Override
		public void onLoadResource(WebView view, String url) {					
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies collected during the page load.
			CookieSyncManager.getInstance().sync();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			showRefreshing();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {	
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24 and later pass a request object; older versions use the string overload
			// below, and both end in handleUrl.
			return handleUrl(view, request.getUrl());
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed by returning true, so the WebView loads nothing.
			if (url != null && !url.equals("")) {
				return handleUrl(view, Uri.parse(url));
			} else {
				lastUrl = url;
				return true;
			}
		}
		
		/**
		 * Returns false to let the WebView load the URL itself and true when the URL was handled
		 * here. The checks run in order: app links, tel, sms (only when openExternally is false),
		 * mailto, geo, market, vnd.youtube, then the openExternally branches.
		 */
		private boolean handleUrl(WebView view, Uri url) {
			String scheme = url.getScheme();
			String dataString = url.toString();
			
			if (UriUtils.isAppLink(url)) {
				if (!IntentHelper.openAppLink(Custompage334308.this, url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url.toString();
				return true;
			}
			
			if ("tel".equals(scheme)) {
				// Open phone dialer
				launchIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432), R.string.dialer_not_available);
				return true;
			}
			
			// With openExternally true, sms links skip this branch and are opened by the external
			// branch below.
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// Open sms activity
				launchViewIntent(IntentFactory.prepareUri(url, 5432), scheme);
				return true;
			} 
			
			if ("mailto".equals(scheme)) {
				// Open email client
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
				return true;
			} 
			
			if ("geo".equals(scheme)) {
				// Open maps client
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} 
			
			if ("market".equals(scheme)) {
				// Open play store
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} 
			
			if ("vnd.youtube".equals(scheme)) {
				// Open youtube client
				launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
				return true;
			} 
			
			if (openExternally) {
				Uri intentUri = null;
				String intentUriString = null;
				try {
				// Web URIs stay in the WebView even in external mode.
				if (UriUtils.isWebUri(url)) {
					lastUrl = dataString;
					return false;
				}
				intentUri = IntentFactory.toExternalUri(url);
				intentUriString = intentUri.toString();
				try {
					IntentHelper.openUrl(view.getContext(), intentUriString);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = intentUriString;
				return true;
				} catch (Exception e) {
					if (UriUtils.isWebUri(url)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
					} else {
						if (intentUri != null) {
							// Launch failed after conversion to intent
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
							lastUrl = intentUriString;
							return true;
						} else {
							// Conversion to intent failed
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
						}
					}
					lastUrl = dataString;
					return true;
				}
			} else {
				// Every URL except these two is remembered and loaded in place.
				if ("file:///android_asset/webkit/".equals(dataString)) {
					// Let the webview load the asset root itself
					return false;
				} else if ("about:blank".equalsIgnoreCase(dataString)) {
					// The WebView is not allowed to show a blank page. If the last target used one
					// of the listed external schemes, that link is handled again; otherwise the
					// last URL is reloaded.
					boolean useLastUrl = false;
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String scheme2 = lastUri.getScheme();
						if ("mivorio".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2)) {
							useLastUrl = true;
						}
					}
					if (useLastUrl) {
						// lastUri's scheme cannot be about:blank here, so the recursion ends after
						// one call. Its return value is not needed because the load is consumed
						// either way.
						handleUrl(view, lastUri);
						return true;
					} else {
						// Reload last url
						view.loadUrl(lastUrl);
						return true;
					}
				} else {
					lastUrl = dataString;
					return false;
				}
			}
		}
		
		/**
		 * lastUrl is recorded before launching so a later about:blank can retry this link. Any
		 * exception shows the generic toast and returns false.
		 */
		private boolean launchViewIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Passing 0 as errorMsg suppresses the toast. lastUrl is set even when the launch fails.
		 */
		private boolean launchIntentOrToast(String action, Uri uri, int errorMsg) {
			lastUrl = uri.toString();
			try {
				startActivity(new Intent(action, uri));
				return true;
			} 
			catch (Exception e) {
				if (errorMsg != 0) {
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
	}
	
	/**
	 * Has no effect until onCreateOptionsMenu has stored the refresh item.
	 */
	protected final void showRefreshing() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and only leaves the activity once no earlier page
		// remains.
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
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
            	if (webView != null) {
            		// Reloading triggers onPageStarted, which shows the refresh indicator again.
            		webView.reload();
            	}
                return true;
            default:
                return super.onOptionsItemSelected(item);
       }
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// Loads the content ad into the same layout used in onCreate.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
