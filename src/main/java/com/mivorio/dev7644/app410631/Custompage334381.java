/*
 * Hosts a WebView screen that loads either a bundled asset page named by an intent extra, the
 * saved WebView state, or a URL from a string resource, and keeps a toolbar refresh action
 * expanded while a page loads. PageClient decides per link whether the WebView loads it or another
 * app receives it, and records the last handled URL in lastUrl so an about:blank navigation can
 * retry it. ChromeClient answers geolocation prompts, parking the WebView callback in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult settles it. Cookie
 * syncing and the WebView's own pause and resume follow the activity lifecycle.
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

public class Custompage334381 extends MivorioActivity {
	/**
	 * Assigned in onCreate; onSaveInstanceState and onKeyDown use it without a null check, so they
	 * rely on onCreate having run first.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs, so every use checks it before expanding or collapsing
	 * the action view.
	 */
	MenuItem refreshItem;
	/**
	 * -1 marks it unresolved; onCreate fills it from ThemeResolver.resolve only while it is still
	 * -1.
	 */
	int parentClassIndex = -1;
	private int unusedIndex = -1;
	private boolean useExternalHandlers = true;
	/**
	 * Set by PageClient when a page starts and finishes; onCreateOptionsMenu reads it so a load
	 * that began before the menu existed still shows the refresh action expanded.
	 */
	private boolean pageLoading = false;
	/**
	 * Assigned only here, so onCreate never turns on WebView geolocation and ChromeClient denies
	 * every prompt at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Request code that onRequestPermissionsResult matches to tell location results from other
	 * requests.
	 */
	private static final int REQUEST_LOCATION_PERMISSIONS = 1;
	private static String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Holds the WebView's geolocation answer while a rationale dialog or system permission request
	 * is pending; onRequestPermissionsResult clears it and pendingGeoOrigin after invoking it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Static, so all instances share one checker; isParentReachable asks it whether this activity
	 * matches the "material" theme.
	 */
	private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334381_activity_title);
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.matchesTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Expanding the refresh item's action view shows loading; before the menu exists it does
	 * nothing, and onCreateOptionsMenu calls it again if pageLoading is still true.
	 */
	protected final void startRefreshing() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	// Invokes a no-argument WebView method (e.g. onPause/onResume) by name.
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Class<?> webViewClass = WebView.class;
				Method pauseMethod;

				// Looked up by name at run time; any lookup or invocation exception is swallowed,
				// so a method that is absent does nothing.
				pauseMethod = webViewClass.getMethod(methodName);
				pauseMethod.invoke(webView);

			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			}
		}
	}

	/**
	 * Routes each navigation: returning true keeps the WebView from loading the URL, false lets it
	 * load in place.
	 */
	private final class PageClient extends WebViewClient {
		/**
		 * Starts empty and is overwritten by each handled navigation; the about:blank branch
		 * reloads or re-dispatches whatever it holds.
		 */
		String lastUrl = "";

		/**
		 * lastUrl is recorded before the attempt, so a failure still leaves it set; any exception
		 * from building or starting the intent yields a toast and false.
		 */
		private boolean startIntentForUri(Uri uri, String scheme) {
			boolean result = true;
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception ex) {
				Toast t = Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
				t.show();
				result = false;
			}
			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies after every finished page so they persist past this screen.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			startRefreshing();
		}

		/**
		 * Newer platforms call this overload and older ones the String overload below; both end in
		 * handleUrlLoading.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlLoading(view, request.getUrl());

		}

		/**
		 * A fallbackMessageId of 0 suppresses the toast, so a failure then only shows in the false
		 * result.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int fallbackMessageId) {
			boolean result = true;
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception ex) {
				result = false;
				if (fallbackMessageId != 0) {
					Toast t = Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT);
					t.show();
				}
			}
			return result;
		}

		/**
		 * Checks run in a fixed order: app links, tel, sms/smsto (only when external handlers are
		 * off), mailto, geo, market, vnd.youtube, then the external handler block. Each scheme
		 * match returns true even when no app could open it, for example "mailto:a@b" with no mail
		 * client shows the toast and the page stays put.
		 */
		private boolean handleUrlLoading(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// App links are tested before any scheme, so a matching link never reaches the scheme
			// checks; failure only toasts, and the navigation is still consumed.
			if (UriUtils.isAppLink(uri)) {
				boolean self = IntentHelper.openAppLink(Custompage334381.this, uri);
				if (!self) {
					Toast t = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT);
					t.show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			if (!useExternalHandlers) {
				if ("sms".equals(scheme) || "smsto".equals(scheme)) {
					startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				}
			}

			if ("mailto".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// useExternalHandlers is only set at its declaration, so this branch always runs.
			// Every non-web URL leaves the app here, and the checks below it, like the sms block
			// above, only matter when the flag is false.
			if (useExternalHandlers) {
				Uri newUri = null;
				String newUrl = null;
				try {
					// URIs that UriUtils.isWebUri accepts return false here, so the WebView loads
					// them itself.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = urlString;
						return false;
					}
					// If toExternalUri throws, newUri stays null and the failure toast shows the
					// original URI. Otherwise it shows the converted one. A missing handler is
					// caught separately and still counts as handled.
					newUri = IntentFactory.toExternalUri(uri);
					newUrl = newUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), newUrl);
					} catch (ActivityNotFoundException ex) {
						Toast t = Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
						t.show();
					}
					lastUrl = newUrl;
					return true;
				} catch (Exception ex) {
					// the link could not be handed on; report the failure
					if (UriUtils.isWebUri(uri)) {
						Toast t = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT);
						t.show();
						lastUrl = urlString;
						return true;
					}
					if (newUri != null) {
						Toast t = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT);
						t.show();
						lastUrl = newUrl;
					} else {
						Toast t = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT);
						t.show();
						lastUrl = urlString;
					}
				}
				return true;
			}

			// This asset URL is always left for the WebView to load in place.
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}

			// Replays lastUrl instead of showing a blank page. Example: lastUrl "tel:123" has
			// scheme "tel", so handleUrlLoading runs again on it and the dialer opens; a web
			// lastUrl is simply reloaded in the WebView.
			if ("about:blank".equalsIgnoreCase(urlString)) {
				boolean isNavigationLink = false;
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					isNavigationLink = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (isNavigationLink) {
					handleUrlLoading(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			lastUrl = urlString;
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL cancels the load and is still stored as lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrlLoading(view, uri);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
		}


		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}

	private final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the page's estimate, for example an estimatedSize of 5000 bytes
			// becomes a quota of 10000.
			quotaUpdater.updateQuota(estimatedSize * 2l);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				// The third argument false means the WebView does not remember this denial for the
				// origin.
				callback.invoke(origin, false, false);
				return;
			}

			// let's make sure we have the location permissions before proceeding.
			if (!(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334381.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334381.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				// permission not granted, lets request it
				if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334381.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334381.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					String msg = getString(R.string.location_permission_request);
					final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int action) {
							// OK hands off to the system request, whose answer arrives in
							// onRequestPermissionsResult; Cancel denies immediately.
							if (action == DialogInterface.BUTTON_POSITIVE) {
								ActivityCompat.requestPermissions(Custompage334381.this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
							} else if (action == DialogInterface.BUTTON_NEGATIVE) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						}
					};
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Dismissing the dialog without a button is treated as a denial.
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Custompage334381.this);
					alert.setMessage(msg);
					alert.setPositiveButton(android.R.string.ok, listener);
					alert.setNegativeButton(android.R.string.cancel, listener);
					alert.setOnCancelListener(cancelListener);
					alert.create().show();
				} else {
					// location permission is not granted yet, request permission.
					ActivityCompat.requestPermissions(Custompage334381.this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
				}
			} else {
				// permission is already granted
				callback.invoke(origin, true, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only consumed while a geolocation callback is pending; every other request code goes to
		// the base activity.
		if (requestCode == REQUEST_LOCATION_PERMISSIONS && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean granted = false;
			// An empty result array, as when the request is interrupted, counts as denied;
			// otherwise every entry must be granted, so [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) {
				granted = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}

			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (parentClassIndex == -1) {
			parentClassIndex = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334381_activity_title);

		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Points WebView databases at the app's own databases directory under its package name.
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// From Lollipop on, mixed content is allowed in compatibility mode and third-party cookies
		// are accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads first try a VIEW intent with the server's MIME type, then
		// IntentHelper.openUrl, and only toast when both find no app.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimeType,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		Intent i = getIntent();
		String startPage = "";
		if (i != null) {
			startPage = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		if (startPage != null && !startPage.equals("")) {
			String url = "file:///android_asset/Custompage334381" + startPage;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage334381_webview_content));
		}

		// The same ad slot is loaded again from onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Captured here so PageClient can expand and collapse it as pages load.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			startRefreshing();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				// The item is consumed even when no WebView exists yet.
				if (webView != null) {
					webView.reload();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The WebView's history goes into the bundle along with the base state. onCreate restores
		// it only when no start page extra is given.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);

	}

	/**
	 * Back steps through WebView history first and leaves the screen only when there is nothing to
	 * go back to.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing while hidden; onResume reverses both in the
		// same order.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
