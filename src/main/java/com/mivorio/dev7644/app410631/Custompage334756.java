/*
 * Shows an HTML page in a WebView, with a toolbar, a refresh menu item and an ad slot. onCreate
 * configures the WebView and picks the first page: an asset page named by an intent extra, the
 * saved WebView state, or a URL from a string resource. PageClient intercepts each navigation and
 * sends special schemes to other apps through intents. It records the last handled URL in lastUrl
 * so that a later about:blank can be replayed, and it toggles pageLoading and the refresh item on
 * page start and finish. ChromeClient grows storage quotas and handles geolocation prompts,
 * keeping the WebView callback in pendingGeoCallback and pendingGeoOrigin until
 * onRequestPermissionsResult answers it.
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

/** Used for displaying a html page. */

public class Custompage334756 extends MivorioActivity {

	/**
	 * Assigned in onCreate; onSaveInstanceState and onKeyDown use it without a null check, so they
	 * rely on onCreate having run first.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs, which can happen after a page has started loading, so
	 * every user checks it for null.
	 */
	MenuItem refreshItem;
	/**
	 * -1 means not yet resolved; onCreate asks ThemeResolver only in that case.
	 */
	int parentId = -1;
	
	private int lastState = -1;
	/**
	 * When true, web URIs stay in the WebView and other schemes are rebuilt and opened externally;
	 * when false, only sms and smsto get the extra branch and everything else falls through to the
	 * asset and about:blank checks.
	 */
	private boolean handleExternalLinks = true;
	/**
	 * Set and cleared by PageClient; onCreateOptionsMenu reads it so that a menu built in the
	 * middle of a load starts with the refresh item expanded.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives the built-in zoom, zoom support, overview mode and wide viewport settings
	 * together.
	 */
	private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation answer while the rationale dialog or the system permission
     * request is open; onRequestPermissionsResult invokes it and clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	    	
    	if (parentId == -1) {
    		parentId = ThemeResolver.resolve(this);
    	}
    	
        setToolbarTitle(R.string.Custompage334756_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// The geolocation setting is switched on only when the flag is set; the prompt handler
		// checks the same flag.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // These two calls exist only from Lollipop on, so older devices skip them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
			// Allow mixed content and third party cookies.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}

		if (Build.VERSION.SDK_INT  > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Each download is handed to another app rather than saved: first an ACTION_VIEW intent
		// with the URL and MIME type, then IntentHelper.openUrl if no activity matches, then a
		// toast if that also finds none.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String downloadUrl, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(downloadUrl), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), downloadUrl);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		String navigationPage = "";
    	// The extra can be null even when an intent exists; the check below treats null and empty
    	// the same way.
    	Intent i = getIntent(); 
    	if (i != null) {
    		navigationPage = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    	}
    	 
		if (navigationPage != null && !navigationPage.equals("")) {
			String url = "file:///android_asset/" + Custompage334756.class.getSimpleName() + navigationPage;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
	    	// Saved state is used only when no navigation extra is present, so an extra always
	    	// wins over restored history.
	    	webView.restoreState(savedInstanceState);
    	} else {
			// A fresh start with no extra loads the URL stored in the string resource.
			webView.loadUrl(getString(R.string.Custompage334756_webview_content));
		}		
		
		// The same slot is filled again in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }     

	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it.
	 * Lookup, access and invocation exceptions are all swallowed, so a method that is absent on
	 * the running platform makes this a silent no-op.
	 */
	private void invokeWebViewMethod(String method) {
		if (webView == null) {
			return;
		}
		try {
			WebView.class.getMethod(method).invoke(webView);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// Covers a load that started before the menu existed, when animateRefreshItem had no item
		// to expand.
		if (pageLoading) {
			animateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);	
    }
    
	/**
	 * The expanded action view serves as the loading indicator; onPageFinished collapses it again.
	 */
	protected final void animateRefreshItem()
		{
		if (refreshItem != null)
			{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			}

	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Refresh reloads the current page and consumes the event; any other item goes to the
		// superclass.
		if (id == R.id.refresh)
		{
			if (webView != null)
			{
				webView.reload();
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
    	return true;
    }    

    @Override
    public void onSaveInstanceState(Bundle stateBundle) {
    	super.onSaveInstanceState(stateBundle);
    	// The WebView history is stored in the same bundle that onCreate later passes to
    	// restoreState.
    	webView.saveState(stateBundle);
    }
            	
    private final class PageClient extends WebViewClient {
    	
    	/**
    	 * The last URL this client handled or launched; the about:blank branch replays it. It is
    	 * updated even when an external launch fails.
    	 */
    	String lastUrl = "";
		/**
		 * Records the URI first, then builds the intent through IntentHelper and starts it. Any
		 * exception leads to a generic toast and false; only the sms and smsto branch calls this.
		 */
		private boolean openIntentForUri(Uri uri, String toastFailureMessage)
			{
			lastUrl = uri.toString();
			try
				{
				Intent intent = IntentHelper.createIntent(uri, toastFailureMessage);
				startActivity(intent);
				}
			catch (Exception ex)
				{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
				}
			return true;
			}

		/**
		 * Returns true when the app has dealt with the URL and the WebView must not load it.
		 * Returns false to let the WebView load it. The checks run in order, so app links and
		 * tel links win over everything below.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri)
			{
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			if (UriUtils.isAppLink(uri))
				{
				if (!IntentHelper.openAppLink(Custompage334756.this, uri))
					{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

				// lastUrl is updated even when openAppLink fails, and true is still returned so
				// the WebView never loads the link itself.
				lastUrl = uri.toString();
				return true;
				}

			if ("tel".equals(scheme))
				{
				// The result of launchIntentForUrl is ignored; the tel URI is consumed whether or
				// not a dialer was found.
				launchIntentForUrl(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432),
						R.string.dialer_not_available);
				return true;
				}

			if (!handleExternalLinks)
				{
				// This branch is reached only with external links off; with them on, sms falls to
				// the external block below and is rebuilt like any other non-web scheme.
				if ("sms".equals(scheme) || "smsto".equals(scheme))
					{
					openIntentForUri(IntentFactory.prepareUri(uri, 5432),
							scheme);
					return true;
					}
				}

			if ("mailto".equals(scheme))
				{
				launchIntentForUrl(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
				}

			if ("geo".equals(scheme))
				{
				launchIntentForUrl(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
				}

			if ("market".equals(scheme))
				{
				launchIntentForUrl(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
				}

			if ("vnd.youtube".equals(scheme))
				{
				launchIntentForUrl(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
				}

			// if opening external links is allowed
			if (handleExternalLinks)
				{
				// Declared outside the try so the catch path can tell how far it got: a non-null
				// mivorioUri means toExternalUri succeeded and a later step threw.
				String url = null;
				Uri mivorioUri = null;
				try
					{
					// Web URIs stay in the WebView. Everything else is rebuilt and handed to
					// another app.
					if (UriUtils.isWebUri(uri))
						{
						lastUrl = urlString;
						return false;
						}

					mivorioUri = IntentFactory.toExternalUri(uri);
					url = mivorioUri.toString();

					try
						{
						// Only ActivityNotFoundException is handled here; any other exception from
						// openUrl reaches the outer catch.
						IntentHelper.openUrl(view.getContext(), url);
						}
					catch (ActivityNotFoundException ex2)
						{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

					lastUrl = url;
					return true;
					}
				catch (Exception ex)
					{
					// fall through to the error message below
					}

				// if the url was not valid, display error and return
				if (UriUtils.isWebUri(uri))
					{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
				else if (mivorioUri != null)
					{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(mivorioUri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
					}
				else
					{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

				lastUrl = urlString;
				return true;
				}

			// From here on the method runs only when handleExternalLinks is false, because the
			// block above returns on every path.
			if ("file:///android_asset/webkit/".equals(urlString))
				{
				return false;
				}

			// A blank page replays lastUrl instead of being shown. A listed scheme is sent back
			// through handleUrlOverride and so opens externally again; anything else loads in the
			// WebView. Because the listed schemes are never "about", the recursive call cannot
			// re-enter this branch.
			if ("about:blank".equalsIgnoreCase(urlString))
				{
				Uri lastUri = Uri.parse(lastUrl);
				boolean openExternal = false;

				if (lastUri != null)
					{
					String lastScheme = lastUri.getScheme();
					openExternal = ("mivorio".equals(lastScheme)
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme));
					}

				if (openExternal)
					{
					handleUrlOverride(view, lastUri);
					return true;
					}

				view.loadUrl(lastUrl);
				return true;
				}

			// Any other URL is remembered and left for the WebView to load.
			lastUrl = urlString;
			return false;
			}

		/**
		 * Sets lastUrl before trying, so a failed launch can still be replayed by about:blank. An
		 * errorMessageId of 0 suppresses the toast.
		 */
		private boolean launchIntentForUrl(String action, Uri uri, int errorMessageId)
			{
			lastUrl = uri.toString();
			try
				{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
				}
			catch (Exception e2)
				{
				if (errorMessageId != 0)
					{
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
					}

				return false;
				}
			}

    	@Override
    	public final void onLoadResource(WebView view, String url) {
    	}
    		    	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			// Null or empty URLs are consumed without loading, and lastUrl takes that value.
			if (urlString == null || urlString.equals("")) {
				lastUrl = urlString;
				return true;
			}	
			return handleUrlOverride(view, Uri.parse(urlString));
		}

		/**
		 * From API 24 the WebView calls this overload. The URI comes straight from the request, so
		 * there is no empty-string guard as in the String overload.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
			return super.shouldInterceptRequest(view, url);
			}

		@Override
    	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    		// Also triggers the refresh indicator; onPageFinished reverses both steps.
    		pageLoading = true;
    		animateRefreshItem();
    	}    		    	
    	
    	@Override
    	public final void onPageFinished(WebView view, String url) {
    		pageLoading = false;
    		if (refreshItem != null)
    			{
    			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    			}

            // Flushes cookies from the finished page to persistent storage.
            CookieSyncManager.getInstance().sync();
    	}
    	
    	@Override 
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
    	}
    }
    
    /**
     * Both location permissions are requested together with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String locationPermissions[] = {Manifest.permission.ACCESS_FINE_LOCATION
            ,Manifest.permission.ACCESS_COARSE_LOCATION};
    
    private final class ChromeClient extends WebChromeClient {
    	
    	@Override 
    	public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
    			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
    		
    		// Grants twice the size the page asked for; for example, an estimatedSize of 1,000,000
    		// bytes sets the quota to 2,000,000.
    		long newQuota = estimatedSize * 2;
    		quotaUpdater.updateQuota(newQuota);
    	}

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // if not allow, just ignore
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // check permissions
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334756.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334756.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The third argument false means the grant is not remembered, so every new prompt
                // checks again.
                callback.invoke(origin, true, false);
                return;
            }
            // Stored before any request. A second prompt that arrives before the result overwrites
            // the first pair, and only the newer callback gets an answer.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;
            // request it
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334756.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334756.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // show prompt
                String msg = getString(R.string.location_permission_request);
                // The rationale dialog: OK starts the system request, while Cancel or dismissing
                // the dialog denies the origin at once.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request it
                                ActivityCompat.requestPermissions(Custompage334756.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // notify no
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // notify no
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage334756.this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener);
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            } else {
                // just request it
                ActivityCompat.requestPermissions(Custompage334756.this, locationPermissions, 1);
            }
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or results that arrive with nothing pending, go to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean result = false;
        // Allowed only if the array is non-empty and every entry is granted; for example,
        // [GRANTED, DENIED] gives false, and an empty array from an interrupted request also
        // denies.
        if (grantResults.length > 0) {
            result = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        pendingGeoCallback.invoke(pendingGeoOrigin, result, false);
        // Cleared so a later result cannot invoke an already answered callback.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
	}

	@Override
	protected void onStart()
		{
		super.onStart();
		}

	@Override
	protected void onResume() {
		super.onResume();
        // Resumes the WebView's own processing and cookie syncing together; onPause stops both.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
	} 
      
	@Override
	protected void onPause() {
		super.onPause();
	    invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
	}     	      
	
	@Override
	protected void onStop()
		{
		super.onStop();
		}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

	AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			    
	    // Back walks the WebView's history first; only when there is none does the activity handle
	    // the key.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
   
	@Override
	public void onBackPressed()
		{
		super.onBackPressed();
		}
		
	/**
	 * One static checker is shared by all instances of this activity.
	 */
	private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

	@Override
	protected boolean isParentReachable()
		{
		// Up navigation depends on whether the checker matches the "material" theme for this
		// activity.
		return navigationHelper.matchesTheme(this, "material");
		}

	@Override
	protected boolean isDetailActivity()
		{
		return false;
		}

	@Override
	public String[] getParentClassNamesArray()
		{
		// The candidate parent activities come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
		}

	@Override
	protected boolean isToolbarEnabled()
		{
		return true;
		}

	@Override
	protected String getActivityTypeForAnalytics()
		{
		return "Custom Page";
		}

	@Override
	protected String getActivityTitleForAnalytics()
		{
		return getString(R.string.Custompage334756_activity_title);
		}

	@Override
	protected void setContentView()
		{
		// The layout must provide webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
		// look up by id.
		setContentView(R.layout.webview_main);
		}

	@Override
	protected boolean getHandleCustomWindowColor()
		{
		return false;
		}
}
