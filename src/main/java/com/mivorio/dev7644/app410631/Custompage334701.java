/*
 * Shows a page in a WebView inside a toolbar activity and decides, link by link, whether the
 * WebView loads a URL or another app handles it. PageWebViewClient sends app links and the tel,
 * sms, mailto, geo, market and vnd.youtube schemes to intents. Other non-web URLs go to an
 * external browser while handleExternally is true. Its lastUrl field lets an about:blank
 * navigation replay the previous link. GeolocationChromeClient answers location prompts at once
 * when both location permissions are held; otherwise it parks the callback in pendingGeoCallback
 * and pendingGeoOrigin until onRequestPermissionsResult or a dialog answers it. Lifecycle methods
 * pass pause and resume to the WebView and start and stop cookie syncing.
 */
package com.mivorio.dev7644.app410631;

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
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334701 extends MivorioActivity {
	/**
	 * Both permissions are always requested together under request code 1, and
	 * onRequestPermissionsResult only handles that code.
	 */
	private static String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" }; 
	/**
	 * Shared by every instance; only isParentReachable uses it.
	 */
	private static ThemeChecker parentChecker = new ThemeChecker();
	
	/**
	 * -1 marks the theme style as not yet resolved, so onCreate resolves it once.
	 */
	int styleResId = -1;	
	
	/**
	 * The shouldOverrideUrlLoading overloads return handleUrl's answer: true means the app
	 * consumed the URL, false lets the WebView load it.
	 */
	private final class PageWebViewClient extends WebViewClient {
		String lastUrl = "";

		/**
		 * lastUrl is recorded before the attempt, so it holds the URL even when no activity could
		 * start it; any exception yields a toast and false.
		 */
		private boolean startIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				// No activity to handle the link
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		
		/**
		 * Passing 0 as message suppresses the toast on failure; the intent is built directly from
		 * action and uri.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int message) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				if (message != 0)
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			return true;
		}
		
		/**
		 * Checks run in a fixed order: app links first, then the special schemes, then the
		 * handleExternally split. For example, tel: is dialled even when handleExternally is true,
		 * while sms only gets its own branch when handleExternally is false.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			if (UriUtils.isAppLink(uri)) {
				// Open custom navigation activity
				if (!IntentHelper.openAppLink(Custompage334701.this, uri)) {
					// Failed to open
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), 
							Toast.LENGTH_SHORT).show();
				}
				// Set whether or not the app link opened, so a later about:blank replays it.
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				Uri phoneUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				// The result is ignored; returning true keeps the WebView from ever loading a tel:
				// URL.
				startIntentWithFallback(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
				return true;
			} else if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// Use preferred SMS handler
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				startIntentForUri(smsUri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme))  {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), 
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(uri, 5432);
				startIntentWithFallback(Intent.ACTION_VIEW, marketUri,
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			} else if (handleExternally) {
				Uri browseUri = null;
				String browseUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						// Open in WebView
						lastUrl = urlString;
						return false;
					}

					// Open the URL in external browser
					browseUri = IntentFactory.toExternalUri(uri);
					browseUrl = browseUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), browseUrl);
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = browseUrl;
					return true;
				} catch (Exception e) {
					// Three failure cases: a web URI, a converted URI that failed later, and a
					// conversion that never succeeded. Every case consumes the URL.
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), 
								Toast.LENGTH_SHORT).show();
					} else if (browseUri != null) {
						Toast.makeText(getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(browseUri)), 
								Toast.LENGTH_SHORT).show();
						lastUrl = browseUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), 
								Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = urlString;
					return true;
				}
			} else {
				// This branch is only reached when handleExternally is false; the asset webkit
				// folder loads without touching lastUrl.
				if ("file:///android_asset/webkit/".equals(urlString)) {
					// Let the WebView load it without setting lastUrl
					return false;
				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					// Go back to the previous URL, handling special schemes again
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						// If the previous URL used one of these schemes, it is routed through
						// handleUrl again so it goes to its intent rather than being loaded as a
						// page.
						boolean isSpecialScheme = "mivorio".equals(lastScheme) 
								|| "tel".equals(lastScheme) || "mailto".equals(lastScheme) 
								|| "geo".equals(lastScheme) || "market".equals(lastScheme) 
								|| "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
						if (isSpecialScheme) {
							handleUrl(view, lastUri);
							return true;
						} else {
							// Non-special previous URLs are loaded again directly, and the method
							// then returns true at the end.
							view.loadUrl(lastUrl);
						}
					} else {
						view.loadUrl(lastUrl);
					}
				} else {
				
					lastUrl = urlString;
					return false;
				}
			}

			return true;
		}
		
		@Override
		@TargetApi(24)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && !url.equals(""))
				return handleUrl(view, Uri.parse(url));
			
			lastUrl = url;
			return true;
		}	
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// pageLoading is also read by onCreateOptionsMenu, so a menu built mid-load still
			// shows the loading state.
			pageLoading = true;
			updateRefreshItem();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			// refreshItem is null until the options menu has been created.
			if (refreshItem != null)
				MenuItemCompat.collapseActionView(refreshItem);
			
			// Flushes cookies after every finished page; needs the instance created in onCreate.
			CookieSyncManager.getInstance().sync();
		}
			
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	    {
	    }
		
		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		     return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}
	
	/**
	 * Grows web storage quotas on demand and gates the page's location requests on the runtime
	 * location permissions.
	 */
	private final class GeolocationChromeClient extends WebChromeClient {
		
		@Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
                long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the estimated size, for example a 5 MB estimate yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
		
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        	// With geolocationEnabled false, its initial value, every origin is denied without
        	// prompting.
        	if (geolocationEnabled) {
        		if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334701.this, 
        					"android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
        				android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334701.this, 
        					"android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				
        				// The final false means the grant is not remembered for the origin.
        				callback.invoke(origin, true, false);
        				return;
        		}
				
        		// Stored before any request so the permission result or the dialog can answer
        		// later; a second prompt replaces an unanswered one.
        		pendingGeoCallback = callback;
        		pendingGeoOrigin = origin;
				
        		// When neither permission needs a rationale, the system dialog is shown directly;
        		// otherwise an explanation dialog comes first.
        		if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334701.this, 
    				"android.permission.ACCESS_FINE_LOCATION") && 
    				!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334701.this, 
    				"android.permission.ACCESS_COARSE_LOCATION")) {
        			
        			ActivityCompat.requestPermissions(Custompage334701.this, LOCATION_PERMISSIONS, 1);
        		} else {
        			String message = getString(R.string.location_permission_request);
        			
    				// OK goes on to the system request; Cancel denies the pending origin.
    				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						switch (which) {
    						case DialogInterface.BUTTON_POSITIVE:
    							ActivityCompat.requestPermissions(Custompage334701.this, LOCATION_PERMISSIONS, 1);
    							break;
    						case DialogInterface.BUTTON_NEGATIVE:
    							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
    						}
    					}
    				};
    				
    				// Dismissing the dialog without a button also denies, so the page is never
    				// left waiting.
    				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
    					@Override
    					public void onCancel(DialogInterface dialog) {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
    					}
    				};
    				   				
    				new AlertDialog.Builder(Custompage334701.this)
    					.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create().show();
        		}
        	} else {
        		callback.invoke(origin, false, false);
        	}
        }
	}

	
	
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Other request codes, or a result with nothing pending, go to the superclass.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean success = false;
			// An empty result array counts as denial, and one denied entry fails the whole grant.
			// For example, fine granted and coarse denied gives false.
			if (grantResults.length > 0) {
				success = true;
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						success = false;
						break;
					}
				}
			}
		
			pendingGeoCallback.invoke(pendingGeoOrigin, success, false);
			// Cleared so a later code-1 result cannot answer the same callback twice.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Assigned in onCreateOptionsMenu; its action view is expanded while a page loads and
	 * collapsed when it finishes.
	 */
	MenuItem refreshItem;
	
	/**
	 * Stays -1 here, so isDetailActivity reports false.
	 */
	private int savedIndex = -1;
	private boolean handleExternally = true;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (styleResId == -1)
			styleResId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Custompage334701_activity_title);

		// Creates the sync manager that onPageFinished, onResume and onPause later fetch with
		// getInstance.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new GeolocationChromeClient());
		// Geolocation in the WebView is switched on only alongside the flag checked by the chrome
		// client.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Keeps web databases under the app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		// Mixed-content mode and third-party cookies are only applied from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives pinch zoom, overview and wide viewport together; the on-screen zoom
		// buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads first go to a viewer for the URL and MIME type. If none exists, the URL goes
		// to an external handler, and a toast reports the case where neither works.
		webView.setDownloadListener(new DownloadListener() {
	        public void onDownloadStart(String url, String userAgent, String contentDisposition,
	                    String mimetype, long contentLength) {
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setDataAndType(Uri.parse(url), mimetype);
				try {
		            startActivity(i);
				} catch (ActivityNotFoundException anfe) {
					// Download externally
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
	        }
 		 });

		 // Load the requested asset page, the saved state or the default content
		 String page = "";
		 Intent intent = getIntent();
		 if (intent != null) {
			 page = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		 }
		 // Precedence: explicit page extra, then saved WebView state, then the default content URL
		 // resource.
		 if (page != null && !page.equals("")) {
			 String pageUrl = "file:///android_asset/Custompage334701" + page;
			 webView.loadUrl(pageUrl);
		 } else if (savedInstanceState != null) {
			 webView.restoreState(savedInstanceState);
		 } else {
			String contentUrl = getString(R.string.Custompage334701_webview_content);
	    	 webView.loadUrl(contentUrl);	    	 
		 }
		 
		 AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),
	    	AdConfig.Placement.CONTENT);	    	
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Expanding the refresh item's action view is how loading is shown; it is a no-op before the
	 * menu exists.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null)
			MenuItemCompat.expandActionView(refreshItem);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		this.refreshItem = menu.findItem(R.id.refresh);
		
		// Catches up if a page started loading before the menu was built.
		if (pageLoading)
			updateRefreshItem();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) 
				webView.reload();
				// The refresh item is always reported as handled.
				return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
 		// Loads the content ad again into the same layout when the base class signals a delayed
 		// load.
 		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), 
 			AdConfig.Placement.CONTENT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing or inaccessible
	 * method, or one that throws, is silently skipped.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView == null)
			return;
		
		try {
			Method method = WebView.class.getMethod(methodName);
			method.invoke(webView);
		} catch (NoSuchMethodException nsme) {
			// Ignore
		} catch (IllegalAccessException ite) {
			// Ignore
		} catch (InvocationTargetException ite) {
			// Ignore
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
		// Cookie syncing runs only while the activity is resumed; onPause stops it again.
		CookieSyncManager.getInstance().startSync();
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
	protected void onPause() {
		super.onPause();

		invokeWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected boolean isDetailActivity() {
		return (savedIndex != -1);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override 
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
	
	@Override 
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334701_activity_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore history and page when the activity is recreated without a page
		// extra.
		webView.saveState(outState);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only when the activity's theme matches "material".
		return parentChecker.matchesTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

}
