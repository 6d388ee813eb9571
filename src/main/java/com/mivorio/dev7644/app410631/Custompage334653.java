/*
 * Shows one web page in a WebView inside a toolbar activity, loading an asset path taken from an
 * intent extra, a saved WebView state, or a URL from a string resource, in that order of
 * preference. CustomWebViewClient routes each navigation through shouldOpenUrl. That method sends
 * app links and the tel, mailto, geo, market, vnd.youtube and (in some cases) sms schemes to other
 * apps through intents. It also records the last handled URL in lastUrl, so a later about:blank
 * load can replay it. Page start and finish callbacks set pageLoading and show or hide the refresh
 * action view. CustomChromeClient answers geolocation prompts by keeping the WebView callback in
 * fields until onRequestPermissionsResult receives the runtime permission result for request code
 * 1.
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

public class Custompage334653 extends MivorioActivity {

	WebView webView;
	MenuItem refreshItem;
	
	/**
	 * Static, so one checker is shared by every instance; isParentReachable asks it whether this
	 * activity matches the "material" theme.
	 */
	private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
	int themeResId = -1;
	private int pendingIndex = -1;
	/**
	 * When true, URIs with a scheme not matched earlier in shouldOpenUrl are converted and handed
	 * to other apps, and sms/smsto links take that path instead of their own branch.
	 */
	private boolean handleExternalLinks = true;
	private boolean pageLoading = false;
	/**
	 * Controls both the WebView geolocation setting in onCreate and the answer to geolocation
	 * prompts; while false, every prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. If the
	 * method is missing or throws, the exception is swallowed, so the call does nothing. onPause
	 * and onResume use it to pause and resume the WebView.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			}
			catch (NoSuchMethodException e) {
				// do nothing
			}
			catch (IllegalAccessException e) {
				// do nothing
			}
			catch (InvocationTargetException e) {
				// do nothing
			}
		}
	}
	
	/**
	 * Expanding the refresh item's action view serves as the loading indicator; it does nothing
	 * until onCreateOptionsMenu has stored refreshItem.
	 */
	protected final void showRefreshing() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334653_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		boolean ret = parentChecker.matchesTheme(this, "material");
		return ret;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks an unresolved theme, so the theme is resolved only once per instance.
		if (themeResId == -1) {
			themeResId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage334653_activity_title);
		
		// Must run before onResume, onPause or onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		CustomWebViewClient webViewClient = new CustomWebViewClient();
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
	    webView.getSettings().setDatabaseEnabled(true);
	    // For example, a package named a.b gives /data/data/a.b/databases/.
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
	    webView.getSettings().setDomStorageEnabled(true);
	    
	    // Mixed-content mode and third-party cookies are only set from API 21 on.
	    if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	    	CookieManager cookieManager = CookieManager.getInstance();
	    	cookieManager.setAcceptThirdPartyCookies(webView, true);
	    }
	    if (Build.VERSION.SDK_INT > 7) {
	      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    }
	
	    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
	    // On-screen zoom buttons stay hidden even when pinch zoom is on.
	    webView.getSettings().setDisplayZoomControls(false);
	    webView.getSettings().setSupportZoom(zoomEnabled);
	    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
	    webView.getSettings().setUseWideViewPort(zoomEnabled);
	
		// A download is handed to any app that views the URL with its MIME type. If none exists,
		// IntentHelper.openUrl gets the bare URL, and if that also finds no app, a toast is shown.
		webView.setDownloadListener(new DownloadListener() {          
            @Override
			public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.parse(url), mimetype);
			    try {
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (android.content.ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		Intent intent = getIntent();
		String navigationPage = "";
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		// Both null and empty extras fall through to the saved state or the default URL.
		if (navigationPage != null && !navigationPage.equals("")) {
			String path = "file:///android_asset/Custompage334653";
			path += navigationPage;
			webView.loadUrl(path);
		}
		else if (savedInstanceState != null) {
			// Saved state is restored only when no navigation page was requested; it pairs with
			// saveState in onSaveInstanceState.
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Custompage334653_webview_content));
		}
		
		// Set up content ad.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		// The menu can be built after a load has started, so the spinner is expanded here if
		// onPageStarted already set pageLoading.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			showRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Set up content ad.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; the activity handles it only when there is no
		// page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads the current page and reports the item as handled; any other item goes to
		// the superclass.
		switch (item.getItemId()) {
		case R.id.refresh:
	        if (webView != null) webView.reload();
	        break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Pauses cookie syncing.
		CookieSyncManager.getInstance().stopSync();
	}
	
	/**
	 * Fine and coarse location are always requested together under request code 1.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Set by onGeolocationPermissionsShowPrompt while a permission request is in progress, and
	 * read back when the result arrives.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	    // Request code 1 is handled here only while a prompt is pending; otherwise the result goes
	    // to the superclass.
	    if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
	        boolean allow = false;
	        // Access is allowed only if every result is granted. An empty array, as from an
	        // interrupted request, denies; [GRANTED, DENIED] also denies.
	        if (grantResults.length > 0) {
		        allow = true;
	        	for (int res : grantResults) {
	        		if (res != PackageManager.PERMISSION_GRANTED) {
			        	allow = false;
			        	break;
	        		}
	        	}
	        }
        	// The false third argument tells the WebView not to retain the decision. Clearing the
        	// fields afterwards stops a later result from reusing this callback.
        	pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
        	pendingGeoCallback = null;
        	pendingGeoOrigin = null;
	    }
	    else {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		// Resumes cookie syncing.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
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
	 * Decides for every navigation whether the WebView loads the URL itself or hands it to another
	 * app, and drives the loading indicator and cookie sync.
	 */
	private final class CustomWebViewClient extends WebViewClient {
		
		/**
		 * Updated by almost every branch of shouldOpenUrl so that an about:blank load can replay
		 * the previous target.
		 */
		String lastUrl = "";

	    /**
	     * Records the URI, builds an intent for it through IntentHelper and starts it. Any
	     * exception shows the no-app toast and returns false.
	     */
	    private boolean openIntentUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
	            Toast.makeText(getApplicationContext(),
	        			R.string.no_app_found_to_open_url,
	                    Toast.LENGTH_SHORT).show();
			}
			return false;
	    }
	    
		/**
		 * Returns true when the navigation is consumed and false to let the WebView load it.
		 * Checks run in a fixed order: app links, then fixed schemes, then the external-link
		 * branch, then the asset, about:blank and default cases.
		 */
		private boolean shouldOpenUrl(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();
			if (UriUtils.isAppLink(uri)) {
	    		if (!IntentHelper.openAppLink(Custompage334653.this, uri)) {
		        	Toast.makeText(getApplicationContext(), 
		        			getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
		                    Toast.LENGTH_SHORT).show();
	    		}
	    		lastUrl = uri.toString();
	    		return true;
	    	}
			else if ("tel".equals(scheme)) {
				// ACTION_DIAL with a dial URI opens the dialer with the number filled in rather
				// than placing the call.
				final Uri telUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				startIntentAction(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			}
			else if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				final Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				openIntentUri(smsUri, scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				Uri mailUri = IntentFactory.prepareUri(uri, 5418);
				startIntentAction(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.prepareUri(uri, 5418);
				startIntentAction(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.prepareUri(uri, 5432);
				startIntentAction(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				Uri ytUri = IntentFactory.prepareUri(uri, 5383);
				startIntentAction(Intent.ACTION_VIEW, ytUri, R.string.no_app_found_to_open_url);
				return true;
			}
	    	else if (handleExternalLinks) {
				String intentString = null;
				Uri intentUri = null;
	    		try {
	    			if (UriUtils.isWebUri(uri)) {
	    				lastUrl = url;
	    				return false;
	    			}
					intentUri = IntentFactory.toExternalUri(uri);
					intentString = intentUri.toString();
					try {
			        	try {
			    			IntentHelper.openUrl(view.getContext(), intentString);
			        	}
			            catch (ActivityNotFoundException e) {
			            	Toast.makeText(getApplicationContext(), 
			            			R.string.no_app_found_to_open_url,
				                    Toast.LENGTH_SHORT).show();
			            }
			    		lastUrl = intentString;
			    		return true;
					}
					catch (Exception e) {
						// fall through to the failure message
					}
	    		}
	            catch (Exception e) {
	            	// fall through to the failure message
	            }
	            // The failure toast names the formatted web URI, or the converted URI when
	            // conversion succeeded, or else the original URI; every path consumes the
	            // navigation.
	            Toast toast = null;
            	if (UriUtils.isWebUri(uri)) {
	    	        toast = Toast.makeText(getApplicationContext(), 
	    	        		getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
            			Toast.LENGTH_SHORT);
            	}
            	else {
                	if (intentUri != null) {
                		toast = Toast.makeText(getApplicationContext(), 
                			getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)),
                			Toast.LENGTH_SHORT);
                        toast.show();
    					lastUrl = intentString;
                        return true;
                	}
    	        	toast = Toast.makeText(getApplicationContext(), 
    	        			getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT);
            	}
                toast.show();
                lastUrl = url;
                return true;
	    	}
			// The following cases are reached only when handleExternalLinks is false.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean handleable = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme)) {
						handleable = true;
					}
					if ("tel".equals(lastScheme)) {
						handleable = true;
					}
					else if ("mailto".equals(lastScheme)) {
						handleable = true;
					}
					else if ("geo".equals(lastScheme)) {
						handleable = true;
					}
					else if ("market".equals(lastScheme)) {
						handleable = true;
					}
					else if ("vnd.youtube".equals(lastScheme)) {
						handleable = true;
					}
					else if ("sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						handleable = true;
					}
				}
				if (handleable) {
					shouldOpenUrl(view, lastUri);
					return true;
				}
				else {
			    	view.loadUrl(lastUrl);
					return true;
				}
			}
			else {
				// Ordinary URLs are remembered and left to the WebView to load.
				lastUrl = url;
				return false;
			}
		}
		
	    @Override
	    public final WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
	    	return super.shouldInterceptRequest(view, url);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Null or empty URLs are consumed so that nothing loads.
	    	if (url == null || url.equals("")) {
	    		lastUrl = url;
	    		return true;
	    	};
			Uri uri = Uri.parse(url);
			return shouldOpenUrl(view, uri);
	    }
	    
	    /**
	     * API 24 and later call this overload; it follows the same path as the string version.
	     */
	    @Override
	    @TargetApi(Build.VERSION_CODES.N)
	    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest wrr) {
			Uri uri = wrr.getUrl();
			return shouldOpenUrl(view, uri);
	    }

	    /**
	     * Records the URI and starts an intent with the given action. A resource id of 0
	     * suppresses the toast when no app is found.
	     */
	    private boolean startIntentAction(String action, Uri uri, 
	    		int noAppFoundToHandleActionResId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				if (noAppFoundToHandleActionResId != 0) {
		            Toast.makeText(getApplicationContext(),
		            		noAppFoundToHandleActionResId,
		                    Toast.LENGTH_SHORT).show();
				}
			}
			return false;
	    }
	    
		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		/**
		 * Clears the loading flag and spinner, then pushes cookies to storage so they persist
		 * across the session.
		 */
		@Override
		public final void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
    		// Forces the cookie manager to sync.
    		CookieSyncManager.getInstance().sync();
		}

		/**
		 * pageLoading lets onCreateOptionsMenu show the spinner if the menu is built mid-load.
		 */
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			showRefreshing();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

	}
	
	private final class CustomChromeClient extends WebChromeClient {
	    /**
	     * Grants twice the estimated size, so a 1 MB estimate gets a 2 MB quota.
	     */
	    @Override
	    public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
	            long currentQuota, long estimatedSize, long totalUsedQuota,
	            WebStorage.QuotaUpdater quotaUpdater) {
	        // Grant twice the estimated database size.
            quotaUpdater.updateQuota((estimatedSize * 2));
	    }
		/**
		 * Answers at once if both location permissions are already granted. Otherwise it keeps the
		 * callback and origin for onRequestPermissionsResult and requests the permissions, first
		 * showing a rationale dialog when the system asks for one.
		 */
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, 
                GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334653.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
	                    PackageManager.PERMISSION_GRANTED) &&
	                    (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334653.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
	                     PackageManager.PERMISSION_GRANTED)) {
	                callback.invoke(origin, true, false);
	            } else {
	            	pendingGeoCallback = callback;
	            	pendingGeoOrigin = origin;
	                // In the rationale dialog, OK starts the permission request, while Cancel or
	                // dismissing the dialog denies the origin without retaining the decision.
	                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334653.this,
	                        Manifest.permission.ACCESS_FINE_LOCATION) ||
	                		ActivityCompat.shouldShowRequestPermissionRationale(Custompage334653.this,
	                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
		                String message = getString(R.string.location_permission_request);
		                DialogInterface.OnClickListener listener =
		                    new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int button) {
		                        switch (button) {
		                          case DialogInterface.BUTTON_POSITIVE:
		                        	  ActivityCompat.requestPermissions(Custompage334653.this,
		                                      locationPermissions, 1);
		                              break;
		                          case DialogInterface.BUTTON_NEGATIVE:
		                        	  pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
		                              break;
		                        }
		                    }
		                };
		                DialogInterface.OnCancelListener cancelListener =
		                        new DialogInterface.OnCancelListener() {
		                        @Override
		                        public void onCancel(DialogInterface dialog) {
		                      	  pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
		                        }
		                    };
		                (new android.support.v7.app.AlertDialog.Builder(Custompage334653.this))
		                        .setMessage(message)
		                        .setPositiveButton(android.R.string.ok, listener)
		                        .setNegativeButton(android.R.string.cancel, listener)
		                        .setOnCancelListener(cancelListener)
		                        .create().show();
	               } else {
               	  	// Without a rationale, the request goes out directly; the answer arrives in
               	  	// onRequestPermissionsResult.
               	  	ActivityCompat.requestPermissions(Custompage334653.this, locationPermissions, 1);
	               }
	            }
			}
			else {
                // With geolocation off, the origin is denied and the decision is not retained.
                callback.invoke(origin, false, false);
			}
		}

	}
}
