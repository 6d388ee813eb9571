/*
 * Shows one screen that hosts a WebView and loads a bundled asset page named by the launching
 * intent, a saved WebView state, or a page URL taken from a string resource. An inner
 * WebViewClient decides for each navigation whether the WebView loads the URL or hands it to
 * another app through an intent, and keeps the URL it last handled in lastUrl. Page start and
 * finish set pageLoading and expand or collapse the refresh menu item's action view. An inner
 * WebChromeClient answers geolocation prompts, holding the callback and origin in fields until
 * onRequestPermissionsResult with request code 1 settles them. The lifecycle methods pause and
 * resume the WebView and cookie syncing, and save the WebView state.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Custompage334466 extends MivorioActivity {
	/**
	 * Shared by all instances; isParentReachable asks it whether the current theme matches
	 * "material".
	 */
	private static ThemeChecker parentHelper = new ThemeChecker();
	/**
	 * Both permissions are requested together under code 1, and onRequestPermissionsResult grants
	 * access only if every returned result is granted.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	WebView webView;
	private int pendingRequestCode = -1;
	/**
	 * When true, web URIs load in the WebView and other URIs go to outside apps; when false, sms
	 * links are launched directly and about:blank retries lastUrl.
	 */
	private boolean useExternalHandler = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu built in the middle of a load
	 * can still show the refresh indicator.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both WebView geolocation support and the prompt handler; while false, every site's
	 * geolocation prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the five zoom and viewport settings together in onCreate.
	 */
	private boolean zoomEnabled = true;
	MenuItem refreshMenuItem;
	
	/**
	 * The value -1 marks the color as not yet resolved; onCreate resolves it only once.
	 */
	int themeColor = -1;
	
	/**
	 * Set while a location permission request is in flight; onRequestPermissionsResult invokes it
	 * and then clears it, together with the origin below.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	
	private String pendingGeoOrigin = null;
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. A
	 * missing method, an access failure or an exception thrown inside the call is swallowed, so
	 * the call does nothing instead of crashing; it also does nothing while webView is null.
	 */
	private void invokeWebViewNoArgMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e) {
			}
			catch (IllegalAccessException e) {
			}
			catch (InvocationTargetException e) {
			}
		}
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has stored the refresh item.
	 */
	protected final void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Custompage334466_activity_title);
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
		return parentHelper.matchesTheme(this, "material");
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
    	
		if (themeColor == -1) {
            themeColor = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage334466_activity_title);

    	// The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
    	// call getInstance on it.
    	CookieSyncManager.createInstance(this);
        
    	webView = (WebView)findViewById(R.id.webView1);
    	webView.setWebChromeClient(new GeoWebChromeClient());
    	// Geolocation is switched on in the WebView only when the flag allows it, matching the
    	// check in the prompt handler.
    	if (geolocationEnabled) {
    		webView.getSettings().setGeolocationEnabled(true);
    	}
    	webView.setWebViewClient(new AppWebViewClient());
    	webView.getSettings().setJavaScriptEnabled(true);

    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	webView.getSettings().setLightTouchEnabled(true);
    	webView.getSettings().setDatabaseEnabled(true);
    	// Puts WebView databases under the app's own data directory, built from the package name.
    	webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
    	webView.getSettings().setDomStorageEnabled(true);

    	// Mixed content mode and third-party cookie acceptance are set only on API 21 and later.
    	if (Build.VERSION.SDK_INT >= 21) {
    		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    	}
    	
    	if (Build.VERSION.SDK_INT > 7) {
    		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	}

    	webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    	// Pinch zoom still works when zoomEnabled is true; only the on-screen zoom buttons are
    	// hidden.
    	webView.getSettings().setDisplayZoomControls(false);
    	webView.getSettings().setSupportZoom(zoomEnabled);
    	webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    	webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is first offered to an app that views the URL with its MIME type. If no app
        // accepts it, the URL is opened through IntentHelper, and if that also finds no activity a
        // toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String requestedUrl = "";
        Intent startIntent = getIntent();
        
        if (startIntent != null) {
        	requestedUrl = startIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        	    
        if (requestedUrl != null && requestedUrl.equals("") == false) {
        	requestedUrl = "file:///android_asset/Custompage334466" + requestedUrl;
    		webView.loadUrl(requestedUrl);
        }
		else {
	        // Create builtin or restore WebView? 			
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				String url = getString(R.string.Custompage334466_webview_content);
				webView.loadUrl(url);
			}
        }
    	
        // The same content ad slot is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // If a page began loading before the menu existed, the indicator is expanded now, since
        // onPageStarted found no item to expand.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
        	this.showRefreshIndicator();
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
    	AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history, and the activity's back handling runs only
        // when there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
        	if (webView != null) {
        		webView.reload();
        	}
            // The item counts as handled even when there is no WebView to reload.
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and then stops cookie syncing; onResume undoes both in the same
		// order.
		invokeWebViewNoArgMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1 with a pending callback and origin is handled here. An empty result array,
		// as from an interrupted request, denies access, and so does any denied entry: [GRANTED,
		// DENIED] gives false. The last argument, false, asks the WebView not to keep the
		// decision, and clearing the fields keeps a later result from reusing them.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean shouldGrant = true;
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						shouldGrant = false;
						break;
					}
				}
			}
			else {
				shouldGrant = false;
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, shouldGrant, false);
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
		invokeWebViewNoArgMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
     // Save WebView state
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
	 * lastUrl holds the most recent URL that was handled or let through; the about:blank branch
	 * reloads or re-dispatches it.
	 */
	private final class AppWebViewClient extends WebViewClient {
        String lastUrl = "";
		
		/**
		 * lastUrl is recorded before the launch, so it changes even when no app can take the
		 * intent; any exception becomes a toast and a false result.
		 */
		private boolean launchExternalUri(Uri uri, String method) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, method);
				startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the WebView must not load the URI itself, because it was sent to
		 * another app or dropped, and false to let the WebView load it. App links are tested
		 * before the scheme checks, so a URI that is both goes the app-link way.
		 */
		private boolean shouldOpenUrl(WebView view, Uri uri) {
			String urlStr = uri.toString();
			String scheme = uri.getScheme();
		
        	// An app link is always consumed, whether or not it opened; failure only shows a
        	// toast.
        	if (UriUtils.isAppLink(uri)) {
        		if (IntentHelper.openAppLink(Custompage334466.this, uri) == false) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        		}
        		lastUrl = uri.toString();
        		return true;
        	}
        	else if ("tel".equals(scheme)) {
	            // A tel URI is converted to a dial URI before it is prepared and sent to the
	            // dialer with ACTION_DIAL, which opens the dialer without placing a call.
	            Uri telUri = UriUtils.toDialUri(uri);
	            Uri dialUri = IntentFactory.prepareUri(telUri, 5432);
	            startIntentWithFallback(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
        		return true;
        	}
        	else if (useExternalHandler == false && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				launchExternalUri(smsUri, scheme);
        		return true;
        	}
        	else if ("mailto".equals(scheme)) {
	     	    Uri mailUri = IntentFactory.prepareUri(uri, 5418);
	   			startIntentWithFallback(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
	      	    return true;
        	}
        	else if ("geo".equals(scheme)) {
	     	    Uri geoUri = IntentFactory.prepareUri(uri, 5418);
	   			startIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
	      	    return true;
        	}
        	else if ("market".equals(scheme)) {
	     	    Uri marketUri = IntentFactory.prepareUri(uri, 5432);
	   			startIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
	      	    return true;
        	}
        	else if ("vnd.youtube".equals(scheme)) {
	     	    Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
	   			startIntentWithFallback(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
	      	    return true;
        	}
        	else {
        		// Any exception from the block below falls through to the toast logic after the
        		// catch.
        		if (useExternalHandler) {
        			String fixedUrlStr = null;
        			Uri fixedUri = null;
        			try {		    			
	                    // Web URLs (UriUtils.isWebUri) are loaded by the WebView.
	                    // All others are opened outside after IntentFactory.toExternalUri.
	                    if (UriUtils.isWebUri(uri)) {
	                    	lastUrl = urlStr;
		        			return false;
	                    }
	                    else {
		        			// Only non-web URIs reach this point; a missing handler app is caught
		        			// here, so this path still returns true.
		        			fixedUri = IntentFactory.toExternalUri(uri);
		        			fixedUrlStr = fixedUri.toString();
		        			try {
		        				IntentHelper.openUrl(view.getContext(), fixedUrlStr);
		        			} catch (ActivityNotFoundException e) {
		        				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		        			}
		        			lastUrl = fixedUrlStr;
		        			return true;
	                    }
        			}
        			catch (Exception ex) {
        			}
        			
        			// This is reached only if the block above threw. Which toast is shown depends
        			// on how far it got: a web URL, an external URI that was built, or neither.
        			Context appContext = getApplicationContext();

        			if (UriUtils.isWebUri(uri)) {
        				Toast.makeText(appContext, getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
        			}
        			else if (fixedUri != null) {
        				Toast.makeText(appContext, getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fixedUri)), Toast.LENGTH_SHORT).show();
        				lastUrl = fixedUrlStr;
        				return true;
        			}
        			else {
        				Toast.makeText(appContext, getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        			}

        			// In this fallback even a web URI is consumed with true, so the WebView does
        			// not load it.
        			lastUrl = urlStr;
        			return true;
        		}
        		else {
                    // With the external handler off, the bundled webkit asset directory is let
                    // through to the WebView.
                    if ("file:///android_asset/webkit/".equals(urlStr)) {
                    	    return false;
                    }
                    else if ("about:blank".equalsIgnoreCase(urlStr)) {
                    	    // about:blank: retry the last URL
                    	    Uri lastUri = Uri.parse(lastUrl);
                    	    if (lastUri != null) {
                    	    	    boolean handled = false;
                    	    	    String lastScheme = lastUri.getScheme();
			    			    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme)) {
	                    	    	    handled = true;
			    			    }
			    			    if ("market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)) {
			    			    		handled = true;
                    	    	    }
			    			    if ("sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
								    handled = true;
				        		}
			    			
								if (handled) {
                    	    	    	shouldOpenUrl(view, lastUri);
                    	    	    	return true;
                    	    	}
                    	    }
	               	    view.loadUrl(lastUrl);
	               	    return true;
                    }
                    else {
	   				    // Every other URL is let through to the WebView and recorded.
	   				    lastUrl = urlStr;
	   				    return false;
                    }
        		}
        	}
		}

		/**
		 * lastUrl is set before the launch is tried. Any exception shows the given toast unless
		 * the resource id is 0, and the result tells whether the activity started; the callers
		 * here ignore it.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int failureMessageResid) {
			lastUrl = uri.toString();
			try {
				Intent internalIntent = new Intent(action, uri);
				startActivity(internalIntent);
				return true;
			}
			catch (Exception ex) {
				if (failureMessageResid != 0) {
					Toast.makeText(getApplicationContext(), failureMessageResid, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading flag and collapses the indicator, then syncs cookies so that
			// those set by the page are persisted.
			pageLoading = false;
			if (refreshMenuItem != null) {
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The indicator shows only once onCreateOptionsMenu has stored the refresh item;
			// otherwise pageLoading lets the menu show it later.
			pageLoading = true;
			showRefreshIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
    	
    	@Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    		return super.shouldInterceptRequest(view, url);
    	}
    	
	    /**
	     * This overload is used on API 24 and later; both overloads send their URI to
	     * shouldOpenUrl.
	     */
	    @TargetApi(Build.VERSION_CODES.N)
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return shouldOpenUrl(view, uri);
		}

	    @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
        	// A null or empty URL is consumed without loading, and lastUrl takes that value.
        	if (urlStr != null && urlStr.equals("") == false) {
				Uri uri = Uri.parse(urlStr);
				return shouldOpenUrl(view, uri);
        	}
        	else {
   				lastUrl = urlStr;
					return true;
        	}
        }
    }
	
	private final class GeoWebChromeClient extends WebChromeClient {
	    
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	        // Each time the quota is exceeded it is raised to twice the estimated size, so an
	        // estimate of 5 MB gives 10 MB.
	        quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        	if (geolocationEnabled) {
	        	if (ContextCompat.checkSelfPermission(Custompage334466.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && 
	    			ContextCompat.checkSelfPermission(Custompage334466.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	        		callback.invoke(origin, true, false);
	        	}
	        	else {
	        		// These must be set before the request goes out, because
	        		// onRequestPermissionsResult ignores a result when either field is null.
	        		pendingGeoCallback = callback;
	        		pendingGeoOrigin = origin;
	        		if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334466.this, Manifest.permission.ACCESS_FINE_LOCATION) || 
	        			ActivityCompat.shouldShowRequestPermissionRationale(Custompage334466.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
	        			String message = getString(R.string.location_permission_request);
	        			// OK asks for the permissions under code 1, while Cancel or dismissing the
	        			// dialog denies the pending prompt.
	        			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            switch (which) {
					            case DialogInterface.BUTTON_POSITIVE:
					            	ActivityCompat.requestPermissions(Custompage334466.this, locationPermissions, 1);
					                break;
					            case DialogInterface.BUTTON_NEGATIVE:
					            	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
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
					    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334466.this);
					    builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).setOnCancelListener(cancelListener);
					    builder.create().show();
	        		}
	        		else {
						// No rationale is needed, so the system permission dialog is shown
						// directly.
						ActivityCompat.requestPermissions(Custompage334466.this, locationPermissions, 1);
	        		}
	        	}
        	}
        	else {
        		callback.invoke(origin, false, false);
        	}
        }
    }
}
