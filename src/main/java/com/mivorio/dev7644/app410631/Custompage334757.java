/*
 * Hosts a WebView page inside the app and routes each navigation either into the WebView or out to
 * other apps. onCreate configures the WebView. It then picks what to show: an asset page named by
 * an intent extra, the saved WebView state, or a URL from resources, in that order.
 * WebClient.handleUrl decides each navigation by scheme and records the result in lastUrl, which
 * an about:blank navigation uses to replay the previous target. ChromeClient answers storage-quota
 * and location prompts; a runtime location request is finished later in onRequestPermissionsResult
 * through pendingGeoCallback and pendingGeoOrigin. The loading flag and refreshItem link the page
 * callbacks to the refresh action view.
 */
package com.mivorio.dev7644.app410631;

import android.annotation.TargetApi;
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

public class Custompage334757 extends MivorioActivity {
    /**
     * Both permissions are checked together and requested together with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {
    	"android.permission.ACCESS_FINE_LOCATION",
    	"android.permission.ACCESS_COARSE_LOCATION"
    };
    	
    /**
     * Static and shared by all instances; only isParentReachable reads it.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so page callbacks that fire earlier must
     * null-check it.
     */
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate resolves it only in that case.
     */
    int appTheme = -1;
    private int pendingState = -1;
    /**
     * Selects the final branches of handleUrl: when true, non-web URIs are converted and opened
     * outside; when false, sms links go to openWithIntent and about:blank replays lastUrl.
     */
    private boolean handleExternally = true;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can show the
     * indicator for a load that began before the menu existed.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt answer; while it is false, every
     * location prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the zoom support, built-in zoom, overview mode and wide viewport settings together.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's location callback between the prompt and the permission result; the
     * result is consumed only when both this and pendingGeoOrigin are set.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    // ====================================================================================================
    // Private Methods
    // ====================================================================================================
    
    private void invokeWebViewMethod(String name) {
		// Looks up a public no-argument WebView method by name, so onPause and onResume call it
		// only if this WebView class has it; otherwise nothing happens.
		if (webView != null) {
		    // Looked up by name and called reflectively; failures are ignored
		    try {
		        Method method = WebView.class.getMethod(name);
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
    
    // ====================================================================================================
    // Protected Methods
    // ====================================================================================================
    
    protected final void showLoadingIndicator() {
		// Does nothing before the menu is inflated; onCreateOptionsMenu calls this again if a load
		// is still running.
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		} 
	}       
    
    @Override
    protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334757_activity_title);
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
		String[] parentClassNames;
		parentClassNames = this.getResources().getStringArray(R.array.activity_000_classes);
		return parentClassNames;
	}    
    
    @Override
	protected boolean isDetailActivity() {
		return false;
	}    
    
    @Override
	protected boolean isParentReachable() {
    	// The parent screen is reachable only under a theme that matches "material".
    	return themeHelper.matchesTheme(this,"material");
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
        
        // Keeps a theme that is already set and resolves it only while it still holds -1.
        if (appTheme == -1)
            appTheme = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage334757_activity_title);
        
        // Creates the sync manager instance that onPause, onResume and onPageFinished later fetch
        // with getInstance.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the path from the package name, e.g. package a.b gives /data/data/a.b/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // On API 21 and above, allows mixed content in compatibility mode and accepts third-party
        // cookies for this WebView.
        if (Build.VERSION.SDK_INT >= 21) {
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are first offered to an app through ACTION_VIEW with the URL and MIME type; if
        // no app takes it, IntentHelper.openUrl is tried, and a toast appears only when that also
        // finds no activity.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(
            	String url, String userAgent, String contentDisposition, String mimetype, long contentLength
            ) {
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
        
        String navPage = "";
        Intent intent = getIntent();
        if (intent != null) {
        	navPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        // getStringExtra returns null when the extra is absent, so both null and empty fall
        // through to the other sources.
        if (navPage != null && !navPage.equals("")) {
        	String url = "file:///android_asset/Custompage334757" + navPage;
        	
        	webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
	        webView.loadUrl(getString(R.string.Custompage334757_webview_content));
        }
        
        LinearLayout linearLayout;
        // The layout must contain contentAdLayout; onDelayedAdLoad loads the same placement into
        // it again.
        linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, linearLayout, AdConfig.Placement.CONTENT);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.webview_options_menu, menu);
       // Keeps the refresh item so page callbacks can expand or collapse its action view.
       refreshItem = menu.findItem(R.id.refresh);
       if (loading)
            showLoadingIndicator();
       return super.onCreateOptionsMenu(menu);
    }    
    
    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, linearLayout, AdConfig.Placement.CONTENT);
	}     
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and reaches the activity's normal back handling
        // only when there is no page to go back to.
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
            // Reports the item as handled even when there is no WebView to reload.
            if (webView != null)
                webView.reload();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Pauses the WebView and stops cookie syncing; onResume undoes both in the same order.
    	invokeWebViewMethod("onPause");
    	CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the location request made by ChromeClient; other codes and results
        // with no pending callback go to super.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
        	boolean invoked = false;
            // Any entry that is not granted denies access. E.g. {GRANTED, DENIED} invokes false;
            // an empty array also ends as false through the length check below; all granted gives
            // true.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        invoked = true;
                        break;
                    }
                }
            }
            if (!invoked) {
                pendingGeoCallback.invoke(pendingGeoOrigin, grantResults.length > 0, false);
            }
            // Cleared so a later permission result cannot answer the same prompt twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Pairs with restoreState in onCreate, which is used only when no page extra is present.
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
		// The inflated layout must provide the webView1 and contentAdLayout ids looked up in
		// onCreate.
		setContentView(R.layout.webview_main);
	}
    
    // ====================================================================================================
    // Private Classes
    // ====================================================================================================
    
    private final class WebClient extends WebViewClient {
    	/**
    	 * Last URL this client handled or handed off; the about:blank branch of handleUrl replays
    	 * it.
    	 */
    	String lastUrl = "";
        
        /**
         * Records the URI in lastUrl before trying, so it is kept even when no app opens it; any
         * exception shows a toast and returns false.
         */
        private boolean openWithIntent(Uri uri, String scheme) {
			boolean success = false;
			
			lastUrl = uri.toString();
			
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);

				success = true;
			} catch (Exception ex) {
				Toast.makeText(
					getApplicationContext(),
					R.string.no_app_found_to_open_url,
					Toast.LENGTH_SHORT
				).show();
			}				
			
			return success;
		}
        
        /**
         * Returns true when the navigation is consumed here and false when the WebView should load
         * it. The checks run in order: app link, tel, sms (only when not handling externally),
         * mailto, geo, market, vnd.youtube, then the handleExternally branch or the in-WebView
         * branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
        	String scheme = uri.getScheme();
			String url = uri.toString();
		    
			// Links that UriUtils.isAppLink accepts are always handed off and never loaded in this
			// WebView, even if opening them fails.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334757.this, uri)) {
					Toast.makeText(
	                	getApplicationContext(),
	                	getString(
	                		R.string.failed_to_open_url,
	                		UriUtils.toDisplayString(uri)
	                	),
	                	Toast.LENGTH_SHORT
	                ).show();
	            }
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// The phone number is pulled out of the URI and given to the dialer; on failure
				// the dialer-specific message is shown.
				launchIntent(
					Intent.ACTION_DIAL,
					IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432),
					R.string.dialer_not_available
				);
				return true;
			} else if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntent(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_email_clients_configured
				);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntent(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_app_found_to_open_map_location
				);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntent(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5432),
					R.string.no_app_found_to_open_market_link
				);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(
					Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5383),
					R.string.no_app_found_to_open_url
				);
				return true;
			} else if (handleExternally) {
				// Non-app-link scheme
				Uri newUri = null;
				String newUrl = null;
				
				// Failures in the conversion or opening steps below land in the catch, which
				// chooses its message by whether newUri was already built.
				try {
                    // Web URIs return false so the WebView loads them itself. Every other
                    // outcome in this branch returns true, including failures, so the WebView
                    // never loads the original URI.
                    if (UriUtils.isWebUri(uri)) {
                    	lastUrl = url;
        		    	return false;
                    }
                    newUri = IntentFactory.toExternalUri(uri);
                    newUrl = newUri.toString();
                    
                    try {
                    	IntentHelper.openUrl(view.getContext(), newUrl);      	
                    } catch (android.content.ActivityNotFoundException ex) {
                    	Toast.makeText(
                    		getApplicationContext(),
                    		R.string.no_app_found_to_open_url,
                    		Toast.LENGTH_SHORT
                    	).show();
                    }
                    
                    lastUrl = newUrl;
                    return true;
	            } catch (Exception ex) {
	            	// For a web URI the message shows a formatted form of it; with a converted URI
	            	// the message names that URI; otherwise it names the original.
	            	if (UriUtils.isWebUri(uri))
	                	Toast.makeText(
	                    	getApplicationContext(),
	                    	getString(
	                    		R.string.failed_to_open_url,
	                    		UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))
	                    	),
	                    	Toast.LENGTH_SHORT
	                    ).show();
	                else if (newUri != null) {
	                    Toast.makeText(
	                    	getApplicationContext(),
	                    	getString(
	                    		R.string.failed_to_open_url,
	                    		UriUtils.toDisplayString(newUri)
	                    	),
	                    	Toast.LENGTH_SHORT
	                    ).show();
	                    lastUrl = newUrl;
	                    return true;
	                } else
	                    Toast.makeText(
	                    	getApplicationContext(),
	                    	getString(
	                    		R.string.failed_to_open_url,
	                    		UriUtils.toDisplayString(uri)
	                    	),
	                    	Toast.LENGTH_SHORT
	                    ).show();
	                lastUrl = url;
	            	return true;
				}
			} else {
				// The WebView loads this asset directory URL itself.
				if ("file:///android_asset/webkit/".equals(url))
					return false;
				
				// E.g. lastUrl "tel:123" followed by about:blank runs the tel branch again; an
				// http lastUrl is not in the list, so it is loaded again instead.
				if ("about:blank".equalsIgnoreCase(url)) {
					// Re-handle the previous URL if its scheme is one handled above, else reload it
					Uri lastUri = Uri.parse(lastUrl);
					boolean canHandle = false;
					
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						canHandle =
							"mivorio".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme);
								
					}
					
					if (canHandle) {
						handleUrl(view, lastUri);
						return true;
					}
		        	view.loadUrl(lastUrl);
		        	return true;
		        }
				
				// Ordinary URLs are recorded and left for the WebView to load.
				lastUrl = url;
				return false;
			}
        }
        
        /**
         * Records the URI before launching; an errorMessage of 0 means failures show no toast.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessage) {
			boolean success = false;
			
			this.lastUrl = uri.toString();
			
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				success = true;
			} catch (Exception ex) {
				if (errorMessage != 0)
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
			}				
			
			return success;
		}
        
        public final void onLoadResource(WebView view, String url) {
        }
        
        public final void onPageFinished(WebView view, String url) {
    	    // Clears the flag before collapsing so a later menu inflation won't show the indicator
    	    // again, then forces cookies to be synced.
    	    loading = false;
    	    if (refreshItem != null) {
    	        MenuItemCompat.collapseActionView(refreshItem);
    	    }
    	    CookieSyncManager.getInstance().sync();
        }
    
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
	        // Sets the flag first so onCreateOptionsMenu can still show the indicator if the menu
	        // is not built yet.
	        loading = true;
	        showLoadingIndicator();
        }
        
        public final void onReceivedError(
        	WebView view,
        	int errorCode,
        	String description,
        	String failingUrl
        ) {
        }
        
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	return super.shouldInterceptRequest(view, url);
        }
        
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	// Used on API 24 and above; the String overload below serves older versions, and both
        	// go through handleUrl.
        	return handleUrl(view, request.getUrl());
	    }        
         
        public final boolean shouldOverrideUrlLoading(WebView view, String url) { 
        	// Null or empty URLs are consumed, never loaded, and still recorded in lastUrl.
        	if ((url == null) || url.equals("")) {
        		lastUrl = url;
        		return true;
        	} else
        		return handleUrl(view, Uri.parse(url));
        }
        
    }

    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(
        	String url, String databaseIdentifier, long currentQuota, long estimatedSize,
            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater
        ) {
            // Grants twice the estimated size, e.g. an estimate of 1 MB gets a quota of 2 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }        

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        	if (geolocationEnabled) {
	        	// Pre M devices already have permission, M+ must request at runtime
				if (ContextCompat.checkSelfPermission(Custompage334757.this,
						locationPermissions[0]) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Custompage334757.this,
						locationPermissions[1]) == PackageManager.PERMISSION_GRANTED
				) {
					// With both permissions already held, access is granted at once and nothing is
					// stored as pending.
					callback.invoke(origin, true, false);
	            } else {
	            	// Stored before requesting so onRequestPermissionsResult or the dialog can
	            	// answer this prompt.
	            	pendingGeoCallback = callback;
	            	pendingGeoOrigin= origin;
	            	// Request directly unless a rationale should be shown first
	            	if (!ActivityCompat.shouldShowRequestPermissionRationale(
	            		Custompage334757.this,
	            		locationPermissions[0]
	            	) && !ActivityCompat.shouldShowRequestPermissionRationale(
						Custompage334757.this,
						locationPermissions[1]
					)) {
	            		ActivityCompat.requestPermissions(Custompage334757.this, locationPermissions, 1);
	            	} else {
		            	// Optionally show an explanation to the user
		            	String message = getString(R.string.location_permission_request);
		            	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		                    public void onClick(
		                    	DialogInterface dialog,
		                    	int which
		                    ) {
		                        // OK starts the request with code 1; Cancel denies at once; the
		                        // cancel listener below denies when the dialog is dismissed.
		                        switch (which) {
		                        case DialogInterface.BUTTON_POSITIVE:
		                        	ActivityCompat.
		                        		requestPermissions(Custompage334757.this, locationPermissions, 1);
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
		                new AlertDialog.Builder(Custompage334757.this).
		                        setMessage(message).
		                        setPositiveButton(android.R.string.ok, clickListener).
		                        setNegativeButton(android.R.string.cancel, clickListener).
		                        setOnCancelListener(cancelListener).
		                        create().show();
	            	}
	            }
        	} else {
        		// With geolocation off, every origin is denied and nothing is retained.
        		callback.invoke(origin, false, false);
        	}
        }
    }

}
