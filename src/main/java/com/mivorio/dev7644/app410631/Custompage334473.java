/*
 * Shows one web page inside a WebView and decides how each link it follows is handled. The start
 * page comes from a bundled asset path in the launching intent, else from saved state, else from a
 * URL string resource. CustomWebViewClient sends app links and tel, mailto, geo, market and
 * vnd.youtube URIs to other apps through intents; while externalLinks is on, web URIs stay in the
 * WebView and other URIs are converted and opened outside it. The loading flag and refreshItem are
 * shared by the page callbacks and the options menu, so the refresh item's action view stays
 * expanded while a page loads. The chrome client links WebView location prompts to the runtime
 * permission flow through geoCallback and geoOrigin, and onRequestPermissionsResult finishes that
 * flow under request code 1.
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

public class Custompage334473 extends MivorioActivity
{    
    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
     * rely on onCreate having run first.
     */
    WebView webView;    
    /**
     * Null until onCreateOptionsMenu runs, which is why startRefreshAnimation and onPageFinished
     * check it before use.
     */
    MenuItem refreshItem;

    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * -1.
     */
    int mode = -1;

    private int lastState = -1;

    /**
     * When true, any URI not caught by an app-link or scheme branch goes through the externalLinks
     * branch of handleUrl; the sms/smsto branch runs only when it is false.
     */
    private boolean externalLinks = true;

    /**
     * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
     * built during a load still starts the refresh animation.
     */
    private boolean loading = false;

    /**
     * Read in onCreate to turn on WebView geolocation and in onGeolocationPermissionsShowPrompt;
     * while false, every location prompt is answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives five settings in onCreate: built-in zoom, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;

    /**
     * Both location permissions are requested together, and onRequestPermissionsResult counts the
     * request as granted only when every returned result is granted.
     */
    private static String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };    
    /**
     * Shared by all instances; isParentReachable passes this activity and "material" to it and
     * returns its answer.
     */
    private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();
    /**
     * Holds a WebView location prompt while the permission dialog or the runtime request is open;
     * onRequestPermissionsResult answers it and then clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;    

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Custompage334473_activity_title);
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView. A missing method, an access failure or an exception thrown inside the call is
     * swallowed, and nothing happens while webView is still null.
     */
    private void invokeWebViewMethod(String name)
    {
        if(webView != null)
        {            
            try {
                Method m = WebView.class.getMethod(name, new Class[] { });

                m.invoke(webView, new Object[] { });
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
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
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return reachabilityChecker.matchesTheme(this, 
                "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }    

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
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

        // Resolved only while mode still holds its -1 default.
        if(mode == -1)
        	mode = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Custompage334473_activity_title);

        // The CookieSyncManager instance has to exist before onResume, onPause and onPageFinished
        // call getInstance, and onCreate runs before all of them.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any page loads, so quota, location and link handling
        // already apply to the first page.
        webView.setWebChromeClient(new CustomWebChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so a package com.example gives
        // /data/data/com.example/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // setMixedContentMode and setAcceptThirdPartyCookies exist only from Lollipop (API 21),
        // hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The plugin state is set only on API levels above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {    		
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled through the built-in controls, while the on-screen zoom
        // buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);        
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The WebView does not download anything itself. It first tries an ACTION_VIEW intent with
        // the URL and MIME type, then IntentHelper.openUrl, and shows a toast only if both find no
        // activity.
        webView.setDownloadListener(new DownloadListener() {        	
        	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {        		
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setDataAndType(Uri.parse(url), mimetype);
        		try
        		{
        			startActivity(intent);
        		} catch(ActivityNotFoundException e) {
        			try {
	        			IntentHelper.openUrl(webView.getContext(), url);
        			} catch (ActivityNotFoundException e2) {
        				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        			}
        		}
        	}
        });

        // Precedence is intent extra, then saved state, then the default resource URL.
        // getStringExtra may return null, hence the null check below.
        String startPage = "";

        Intent intent = getIntent();        
        if (intent != null) 
        {
            startPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
        }

        if (startPage != null && !startPage.equals(""))        
        {
            String url = "file:///android_asset/Custompage334473" + startPage;
            webView.loadUrl(url);
        }
        else if(savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(getString(R.string.Custompage334473_webview_content));

        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call for a later
        // load.
        AdLoader.loadAd(this, 
        		(LinearLayout)findViewById(R.id.contentAdLayout), 
        		AdConfig.Placement.CONTENT);
    }      

    /**
     * Expanding the refresh item's action view marks a load in progress, and onPageFinished
     * collapses it again.
     */
    protected final void startRefreshAnimation()
    {
        if(refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {    	    	
        MenuInflater inflater = getMenuInflater();	      	        	        
        inflater.inflate(R.menu.webview_options_menu, menu);	      
              
        // Keeps the refresh item for the page callbacks; if a page is already loading when the
        // menu is built, the animation starts at once.
        refreshItem = menu.findItem(R.id.refresh);
        if(loading)
        {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }	 
    
    @Override
    public void onDelayedAdLoad()
    {    	
    	super.onDelayedAdLoad();
    	
    	AdLoader.loadAd(this, 
        		(LinearLayout)findViewById(R.id.contentAdLayout), 
        		AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy()
    {	    		  
        super.onDestroy();	    	
    }	 

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the WebView's history first; only when there is no page to go back to
        // does the key reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) 
        {	       
            this.webView.goBack();	        
            return true;
        }	    
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {		  	
        int itemId = item.getItemId();    	
        if (itemId == R.id.refresh)		    	
        {		      
            // Reloads the current page, and reports the item as handled even when webView is null.
            if(webView != null)		    		  
                webView.reload();

            return true;		    		  
        }
        else
            return super.onOptionsItemSelected(item);		  
    }	 

    @Override
    protected void onPause()
    {	  
        super.onPause();	  
        // Pauses the WebView through reflection after the activity pause, then stops cookie
        // syncing; onResume reverses both steps.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();	  
    }	 

	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Code 1 matches the requestPermissions calls in CustomWebChromeClient; without a pending
        // location prompt, the result goes to the superclass.
        switch (requestCode) {
            case 1:
                if(geoCallback != null && geoOrigin != null) 
                {
                    // Starts as false, so an empty result array answers the prompt with a denial.
                    // For example, [GRANTED, DENIED] also gives false, because the loop stops at
                    // the first result that is not granted.
                    boolean allGranted = false;

                    if(grantResults.length > 0)
                    {
                        allGranted = true;

                        for(int grantResult : grantResults) {
                            if(grantResult != PackageManager.PERMISSION_GRANTED) {
                                allGranted = false;
                                break;
                            }
                        }
                    }

                    // The last argument tells WebView not to retain the decision, so the origin is
                    // asked again on a later request.
                    geoCallback.invoke(geoOrigin, allGranted, false);
                    // Cleared so that a later result under code 1 with no pending prompt goes to
                    // the superclass.
                    geoCallback = null;
                    geoOrigin = null;

                } else
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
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
        // Writes WebView history into the same bundle that onCreate restores from when no start
        // page extra is given.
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

    /**
     * Routes every navigation through handleUrl, whose return value follows the WebViewClient
     * rule: true means the WebView must not load the URL, false lets it load.
     */
    private final class CustomWebViewClient extends WebViewClient 
    {   
        /**
         * The last URI handled, starting empty; an about:blank navigation replays it.
         */
        String lastUrl = "";
        
        /**
         * Records the URI as lastUrl before starting the intent, so lastUrl changes even if the
         * launch fails. Any exception shows the given toast, unless its id is 0, and returns
         * false; callers ignore the result.
         */
        private boolean launchIntent(Uri uri, String intentAction, int errorMessageStringId)
        {
            try
            {
                lastUrl = uri.toString();

                Intent intent = new Intent(intentAction, uri);                  

                startActivity(intent);    
                return true;
            } catch (Exception e) {
                if(errorMessageStringId != 0)
                    Toast.makeText(getApplicationContext(), errorMessageStringId, Toast.LENGTH_SHORT).show();
                
                return false;
            }
        }  
        
        /**
         * Like launchIntent, but builds the intent through IntentHelper.createIntent from the
         * scheme, and always shows the no-app toast when the launch fails.
         */
        private boolean openUri(Uri uri, String uriScheme)
        {
            try
            {
                lastUrl = uri.toString();
                
                Intent intent = IntentHelper.createIntent(uri, 
                        uriScheme);
                
                startActivity(intent);    

                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, 
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }         
        
        /**
         * The order of checks decides the handler: app links first, then fixed schemes, then the
         * externalLinks branch. Every path in that branch returns, so the webkit-asset,
         * about:blank and default branches below are reached only when externalLinks is false.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();                   
            
            // App links are never loaded in the WebView; a failed open shows a toast, and the
            // method still returns true.
            if(UriUtils.isAppLink(uri))
            {                
                if(!IntentHelper.openAppLink(Custompage334473.this, uri))
                {                  
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, 
                            new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
                }
                
                lastUrl = uri.toString();
                return true;
            }           
            
            if("tel".equals(scheme))
            {
                // Converts tel to a dial URI and uses ACTION_DIAL, which opens the dialer with the
                // number but does not place the call.
                launchIntent(IntentFactory.prepareUri(UriUtils.toDialUri(uri), 
                        5432), 
                        Intent.ACTION_DIAL, 
                        R.string.dialer_not_available);
                return true;
            }
            else if(!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme)))            
            {   
                openUri(IntentFactory.prepareUri(uri, 
                        5432), 
                        scheme);               
                return true;
            }
            else if("mailto".equals(scheme))
            {
                launchIntent(IntentFactory.prepareUri(uri, 
                        5418), 
                        Intent.ACTION_VIEW,
                        R.string.no_email_clients_configured);                                                       
                return true;
            }
            else if("geo".equals(scheme))
            {
                launchIntent(IntentFactory.prepareUri(uri, 
                        5418), 
                        Intent.ACTION_VIEW,
                        R.string.no_app_found_to_open_map_location);    
                return true;
            }
            else if("market".equals(scheme))
            {    
                launchIntent(IntentFactory.prepareUri(uri, 
                        5432), 
                        Intent.ACTION_VIEW,
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if("vnd.youtube".equals(scheme))
            {    
                launchIntent(IntentFactory.prepareUri(uri,
                        5383), 
                        Intent.ACTION_VIEW,
                        R.string.no_app_found_to_open_url);
                return true;
            }
            else if(externalLinks)
            {   
                // Declared outside the try so that the failure handling after the catch can tell
                // whether the conversion had already succeeded.
                String externalUrl = null;
                Uri uriToOpen = null;
                try
                {     
                    // Web URIs still load inside the WebView while externalLinks is on.
                    if(UriUtils.isWebUri(uri))
                    {
                        lastUrl = url;
                        return false;
                    }
                    
                    // If the conversion throws, uriToOpen stays null. A missing app for openUrl is
                    // caught below with its own toast, while any other exception from openUrl
                    // reaches the outer catch with uriToOpen set.
                    uriToOpen = IntentFactory.toExternalUri(uri); 
                    externalUrl = uriToOpen.toString();
                    
                    try
                    {
                        IntentHelper.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, 
                                Toast.LENGTH_SHORT).show();
                    }
                    
                    lastUrl = externalUrl;
                    return true;
                } catch(Exception e) {
                    // reported below
                }
                
                // The failure toast shows the formatted web URI, or the converted URI if
                // conversion succeeded, or else the original URI. Every case returns true, and
                // lastUrl takes the converted form only when one exists.
                if(UriUtils.isWebUri(uri))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, 
                            new Object[] { UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)) }), Toast.LENGTH_SHORT).show();
                }
                else if(uriToOpen != null)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, 
                            new Object[] { UriUtils.toDisplayString(uriToOpen) }), Toast.LENGTH_SHORT).show();
                    
                    lastUrl = externalUrl;
                    return true;
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, 
                            new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
                
                lastUrl = url;
                return true;
            }            
            
            // The webkit asset root loads in the WebView without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(url))
            {
                return false;
            }
            else if("about:blank".equalsIgnoreCase(url))
            {
                Uri last = Uri.parse(lastUrl);

                if(last != null)
                {	            	
                    // These are the schemes handled above, plus "mivorio".
                    scheme = last.getScheme();
                    // These are the schemes handled above, plus "mivorio".
                    if("mivorio".equals(scheme) || 
                            "tel".equals(scheme) || 
                            "mailto".equals(scheme) || 
                            "geo".equals(scheme) || 
                            "market".equals(scheme) || 
                            "vnd.youtube".equals(scheme) || 
                            "sms".equals(scheme) || 
                            "smsto".equals(scheme))
                    {
                        handleUrl(view, last);
                        return true;
                    }
                }	           

                view.loadUrl(lastUrl);
                return true;
            }
            else
            {
                // Any other URL is recorded as lastUrl and left for the WebView to load.
                lastUrl = url;
                return false;
            }
        }

        /**
         * The WebResourceRequest overload is used from API 24; older versions call the String
         * overload below, and both end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {   	  
            // A null or empty URL is blocked by returning true, and lastUrl records it as given.
            if(url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url); 
            
            return handleUrl(view, uri);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {	    	 	
        } 

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears loading before collapsing the refresh view, then syncs cookies to storage
            // once the page has finished.
            loading = false;

            if(refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);

            CookieSyncManager.getInstance().sync();
        } 

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // loading is set before the animation starts, so a menu created later during this load
            // sees it and expands the refresh item too.
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {	 	    	 	    	 
        } 	  
    }   

    private final class CustomWebChromeClient extends WebChromeClient 
    {	
        public void onExceededDatabaseQuota(String url,
                                                                 String databaseIdentifier,
                                                                 long currentQuota,
                                                                 long estimatedSize,
                                                                 long totalUsedQuota,
                                                                 WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the estimated size; an estimate of 5 MB, for example, raises the quota
            // to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

    	/**
    	 * If geolocation is enabled and both permissions are already granted, the prompt is
    	 * allowed at once. Otherwise the callback and origin are stored, and either a rationale
    	 * dialog is shown or the permissions are requested directly, with the answer arriving in
    	 * onRequestPermissionsResult.
    	 */
    	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if(ContextCompat.checkSelfPermission(Custompage334473.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                   ContextCompat.checkSelfPermission(Custompage334473.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                    callback.invoke(origin, true, false);
                    return;
                }

                geoCallback = callback;
                geoOrigin = origin;

                // The rationale dialog appears if the system asks for it for either permission. OK
                // requests both permissions, while Cancel or dismissing the dialog denies the
                // stored prompt straight away.
                if(ActivityCompat.shouldShowRequestPermissionRationale(Custompage334473.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                  ActivityCompat.shouldShowRequestPermissionRationale(Custompage334473.this,
                          Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String requestAccess = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int btn) {
                            switch(btn) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334473.this,
                                            LOCATION_PERMISSIONS,
                                            1);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334473.this)
                            .setMessage(requestAccess)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener);

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    });
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(Custompage334473.this,
                            LOCATION_PERMISSIONS,
                            1);
                }
            } else {
                //Location is not enabled
                callback.invoke(origin, false, false);
            }
        }
    }
}
