/*
 * Shows web content in a WebView inside a toolbar activity, opening either a bundled asset page
 * named by an intent extra, the saved WebView state, or a default URL string resource. A nested
 * chrome client answers database quota requests and geolocation prompts. For geolocation it parks
 * the prompt's callback and origin in fields until the runtime permission result for request code
 * 1 arrives. A nested web view client sends every navigation through handleUrl, which either hands
 * the link to another app through an intent or lets the WebView load it, and records lastUrl along
 * the way. Page start and finish toggle pageLoading and the refresh item's action view, and the
 * lifecycle callbacks forward resume and pause to the WebView and start or stop cookie syncing.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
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

public class Custompage334664 extends MivorioActivity  {
	
	/**
	 * Starts at -1, which onCreate treats as unset and replaces with the value from
	 * ThemeResolver.resolve.
	 */
	int sessionId = -1;
	/**
	 * Expanding the refresh item's action view marks it as busy. This does nothing until
	 * onCreateOptionsMenu has set refreshItem, which is why that method calls it again when a page
	 * is already loading.
	 */
	protected final void startRefreshing() {		
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}
	/**
	 * Calls a public no-argument WebView method by name through reflection. A method missing on
	 * the running platform, or any reflection failure, just returns, and a null webView does
	 * nothing.
	 */
	private void invokeWebViewMethod(final String methodName) {
		if (webView != null) {
			try {
			    Method method = WebView.class.getMethod(methodName);
			    method.invoke(webView);
			} catch (NoSuchMethodException e) {
				return;
			} catch (IllegalAccessException e) {
				return;
			} catch (InvocationTargetException e) {
				return;
			}
		}
	}	
	/**
	 * Both location permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };	
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Shared by every instance; isParentReachable asks it whether this activity matches the
	 * "material" theme.
	 */
	private static MivorioActivity.ThemeChecker navHelper = new ThemeChecker();
	private int savedState = -1;
	/**
	 * Chooses between the two main branches of handleUrl, and also decides whether sms and smsto
	 * links go to launchUriIntent.
	 */
	private boolean useExternalHandler = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can tell whether
	 * a load is in progress.
	 */
	private boolean pageLoading = false;
	/**
	 * With this false, onCreate leaves the WebView geolocation setting alone and the prompt
	 * handler refuses every origin.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives five zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Together with pendingGeoOrigin, holds a WebView geolocation prompt while the rationale
	 * dialog or runtime request is open; onRequestPermissionsResult answers it and then clears
	 * both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.mivorio.dev7644.app410631.R.string.Custompage334664_activity_title);
	}

	@Override
    public String[] getParentClassNamesArray()
    {
    	return getResources().getStringArray(com.mivorio.dev7644.app410631.R.array.activity_000_classes); 
    }    
    @Override
    protected boolean isParentReachable() {
		return navHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor(){
        return false;
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reflection keeps these calls from failing where the method is absent.
        invokeWebViewMethod("onResume");
        // Needs the CookieSyncManager.createInstance call made in onCreate before this
        // getInstance.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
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
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The saved WebView history is restored in onCreate only when no NAVIGATION_PAGE extra is
    	// present.
    	webView.saveState(outState);
    }    
    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked prompt is handled here. Anything else, including a
        // code 1 result after the fields were cleared, goes to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Location is only granted when every requested permission was granted
        boolean granted = grantResults.length > 0;
        // For example, {GRANTED, DENIED} gives false, and an empty array, as from an interrupted
        // request, is false from the start.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // The final false tells the WebView not to keep this decision, so the same origin is asked
        // again next time.
        pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
        // Clearing both fields makes a later unrelated code 1 result fall through to the
        // superclass.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }
    
    private final class PageChromeClient extends WebChromeClient {
    	@Override    	
    	public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
    	{
    		// Grants twice the estimated size whatever the current quota is; for example, an
    		// estimate of 5 MB gives a 10 MB quota.
    		quotaUpdater.updateQuota(estimatedSize * 2);
    	}
    	@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// When geolocation is off, every origin is refused at once without a dialog.
			if (geolocationEnabled) {
				// Both fine and coarse location must already be granted to allow the origin
				// without asking.
				if ((ContextCompat.checkSelfPermission(Custompage334664.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(Custompage334664.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					callback.invoke(origin, true, false);
				}
				else {
					// Parked before any dialog or request so the permission result and the dialog
					// buttons can answer this prompt later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					
					// A rationale dialog comes first when the system says either permission
					// warrants one; otherwise the request goes straight out at the else branch.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334664.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage334664.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(com.mivorio.dev7644.app410631.R.string.location_permission_request);
						
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage334664.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
			                    public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// OK starts the runtime request, and the answer
											// returns through onRequestPermissionsResult.
											ActivityCompat.requestPermissions(Custompage334664.this, locationPermissions, 1);
											break;
											
										case DialogInterface.BUTTON_NEGATIVE:
											pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
											break;
									}
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	// Cancel refuses the parked origin without remembering the
			                    	// choice.
			                    	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								}
							});
						
						// Dismissing the dialog by back or an outside touch also refuses, so the
						// prompt gets an answer in that case too.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						    @Override
						    public void onCancel(DialogInterface dialog) {
						    	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						    }
						});
						
						builder.create().show();
					}
					else {
						ActivityCompat.requestPermissions(Custompage334664.this, locationPermissions, 1);
					}
				}
			}
			else {
				callback.invoke(origin, false, false);
			}			
		}
    	
    }    
	@Override    
    public void onCreate(Bundle savedInstanceState) {    	
		super.onCreate(savedInstanceState);        
		
        // The field starts at -1, so each new activity instance resolves it here.
        if (sessionId == -1){
            sessionId = ThemeResolver.resolve(this);
        }        

        setToolbarTitle(com.mivorio.dev7644.app410631.R.string.Custompage334664_activity_title);        
        // Must come before the CookieSyncManager.getInstance calls in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);        
        webView = (WebView)findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl below, so the first navigation and any
        // prompts pass through them.
        webView.setWebChromeClient(new PageChromeClient());        
        if (geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient()); 
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // From API 21 the WebView allows mixed content in compatibility mode and accepts
        // third-party cookies; older versions keep their defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom can work while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // The WebView does not save downloads itself. The URL goes to an app that views its MIME
        // type, then to IntentHelper.openUrl, and a toast appears if neither finds an app.
        webView.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    	Uri data = Uri.parse(url);
		    	intent.setDataAndType(data, mimetype);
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
        
        Intent intent = getIntent();       
        // Stays "" without an intent; getStringExtra can also return null. Both cases fall to the
        // else branch.
        String url = ""; 
        if(intent != null) {
            url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }
        if(url != null && !url.equals(""))
        {
            webView.loadUrl("file:///android_asset/" + "Custompage" + "334664" + url);   
        }
        else
        {
        	// With no extra, a recreated activity restores its saved WebView state instead of
        	// loading the default page again.
        	if (savedInstanceState != null) {
        		webView.restoreState(savedInstanceState);
        	}
        	else {
        		webView.loadUrl(getString(com.mivorio.dev7644.app410631.R.string.Custompage334664_webview_content));
        	}
        }
        
        LinearLayout contentAdLayout = (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the content ad layout.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
        
    }
    
    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout);
    	AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case com.mivorio.dev7644.app410631.R.id.refresh:
        	// Refresh reloads only when the WebView exists, but the item counts as handled either
        	// way.
        	if (webView != null) {
        		webView.reload();
        	}
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev7644.app410631.R.menu.webview_options_menu, menu);
        
        // Kept so that onPageStarted and onPageFinished can expand and collapse it.
        refreshItem = (MenuItem)(menu.findItem(com.mivorio.dev7644.app410631.R.id.refresh));
        // Otherwise a page that began loading before the menu was built would never show as busy.
        if(pageLoading) {
        	startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }  

    private final class PageWebViewClient extends WebViewClient {
    	/**
    	 * Holds the most recently handled or loaded URL, which the about:blank branch of handleUrl
    	 * reuses.
    	 */
    	String lastUrl = "";

    	/**
    	 * Records the URI before trying. It then starts the intent IntentHelper.createIntent
    	 * builds from the URI and error string (the scheme, at its one call), and any exception
    	 * shows a toast and returns false.
    	 */
    	private boolean launchUriIntent(Uri uri, String error) {
    		lastUrl = uri.toString();
    		try {
    			Intent intent = IntentHelper.createIntent(uri, error);
    			startActivity(intent);
    			return true;
    		} catch (Exception e) {
    			Toast.makeText(getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
    		}
    	}
    	/**
    	 * Starts a plain action intent for the URI. On any exception it shows the error string
    	 * resource, unless error is 0, and returns false; current callers ignore the result.
    	 */
    	private boolean startActivityWithAction(String action, Uri uri, int error) {
            lastUrl = uri.toString();
            
            try      
            {
            	Intent intent = new Intent(action, uri);
            	startActivity(intent);
            	return true;
            }
            catch(Exception e)
            {
            	if (error != 0) {
            		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            	}
            	return false;
            }                	         
    	}
    	/**
    	 * Returns true when this screen has handled the link and the WebView must not load it, and
    	 * false when the WebView should load it. The checks run in order, so app links and
    	 * the known schemes never reach the external handler.
    	 */
    	private boolean handleUrl(WebView view, Uri uri) {
    		String scheme = uri.getScheme();
            String url = uri.toString();
            // App links are opened here and never loaded by the WebView; a failed open only shows
            // a toast.
            if (UriUtils.isAppLink(uri)) {
            	if (!IntentHelper.openAppLink(Custompage334664.this, uri)) {
            		Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }        
            // tel links open the dialer with ACTION_DIAL rather than placing the call.
            if ("tel".equals(scheme)) {
                startActivityWithAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), com.mivorio.dev7644.app410631.R.string.dialer_not_available);
                return true;
            }
            // With the external handler on, sms links skip this check and reach the
            // useExternalHandler branch below.
            boolean smsSupported = "sms".equals(scheme) || "smsto".equals(scheme);
            if ((!useExternalHandler) && smsSupported) {            		
            	launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
            	return true;
            }
            if ("mailto".equals(scheme)) {
            	startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), com.mivorio.dev7644.app410631.R.string.no_email_clients_configured);
                return true;        			
            }
            if ("geo".equals(scheme)) {
            	startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_map_location);
            	return true;
            }
            if ("market".equals(scheme)) {
            	startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_market_link);
            	return true;
            }
            if ("vnd.youtube".equals(scheme)) {
            	startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url);
            	return true;
            }
            // In this mode web links stay in the WebView and every other scheme not handled above
            // goes to another app.
            if (useExternalHandler) {
            	Uri safeUri = null;
            	String safeUrl = null;
            	
                try {
                	// A web link returns false so the WebView loads it itself rather than
                	// passing it to another app.
                	if (UriUtils.isWebUri(uri)) {
                		lastUrl = url;
                		return false;
                	}
                	
                	// An exception here, or one from openUrl other than ActivityNotFoundException,
                	// jumps to the catch below.
                	safeUri = IntentFactory.toExternalUri(uri);
                	safeUrl = safeUri.toString();
                	
                	try {                		
                		IntentHelper.openUrl(view.getContext(), safeUrl);
                	} catch (ActivityNotFoundException e) {
                		Toast.makeText(getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                	}
            		lastUrl = safeUrl;                    
                    return true;
                } catch (Exception e) {
                	// The toast shows the formatted form for a web URI, the converted URI if
                	// conversion succeeded, and otherwise the original. Every path returns true,
                	// so the WebView loads nothing.
                	if (UriUtils.isWebUri(uri)) {
            			Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
            		}           		
                    else if (safeUri != null) {
                    	Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.toDisplayString(safeUri)), Toast.LENGTH_SHORT).show();
                    	// lastUrl takes the converted URL when conversion succeeded; otherwise it
                    	// takes the original url below.
                    	lastUrl = safeUrl;
                        return true;
                    }
                    else {
                		Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                	}                    
                    lastUrl = url;
                    return true;
                }         	
            }
            else {
            	
                // Let the WebView load its own webkit asset page.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                }

                // An "about:blank" load is not shown; the last URL is handled or loaded again instead.
                if ("about:blank".equalsIgnoreCase(url)) {
                    // Schemes handled above are handled again; anything else is reloaded.
                    Uri lastUri = Uri.parse(lastUrl);
                    // For example, a lastUrl with the tel scheme is sent through handleUrl again
                    // to the dialer, while an https lastUrl is loaded again in the WebView.
                    boolean handleOverride = false;
                    if (lastUri != null)
                    {
                        String lastScheme = lastUri.getScheme();
                        handleOverride =  "mivorio".equals(lastScheme) ||
                                "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                        		"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
                        		"sms".equals(lastScheme) || "smsto".equals(lastScheme);
                    }

                    if (handleOverride) {
                        // The recursive call takes lastUri through the scheme checks again, and
                        // its return value is ignored.
                        handleUrl(view, lastUri);
                        return true;
                    }
                    else {
                        view.loadUrl(lastUrl);
                        return true;
                    }
                }

                // Any other URL is recorded and left for the WebView to load.
                lastUrl = url;
                return false;
            }                
            
    	}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked and recorded as lastUrl.
			if (url == null || url.equals("")){
                lastUrl = url;
                return true;
            }
			return handleUrl(view, Uri.parse(url));		    				                    			            
        }             
        @TargetApi(Build.VERSION_CODES.N) // suppress lint
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            // This variant for API 24 and later passes the request's Uri straight to handleUrl
            // with no null or empty check.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url){
            return super.shouldInterceptRequest(view, url);
        }

        @Override 
        public final void onLoadResource(WebView view, String url) { 
        }        
        @Override 
        public final void onPageStarted(WebView view, String url, Bitmap favicon) { 
        	// Set before startRefreshing, so a menu built while the page is still loading also
        	// shows as busy.
        	pageLoading = true;
        	startRefreshing();
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {   
        	pageLoading = false;
        	if (refreshItem != null) {
        		// Collapsing the action view returns the refresh item to its idle look.
        		MenuItemCompat.collapseActionView(refreshItem);
        	} 
        	// Cookies are synced after each page finishes loading.
        	CookieSyncManager.getInstance().sync();
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
        }
        
    }
}
