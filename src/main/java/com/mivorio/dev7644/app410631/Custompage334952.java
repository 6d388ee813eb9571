/*
 * Shows one page in a WebView and decides, link by link, whether the page stays in the view or is
 * handed to another app. onCreate sets up the view with a chrome client for location prompts and
 * storage quota, a view client that routes links, and a download listener that passes files to
 * other apps. The first page is an asset page named by an intent extra, else a saved state, else a
 * URL from string resources. A location prompt that needs runtime permission is parked in
 * geoCallback and geoOrigin until onRequestPermissionsResult answers it under request code 1. The
 * loading flag and refreshItem tie page load events to the refresh menu item.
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

public class Custompage334952 extends MivorioActivity {
	
	/**
	 * Static, so one checker is shared by every instance; isParentReachable uses it to test the
	 * current theme against "material".
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
	
	// Location permission callback
	private GeolocationPermissions.Callback geoCallback = null;
	
	// Location permission origin
	private String geoOrigin = null;

	// Style identifier resolved in onCreate
	int styleId = -1;

	/**
	 * Both location permissions are asked for together under request code 1, the code that
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	// WebView used to show web site.
	WebView webView;
	
	// Reference to refresh menu item
	MenuItem refreshItem;
	
	// Page state, link handling, loading, geolocation and zoom flags
	private int state = -1;
	/**
	 * When true, every link that reaches the external-link block in handleUrl returns from there,
	 * so the asset and about:blank checks below it run only when this is false; sms links are
	 * handled by scheme only when this is false.
	 */
	private boolean externalLinksEnabled = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built while a page loads still shows the stop state.
	 */
	private boolean loading = false;
	/**
	 * With false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt at
	 * once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Invokes the no-argument WebView method with the given name on the web view
	 * via reflection. Reflection errors are ignored.
	 * 
	 * @param methodName
	 *            Name of a public no-argument method of android.webkit.WebView.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods with no parameters; a wrong name throws
				// NoSuchMethodException, which is swallowed, so the call then does nothing.
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) { }
		}
	}
	
	protected final void showStopItem() {
		// Null until onCreateOptionsMenu runs, so a page that starts loading before the menu
		// exists is skipped here and picked up later through the loading flag.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * @return true if the path of the given URL has no parent directory segment.
	 */
	private static boolean hasNoParentSegment(String url) {
		Uri uri = Uri.parse(url.replace('\\', '/'));
		for (String segment : uri.getPathSegments()) {
			if ("..".equals(segment.replace('\\', '/')) || segment.contains("/")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @return The activity title used for analytics.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334952_activity_title);
	}
	
	/**
	 * @return A string that identifies the type of this activity for analytics.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}	

	/**
	 * @return false, this activity does not set the window color itself.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * @return The parent class names read from the string array resources.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * @return false, this is not a detail activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent can be reached only when the current theme matches "material".
		return themeChecker.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// styleId starts at -1, so the theme is resolved once and a value already set is kept.
		if (styleId == -1) {
			styleId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334952_activity_title);

		final WebView wv;
		
		// Must come before any CookieSyncManager.getInstance() call, which onPause, onResume and
		// onPageFinished all make.
		CookieSyncManager.createInstance(this);
			
		// The final local copy lets the anonymous download listener below reach the view.
		wv = webView = (WebView) findViewById(R.id.webView1);
		
		wv.setWebChromeClient(new ChromeClient());		
		
		if (geolocationEnabled) {
			wv.getSettings().setGeolocationEnabled(true);
		}
		
		wv.setWebViewClient(new WebClient());		
		
		wv.getSettings().setJavaScriptEnabled(true);
			
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					
		// Settings for touch devices
		wv.getSettings().setLightTouchEnabled(true);

		wv.getSettings().setDatabaseEnabled(true);
		// Builds the app's private database folder from the package name.
		wv.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		wv.getSettings().setDomStorageEnabled(true);
		
		// Mixed-content mode and third-party cookie settings exist only from API 21, hence the
		// version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptThirdPartyCookies(wv, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Display controls are always hidden, so with zoom on the user zooms by gesture only.
		wv.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		
		wv.getSettings().setDisplayZoomControls(false);
		
		wv.getSettings().setSupportZoom(this.zoomEnabled);
		wv.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		wv.getSettings().setUseWideViewPort(this.zoomEnabled);

		wv.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// First tries any app that can view this URL with its MIME type; if none exists,
				// opens the URL through IntentHelper; if that also finds no app, a short toast is
				// shown.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openUrl(wv.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String strLinkHome = "";

		final Intent intent = getIntent();
		strLinkHome = (intent == null)
		        ? ""
		        : intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		if (strLinkHome != null && !strLinkHome.equals("")
				&& hasNoParentSegment("file:///android_asset/Custompage334952" + strLinkHome)) {
			String strURL = "file:///android_asset/Custompage334952" + strLinkHome;
			wv.loadUrl(strURL);
		} else if (savedInstanceState != null) {
			wv.restoreState(savedInstanceState);
		} else {
			wv.loadUrl(getString(R.string.Custompage334952_webview_content));
		}
		LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, ll, AdConfig.Placement.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so page load events can expand and collapse this item's action view.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
        	showStopItem();
        }
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, ll, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and falls through to the activity only when no page
		// is left to go back to; webView must already be set by onCreate.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
		
	
	@Override
	protected void onPause() {
		super.onPause();
		// The WebView pause runs by name through reflection; stopSync pairs with startSync in
		// onResume.
		invokeWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();	
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 matches the requests made from ChromeClient; if no prompt is parked, the result
		// goes to the superclass.
		if (requestCode == 1) {
			if (this.geoCallback == null || this.geoOrigin == null) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
			boolean response = false;
			// Allowed only when the array is non-empty and every entry is granted: [GRANTED,
			// DENIED] gives false, and an empty array gives false.
			if (grantResults.length > 0) {
				response = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						response = false;
					}
				}
			}
			// The final false asks WebView not to keep the decision. Both fields are then cleared
			// so a later result cannot answer the same prompt twice.
			geoCallback.invoke(geoOrigin, response, false);
			this.geoCallback = null;
			this.geoOrigin = null;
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate only when the intent has no usable navigation extra.
		this.webView.saveState(outState);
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

	private final class ChromeClient extends WebChromeClient {
				
		public ChromeClient() {
			super();
		}
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 5 MB allows 10 MB.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// If both permissions are already held, the prompt is allowed at once and nothing
				// is parked.
				if (ContextCompat.checkSelfPermission(Custompage334952.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Custompage334952.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
					return;
				}
				// Parked so the dialog listeners or onRequestPermissionsResult can answer this
				// prompt later.
				geoCallback = callback;
				geoOrigin = origin;
				// When Android asks for a rationale, OK leads on to the permission request, while
				// Cancel or dismissing the dialog denies through the parked callback.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334952.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Custompage334952.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					
					String message = getString(R.string.location_permission_request);
					
					DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Custompage334952.this, locationPermissions, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								geoCallback.invoke(geoOrigin, false, false);
								break;
							}
						}
						
					};
					
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							geoCallback.invoke(geoOrigin, false, false);
						}
						
					};

					new AlertDialog.Builder(Custompage334952.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, dialogListener)
						.setNegativeButton(android.R.string.cancel, dialogListener)
						.setOnCancelListener(cancelListener)
						.create()
						.show();
					
				} else {
					ActivityCompat.requestPermissions(Custompage334952.this, locationPermissions, 1);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}	
	
	private final class WebClient extends WebViewClient {
	
		/**
		 * The last URL that was routed or let through. When about:blank is requested, it decides
		 * between re-dispatching that URL and reloading it.
		 */
		String lastUrl = "";
		
		/**
		 * lastUrl is recorded before the attempt, so it changes even when no app is found; any
		 * exception gives a toast and false.
		 */
		private boolean launchUri(Uri uri, String scheme) {
			this.lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(
					getApplicationContext(),
					R.string.no_app_found_to_open_url,
					Toast.LENGTH_SHORT
				).show();
			}
			return false;
		}
		
		/**
		 * An errorMessage of 0 suppresses the toast on failure.
		 */
		private boolean startActivityWithAction(String action, Uri uri, int errorMessage) {
			this.lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(
						getApplicationContext(),
						errorMessage,
						Toast.LENGTH_SHORT
					).show();
				}
			}
			return false;
		}
		
		/**
		 * Returns true when the app consumes the URL and the WebView must not load it, and false
		 * to let the WebView load it. Checks run in order: app links, tel, sms (external links
		 * off), mailto, geo, market, vnd.youtube, the external-link block, the webkit asset URL,
		 * about:blank, then a plain load.
		 */
		private boolean handleUrl(WebView view, Uri uri) {

			String scheme = uri.getScheme();
			String fullUrl = uri.toString();
			
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334952.this, uri)) {
					Toast.makeText(
						getApplicationContext(),
						getString(
							R.string.failed_to_open_url,
							UriUtils.toDisplayString(uri)
						),
						Toast.LENGTH_SHORT
					).show();							
				}
				this.lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// Returns true even when no dialer exists, so the WebView never loads a tel URL.
				startActivityWithAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432),
						R.string.dialer_not_available);
				return true;
			}

			if (!externalLinksEnabled) {
				if ("sms".equals(scheme) || "smsto".equals(scheme)) {
					launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				}
			}

			if ("mailto".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				startActivityWithAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}

			if (externalLinksEnabled) {
				Uri openBrowserUri = null;
				String openBrowserUrl = null;
				try {
					// A URI that UriUtils.isWebUri accepts stays in the WebView.
					if (UriUtils.isWebUri(uri)) {
						this.lastUrl = fullUrl;
						return false;
					}
					// A throw here leaves openBrowserUrl null and leads to the error toasts below.
					openBrowserUri = IntentFactory.toExternalUri(uri);
					openBrowserUrl = openBrowserUri.toString();
				} catch (Exception e) {
					// fall through to the error message below
				}

				if (openBrowserUrl != null) {
					try {
						// The inner catch still returns true after its toast. Only other
						// exceptions fall through to the messages below.
						try {
							IntentHelper.openUrl(view.getContext(), openBrowserUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						this.lastUrl = openBrowserUrl;
						return true;
					} catch (Exception e) {
						// fall through to the error message below
					}
				}

				boolean webUrl;
				webUrl = UriUtils.isWebUri(uri);

				if (webUrl) {
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url,
							UriUtils.formatForDisplay(
								UriUtils.toDisplayString(uri)
							)
						),
						Toast.LENGTH_SHORT
					).show();
				} else {
					if (openBrowserUri != null) {
						Toast.makeText(
							getApplicationContext(),
							getString(
								R.string.failed_to_open_url,
								UriUtils.toDisplayString(openBrowserUri)
							),
							Toast.LENGTH_SHORT
						).show();
						this.lastUrl = openBrowserUrl;
						return true;
					} else {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT
						).show();
					}
				}
				this.lastUrl = fullUrl;
				return true;
			}

			// The webkit asset folder URL is the one fixed URL left for the WebView to load as is.
			if ("file:///android_asset/webkit/".equals(fullUrl)) {
				return false;
			}

			if ("about:blank".equalsIgnoreCase(fullUrl)) {
				// About:blank is never loaded. If the last URL used a scheme that goes to an
				// intent, it is routed again through handleUrl; otherwise the last URL is
				// reloaded.
				boolean blocked = false;

				Uri lastUri = Uri.parse(this.lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					blocked = "mivorio".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme);
				}

				if (blocked) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(this.lastUrl);
				}
				return true;
			}

			this.lastUrl = fullUrl;
			return false;
		
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public final void onPageFinished(WebView view, String url) {
			// Cookies are synced after each finished page so they persist while the activity stays
			// in the foreground.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();	
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			showStopItem();	
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The request-based overload, used from API 24; it routes the same way as the string
			// overload.
			return handleUrl(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked by returning true and is stored as lastUrl.
			boolean result = true;
			if (url == null || url.equals("")) {
				this.lastUrl = url;
			} else {
				result = handleUrl(view, Uri.parse(url));
			}
			return result;
		}

	}

}
