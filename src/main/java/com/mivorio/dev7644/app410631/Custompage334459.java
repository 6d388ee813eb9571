/*
 * Shows one page in a WebView and sends the links clicked in it either to the WebView or to other
 * apps. onCreate configures the WebView and picks its first content: a page-name extra appended to
 * an asset URL, then saved WebView state, then a string resource. PageWebViewClient.handleUrl
 * decides by URL scheme whether the WebView loads a URL or an intent is started, and keeps lastUrl
 * so that an about:blank navigation can replay it. PageChromeClient and onRequestPermissionsResult
 * share pendingGeoCallback and pendingGeoOrigin to answer a page's location request after the
 * runtime permission flow. Page start and finish toggle pageLoading and the refresh menu item's
 * action view.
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

public class Custompage334459 extends MivorioActivity {
	
	/**
	 * Both location permissions are requested together under request code 1, and
	 * onRequestPermissionsResult treats only code 1 as the geolocation flow.
	 */
	private static String[] locationPermissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * One instance serves all activities of this class; isParentReachable asks it whether this
     * activity matches the "material" theme.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
	/**
	 * -1 means not yet resolved; onCreate asks ThemeResolver only while it still holds -1.
	 */
	int initState = -1;
	private int unusedCounter = -1;
	/**
	 * When true, handleUrl lets web URIs load in the WebView and hands other URIs to
	 * IntentHelper.openUrl. When false, sms/smsto links go through launchIntentForUri, and other
	 * URLs load in place, with the about:blank replay.
	 */
	private boolean openExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
	 * menu built during a load still shows the expanded refresh item.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and whether a page's location prompt
	 * gets a permission check or is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the four zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds the WebView's answer callback while a rationale dialog or permission request is open;
	 * onRequestPermissionsResult answers it and then clears it together with pendingGeoOrigin.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Looks up a public no-argument WebView method by name at runtime and calls it on webView. If
	 * the method is absent or the call throws, the exception is swallowed and nothing happens;
	 * with no webView yet, the call is skipped.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}	
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334459_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return (getResources().getStringArray(R.array.activity_000_classes));
	}

	@Override
	protected boolean isParentReachable() {
		// Up navigation to a parent depends on the theme helper matching "material" for this
		// activity.
		return themeHelper.matchesTheme(this, "material");
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolution runs only while initState still holds -1.
		if (initState == -1)
			initState = ThemeResolver.resolve(this);
		
        setToolbarTitle(R.string.Custompage334459_activity_title);
        
		// Build the WebViews
		CookieSyncManager.createInstance(this);
		// CookieSyncManager.createInstance above must have run before onPageFinished, onPause and
		// onResume call CookieSyncManager.getInstance().
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// Geolocation is switched on only when the flag is set; otherwise the WebView keeps its
		// default.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, e.g. com.mivorio.dev7644.app410631 gives
		// /data/data/com.mivorio.dev7644.app410631/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName()
				+ "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and setAcceptThirdPartyCookies exist only from API 21, hence the
		// version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // warning: these settings pose a security risk
		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		    CookieManager cookieManager = CookieManager.getInstance();
		    cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Pinch zoom follows zoomEnabled, while setDisplayZoomControls(false) keeps the on-screen
		// zoom buttons hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Each download the page starts is offered to another app as ACTION_VIEW with the server's
		// MIME type. If no app takes that type, IntentHelper.openUrl tries the bare URL, and only
		// if that also finds nothing does a toast appear. The activity saves nothing itself.
		webView.setDownloadListener(new DownloadListener(){
	        @Override
	        public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
	        	Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
		    	    startActivity(i);
				} catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
	        }			
		});

		// getStringExtra returns null when the extra is missing, so pageName can be null here; the
		// check below covers both null and empty.
		String pageName = "";
		
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			pageName = launchIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		
		String webViewContent = "";
		if (pageName != null && !pageName.equals("")) {
			webViewContent = "file:///android_asset/Custompage334459" + pageName;
			webView.loadUrl(webViewContent);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webViewContent = getString(R.string.Custompage334459_webview_content);
			webView.loadUrl(webViewContent);
		}
		
		// Load the content ad
		AdLoader.loadAd(this, 
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.Placement.CONTENT);		
	}
	
	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it directly and expect onCreate
	 * to have run.
	 */
	WebView webView;
	
	/**
	 * Grows the page's web database quota and handles the page's location permission prompts.
	 */
	private final class PageChromeClient extends WebChromeClient {
        
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, 
                long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimate, e.g. an estimated 5 MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {			
			if (geolocationEnabled) {
                // Check for permission, and if it is not there, prompt the user

                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334459.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334459.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The third argument false means the grant is not kept, so the same origin
                    // asks again on a later request.
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before any dialog or request so that the dialog listeners or
                    // onRequestPermissionsResult can answer this origin later; a newer prompt
                    // replaces an unanswered one.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334459.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334459.this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Provide an additional rationale to the user. This would happen if the user denied the
                        // request previously, but didn't check the "Don't ask again" checkbox
                        String locationRequestText = getString(R.string.location_permission_request);

                        // OK starts the system request, whose answer comes back in
                        // onRequestPermissionsResult, while Cancel denies the origin straight
                        // away.
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User clicked OK. Request permission.
                                        ActivityCompat.requestPermissions(Custompage334459.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // User cancelled the dialog
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Closing the dialog with back or a touch outside it denies the origin
                        // just as Cancel does.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage334459.this)
                                .setMessage(locationRequestText)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        // Request the permission. The result will be received in onRequestPermissionsResult()
                        ActivityCompat.requestPermissions(Custompage334459.this,
                                locationPermissions, 1);
                    }
                }
            } else {
                // With geolocation off, every origin is denied and no permission UI appears.
                callback.invoke(origin, false, false);
            }
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Check if this was triggered by the Geolocation prompt, otherwise pass it along
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Every returned result must be GRANTED; the first refusal denies the origin, e.g.
		// {GRANTED, DENIED} denies at the second entry. An empty array, as from an interrupted
		// request, also denies. Each path clears both pending fields, so a later code-1 result
		// with nothing pending goes to super.
		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					return;
				}
			}
		} else {
			pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
			return;
		}
		pendingGeoCallback.invoke(pendingGeoOrigin, true, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}
	
	private final class PageWebViewClient extends WebViewClient {
        
		/**
		 * The last URL handled or launched; with openExternally off, an about:blank navigation
		 * replays it.
		 */
		String lastUrl = "";
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading flag, collapses the refresh item, and sync() writes the session's
			// cookies to storage.
			pageLoading = false;
        	if (refreshMenuItem != null)
        		android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			// If the menu does not exist yet, onCreateOptionsMenu expands the item later from
			// pageLoading.
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		/**
		 * The API 24+ overload; both overloads go through handleUrl, where true means the WebView
		 * does not load the URL itself.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded as lastUrl, and returning true blocks the load.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			} else
				lastUrl = url;

			return true;
		}
		
		/**
		 * lastUrl is set before the attempt, so it records the URI even when no app opens it. Any
		 * exception shows the sorry toast unless the id is 0 and returns false; the callers in
		 * handleUrl ignore that value and return true anyway.
		 */
		private boolean launchIntent(String intentAction, Uri uri, int sorryMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(intentAction, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (sorryMessageId != 0) {
					CharSequence text = getString(sorryMessageId);
					int duration = Toast.LENGTH_SHORT;
	
					Toast toast = Toast.makeText(getApplicationContext(),
							text, duration);
					toast.show();
				}
				return false;
			}
			
		}
		
		/**
		 * Like launchIntent, but the intent comes from IntentHelper.createIntent for the scheme,
		 * and failure always shows the generic toast.
		 */
		private boolean launchIntentForUri(Uri uri, String urlScheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, urlScheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
                toast.show();
			}			
			
			return false;
		}
		
		/**
		 * Checks run in a fixed order: app links, tel, sms/smsto (only when openExternally is
		 * off), mailto, geo, market, vnd.youtube, then the general branch. The first match
		 * decides, and true keeps the URL out of the WebView.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String originalUrlText = uri.toString();
			
			if (UriUtils.isAppLink(uri)) {
				// On failure a toast names the link; either way the WebView does not load it.
				if(!IntentHelper.openAppLink(Custompage334459.this, uri)) {
                	Toast toast = Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                			Toast.LENGTH_SHORT);
                	toast.show();
				}
				lastUrl = uri.toString();
				return true;
			}
			
			// ACTION_DIAL opens the dialer with the number filled in rather than calling. The URI
			// is first turned into a dial URI and then passed through IntentFactory.prepareUri.
			if ("tel".equals(scheme)) {
				launchIntent(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			}
			
			
			// With openExternally on, sms links skip this and reach the general external branch
			// below.
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(IntentFactory.prepareUri(uri, 5432),
						scheme);
				return true;
			}
			
			if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}
			
			if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}
			
			if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			
			if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			
			// Web URIs return false so the WebView loads them; anything else is converted by
			// IntentFactory.toExternalUri and opened through IntentHelper.openUrl.
			if (openExternally) {
				String scrubbedUrl = null;
				Uri scrubbedUri = null;
				try {
					// Web URLs always load inside the WebView, even when other links open
					// externally.
					if (UriUtils.isWebUri(uri)){
						lastUrl = originalUrlText;
						return false;
					}
						
					// If conversion throws here, scrubbedUri stays null and the handling below
					// falls back to the original URI.
					scrubbedUri = IntentFactory.toExternalUri(uri);
					scrubbedUrl = scrubbedUri.toString();
					
					try {
						IntentHelper.openUrl(view.getContext(), scrubbedUrl);
					} catch (ActivityNotFoundException e) {
						Toast toast = Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
						toast.show();
					}
					
					lastUrl = scrubbedUrl;
					return true;
				} catch (Exception e) {
				}
				
				// Reached only if conversion or opening threw. If the scrubbed URI was already
				// built, the message shows that form and lastUrl keeps it.
				String errorMessage = null;
				if (UriUtils.isWebUri(uri))
					errorMessage = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
				else if (scrubbedUri != null) {
					errorMessage = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(scrubbedUri));
					Toast toast = Toast.makeText(getApplicationContext(),
							errorMessage, Toast.LENGTH_SHORT);
					toast.show();
					lastUrl = scrubbedUrl;
					return true;	
				}
				else
					errorMessage = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
				// The original URL is kept as lastUrl, and the link is still kept out of the
				// WebView.
				Toast toast = Toast.makeText(getApplicationContext(),
						errorMessage, Toast.LENGTH_SHORT);
				toast.show();
				lastUrl = originalUrlText;
				return true;
			} else {
				// This asset URL always loads inside the WebView.
				if ("file:///android_asset/webkit/".equals(originalUrlText))
					return false;

				if ("about:blank".equalsIgnoreCase(originalUrlText)) {
					//See if the last URL should open an intent, and if so, do that,
					//otherwise reload the last URL
					Uri oldUri = Uri.parse(lastUrl);
					boolean internalUrl = false;
					if (oldUri != null) {
						String oldScheme = oldUri.getScheme();
						// These are the schemes that handleUrl routes to other apps, plus
						// "mivorio". Passing such a URI back through handleUrl repeats its launch;
						// for example, a geo link followed by about:blank starts the geo intent
						// again.
						if ("mivorio".equals(oldScheme)
								|| "tel".equals(oldScheme)
								|| "mailto".equals(oldScheme)
								|| "geo".equals(oldScheme)
								|| "market".equals(oldScheme)
								|| "vnd.youtube".equals(oldScheme)
								|| "sms".equals(oldScheme)
								|| "smsto".equals(oldScheme))
							internalUrl = true;
					}
					if (internalUrl)
						handleUrl(view, oldUri);
					else
						view.loadUrl(lastUrl);
					return true;
				}

				// Every remaining URL loads in the WebView and becomes the new lastUrl.
				lastUrl = originalUrlText;
				return false;
			}
		}
	}
	
	/**
	 * Stays null until the menu is inflated, which is why updateRefreshItem and onPageFinished
	 * check it.
	 */
	MenuItem refreshMenuItem = null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);
		// Covers a page load that started before the menu existed.
		if (pageLoading)
			updateRefreshItem();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Loads the content ad into the same layout as onCreate when the base class calls for a
		// delayed ad load.
		AdLoader.loadAd(this, 
			(LinearLayout) findViewById(R.id.contentAdLayout),
			AdConfig.Placement.CONTENT);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Let the WebView handle back within the webView before we move outside of it
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    // With no WebView history left, back goes to the base class's key handling.
	    return super.onKeyDown(keyCode, event);
	}

    /**
     * An expanded refresh action view marks a load in progress; onPageFinished collapses it again.
     */
    protected final void updateRefreshItem() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		    case R.id.refresh:
	        // The refresh item is consumed even when there is no WebView to reload.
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
		// Pauses the WebView through reflection, then stops cookie syncing; onResume undoes both.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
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
		// Writes the WebView history into the same bundle that onCreate passes to restoreState
		// when no page extra is given.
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
}
