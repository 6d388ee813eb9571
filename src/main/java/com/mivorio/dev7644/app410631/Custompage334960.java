/*
 * Shows one page in a WebView screen and sends links the page should not load itself to other
 * apps. onCreate configures the WebView, attaches PageWebViewClient for link routing and
 * PageChromeClient for storage quota and geolocation prompts, then loads an asset page named by an
 * intent extra, the saved WebView state, or a page string resource. PageWebViewClient keeps
 * lastUrl so that a later about:blank navigation can replay the previous target. A geolocation
 * prompt that needs a runtime permission parks its callback in pendingGeoCallback and
 * pendingGeoOrigin until the permission result or the rationale dialog answers it. Lifecycle
 * methods pause and resume the WebView and cookie syncing in step with the activity.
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

public class Custompage334960 extends MivorioActivity {

	/**
	 * Static, so one instance serves every instance of this activity; here it is read only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();

	WebView webView;
	/**
	 * -1 is the "not yet resolved" sentinel that onCreate tests before asking ThemeResolver.
	 */
	int appId = -1;
	MenuItem refreshItem;
	private int pendingValue = -1;
	/** When true, URLs are handled using an Intent */
	private boolean handleExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so the
	 * refresh indicator still appears when the menu is built while a page is loading.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handler, which denies
	 * at once while this is false.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives all five zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;
	
	private final class PageWebViewClient extends WebViewClient {
	    /**
	     * The last target this client handled or launched; the about:blank branch replays it by
	     * reloading it or routing it again.
	     */
	    String lastUrl = "";
		 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the navigation, so an empty link does nothing; lastUrl takes
			// the empty or null value.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true; // ignore empty links
			}
			// Both overloads feed handleUrlOverride, so older and newer API levels share one
			// routing path.
			return handleUrlOverride(view, Uri.parse(url));
		}
	    
		@Override
		public void onLoadResource(WebView view, String url) {
	    }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			showRefreshing();
	    }

	    @Override
	    public void onPageFinished(WebView view, final String url){
			// Clearing the flag before collapsing the refresh view keeps onCreateOptionsMenu from
			// re-expanding it; the cookie sync flushes cookies set by the finished page.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
	    } 
		 
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    }
	    
		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request)
		{
			return handleUrlOverride(view, request.getUrl());
		}

		private boolean handleUrlOverride(WebView view, Uri uri) {
			String schemeName = uri.getScheme();
			String uriString = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334960.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			
			// The URI is converted by UriUtils.toDialUri and sent with ACTION_DIAL, which opens
			// the dialer with the number rather than placing a call.
			if ("tel".equals(schemeName)) {
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			
			if (!handleExternally && ("sms".equals(schemeName) || "smsto".equals(schemeName))) {
				launchUri(IntentFactory.prepareUri(uri, 5432), schemeName);
				return true;
			}
			
			if ("mailto".equals(schemeName)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			
			if ("geo".equals(schemeName)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			
			if ("market".equals(schemeName)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			
			if ("vnd.youtube".equals(schemeName)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			
			// With this flag set, web URIs stay in the WebView and every other URI is converted
			// and handed to IntentHelper.openUrl. Because every path here returns, the asset-root
			// and about:blank checks below run only when the flag is false.
			if (handleExternally) {
				Uri processedUri = null;
				String processedUriString = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = uriString;
						return false;
					} 
					processedUri = IntentFactory.toExternalUri(uri);
					processedUriString = processedUri.toString();
					
					try {
						IntentHelper.openUrl(view.getContext(), processedUriString);
					} catch (ActivityNotFoundException nfe) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = processedUriString;
					return true;
				} catch (Exception ex) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), Custompage334960.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();		
						lastUrl = uriString;
						return true;
					}
					if (processedUri != null) {
						Toast.makeText(getApplicationContext(), Custompage334960.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(processedUri)), Toast.LENGTH_SHORT).show();
						lastUrl = processedUriString;
						return true;
					} 
					Toast.makeText(getApplicationContext(), Custompage334960.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = uriString;
					return true;
				}
			}

			// The webkit asset root is left for the WebView to load itself.
			if ("file:///android_asset/webkit/".equals(uriString)) {
				return false;
			}
			
			// about:blank replays lastUrl: if its scheme is one of the listed native schemes it
			// goes through handleUrlOverride again, otherwise it is reloaded in the view. For
			// example lastUrl "geo:1,2" re-runs the geo branch and opens the map intent again.
			if ("about:blank".equalsIgnoreCase(uriString)) {
				boolean loadNativeIntent = false;
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) 
							|| "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme)
							|| "market".equals(lastScheme)
							|| "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme)
							|| "smsto".equals(lastScheme)
							) {
						loadNativeIntent = true;
					}
				}
				if (loadNativeIntent) {
					handleUrlOverride(view, lastUri);
					return true;
				} else {
					view.loadUrl(lastUrl);
					return true;
				}				
			} 
			
			// Recording the URL before letting the WebView load it gives a later about:blank
			// something to replay.
			lastUrl = uriString;
			return false;
		}
		
		/**
		 * lastUrl is set before launching so a following about:blank can repeat the launch. Any
		 * exception from startActivity shows fallbackMsg unless it is 0 and returns false; the
		 * callers above ignore the result and return true anyway.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMsg) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception ex) {
				if (fallbackMsg != 0) {
					Toast.makeText(getApplicationContext(), fallbackMsg, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}
		
		/**
		 * Same pattern as launchIntentWithFallback, but IntentHelper.createIntent builds the
		 * intent from the scheme name, and failure always shows the generic no-app message.
		 */
		private boolean launchUri(Uri uri, String schemeName) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, schemeName);
				startActivity(intent);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
	}
	
	private final class PageChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(
				String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {

			// update the quota with twice the requested storage
			long requestedQuota = 2 * estimatedSize;
			// Grants twice the page's estimate regardless of currentQuota or totalUsedQuota; an
			// estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(requestedQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			// Both fine and coarse location must already be granted to allow at once; the final
			// false asks the WebView not to remember the decision.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334960.this, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED 
					&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334960.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
			} else {
				// Stored before any request so onRequestPermissionsResult or the dialog listeners
				// can answer the prompt later.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				// When no rationale is needed the permission is requested directly; otherwise the
				// dialog explains first and OK triggers the same request.
				if (!(ActivityCompat.shouldShowRequestPermissionRationale(Custompage334960.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334960.this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
					ActivityCompat.requestPermissions(Custompage334960.this, locationPermissions, REQUEST_LOCATION);
				} else {
					String msg = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener onYesNoClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int button) {
							switch (button) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage334960.this, locationPermissions, REQUEST_LOCATION);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									// Pressing cancel and dismissing the dialog both deny the
									// page's request.
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334960.this);
					builder.setMessage(msg).setPositiveButton(android.R.string.ok, onYesNoClickListener).setNegativeButton(android.R.string.cancel, onYesNoClickListener)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									}
								})
							.create().show();
				}
			}
		}
	}

	/**
	 * The requested pair matches the two permissions checked in the prompt handler;
	 * REQUEST_LOCATION lets onRequestPermissionsResult recognise the reply.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static final int REQUEST_LOCATION = 1;
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Looks up a no-argument public WebView method by name and calls it. A missing method or a
	 * failing call is silently ignored, so the call does nothing in those cases. Used by onPause
	 * and onResume.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e1) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Expanding the refresh item's action view serves as the loading indicator; before the menu
	 * exists refreshItem is null and nothing happens.
	 */
	protected final void showRefreshing() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334960_activity_title);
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
		// The parent screen is reachable only when the theme matches "material".
		return helper.matchesTheme(this, "material");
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

		// The theme is resolved only while appId still holds the -1 sentinel.
		if (appId==-1) {
			appId = com.mivorio.dev7644.app410631.ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334960_activity_title);

        // Initialise cookie manager
		CookieSyncManager.createInstance(this);

		// Get a reference to the web view control
		webView = (WebView) findViewById(R.id.webView1);
		// findViewById must return the view here because webView is dereferenced immediately.
		webView.setWebChromeClient(new PageChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient()); // To allow links in the same WebView
		
		// Set flags to allow JavaScript and DOM storage
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Places WebView databases under this app's private data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

        // From API 21 mixed content is allowed in compatibility mode and third-party cookies are
        // accepted for this WebView.
        if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		 
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Zoom stays available by gesture while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadListener() {
			 
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Hand the download to another app via a VIEW intent; fall back to opening the URL.
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    // Setting data and type together lets the intent resolve by MIME type; if nothing
			    // handles it, the URL is opened as a plain link, and a toast appears if that fails
			    // too.
			    i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException unf) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
			    
			}
		});

		// External HTML pages loaded from assets folder stored in sub-directories by activity
		String filename = "" ;
		Intent navIntent = getIntent();
		if (navIntent != null) {
			// The extra may be absent, which leaves filename null and selects the else branch.
			filename = navIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		if (filename !=null && !filename.equals("")) {
			String realHtmlUrl = "file:///android_asset/" + "Custompage334960" + filename;
			webView.loadUrl(realHtmlUrl);

		} else {
            // Load the initial page using saved state, or initial content
			if (savedInstanceState != null) {
				// Saved state is used only when no asset page was requested, so a page extra takes
				// priority over restoring after recreation.
				webView.restoreState(savedInstanceState);
			} else {
                String u = getString(R.string.Custompage334960_webview_content);
				webView.loadUrl(u);
			}
		}
		// Loads the content ad into its layout slot; onDelayedAdLoad repeats this call.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.mivorio.dev7644.app410631.AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// Covers a load that started before the menu was inflated, since onPageStarted could not
		// show the indicator then.
		if (pageLoading) {
			showRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.mivorio.dev7644.app410631.AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		// Calls onDestroy
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Check if the key event was the Back button and if there's history
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    // If it wasn't the Back key or there's no web page history, bubble up to the default
	    // system behavior (probably exit the activity)
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// The reload goes through onPageStarted, which shows the refresh indicator again.
			if (webView != null) webView.reload();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused by reflection and cookie syncing stops; onResume reverses both in
		// the same order.
		invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		// Answers only a pending prompt. An empty grantResults, as when the request is
		// interrupted, counts as denied, and every entry must be granted. Clearing the pending
		// fields afterwards stops a later result from answering the same callback twice.
		if (requestCode == REQUEST_LOCATION && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allowed = true;
			if (grantResults.length > 0) {
				for (int grant : grantResults) {
					if (grant != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			} else {
				allowed = false;
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, allowed,false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Runs after super so the Bundle carries both activity and WebView state; onCreate
		// restores it only when no asset page extra is present.
		webView.saveState(savedInstanceState);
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
		// Supplies the layout that contains webView1 and the contentAdLayout slot.
		setContentView(R.layout.webview_main);
	}
}
