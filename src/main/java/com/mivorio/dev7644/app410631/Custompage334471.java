/*
 * Hosts a single WebView screen that loads either bundled asset pages or a page named in a string
 * resource, and routes each link by its scheme. Web links load in place, while dial, SMS, mail,
 * map, store, video and other non-web links are handed to other apps through intents, with a toast
 * when no app can take them. onCreate configures the view and installs the nested page and chrome
 * clients. The page client records the last handled URL in lastUrl so it can recover when a blank
 * page loads, and it sets pageLoading, which decides whether the refresh item's action view is
 * expanded or collapsed. Geolocation prompts are answered at once, or held in geoCallback and
 * geoOrigin until the runtime permission result reaches onRequestPermissionsResult.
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
import android.support.annotation.NonNull;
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

public class Custompage334471 extends MivorioActivity {
	MenuItem refreshItem;

	WebView webView;
	/**
	 * A value of -1 means the color is not resolved yet; onCreate asks ThemeResolver only while
	 * the field still holds -1.
	 */
	int windowColor = -1;
	/**
	 * Static, so one checker is shared by every instance; only isParentReachable uses it.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
	private int defaultState = -1;
	/**
	 * Chooses between two routing modes in handleUrl. When true, non-web URLs that no earlier
	 * branch matched go to an external app, and web URLs load in place. When false, sms and smsto
	 * get their own intent, and other URLs fall through to the blank-page and default checks.
	 */
	private boolean handleExternalSchemes = true;
	/**
	 * onPageStarted sets this and onPageFinished clears it, so a menu built in the middle of a
	 * load can still show the loading indicator.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Both permissions are requested together under request code 1, and onRequestPermissionsResult
	 * matches on that code.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Holds a pending geolocation answer while a permission request or rationale dialog is open;
	 * onRequestPermissionsResult nulls it after answering.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	private final class CustomWebViewClient extends WebViewClient {
		/**
		 * The most recent URL handled or loaded, starting empty; when about:blank arrives it is
		 * used to replay or reload the previous target.
		 */
		String lastUrl = "";

		private CustomWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL returns true, so the WebView does not navigate, and is still
			// stored as lastUrl.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			} else {
				lastUrl = url;
				return true;
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
			Uri url = request.getUrl();
			return handleUrl(view, url);
		}

		/**
		 * Returns true when the URL is consumed here and false to let the WebView load it. The
		 * checks run in a fixed order, so app links win over tel, and tel wins over the later
		 * scheme branches.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlAsString = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				// A failed app link shows a toast but still consumes the URL.
				if (!IntentHelper.openAppLink(Custompage334471.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				Uri telUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				openIntent("android.intent.action.DIAL", telUri, R.string.dialer_not_available);
				return true;
			}
			if (!handleExternalSchemes) {
				// Only reached in this mode; when handleExternalSchemes is true, sms links go to
				// the generic external branch below.
				if ("sms".equals(scheme) || "smsto".equals(scheme)) {
					Uri smsUri = IntentFactory.prepareUri(uri, 5432);
					openIntentUri(smsUri, scheme);
					return true;
				}
			}
			if ("mailto".equals(scheme)) {
				Uri parseUri = IntentFactory.prepareUri(uri, 5418);
				openIntent("android.intent.action.VIEW", parseUri, R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				Uri parseUri = IntentFactory.prepareUri(uri, 5418);
				openIntent("android.intent.action.VIEW", parseUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				Uri parseUri = IntentFactory.prepareUri(uri, 5432);
				openIntent("android.intent.action.VIEW", parseUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				Uri parseUri = IntentFactory.prepareUri(uri, 5383);
				openIntent("android.intent.action.VIEW", parseUri, R.string.no_app_found_to_open_url);
				return true;
			}
			// When this is set, any URL that is not a web URL goes to a browser, and web ones
			// load in the WebView. A failure still consumes the URL and shows a toast.
			if (handleExternalSchemes) {
				Uri parseUri = null;
				String parsedUrl = null;

				try {
					// Web URLs return false here so the WebView loads them itself.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = urlAsString;
						return false;
					}

					// Any other URL is converted and given to another app; if none is found a
					// toast appears, but the URL is still consumed.
					parseUri = IntentFactory.toExternalUri(uri);
					parsedUrl = parseUri.toString();

					try {
						IntentHelper.openUrl(view.getContext(), parsedUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = parsedUrl;
					return true;
				} catch (Exception ex) {
					// parseUri is non-null only if toExternalUri returned before the exception, so
					// the toast shows the converted form when there is one and otherwise the
					// original.
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlAsString;
						return true;
					} else if (parseUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parseUri)), Toast.LENGTH_SHORT).show();
						lastUrl = parsedUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlAsString;
						return true;
					}
				}
			}
			// Only reached when handleExternalSchemes is false, because every path of that branch
			// returns.
			if ("file:///android_asset/webkit/".equals(urlAsString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlAsString)) {
				// A blank page after a link: handle the previous link again or reload it
				Uri lastUri = Uri.parse(lastUrl);
				// Set when the previous URL used a scheme this method sends to an app, so that URL
				// goes through handleUrl again instead of being loaded; for example, a lastUrl of
				// geo:0,0 is sent to a map app again.
				boolean reloadLastPage = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme)) {
						reloadLastPage = true;
					}
					if ("tel".equals(lastScheme)) {
						reloadLastPage = true;
					}
					if ("mailto".equals(lastScheme)) {
						reloadLastPage = true;
					}
					if ("geo".equals(lastScheme)) {
						reloadLastPage = true;
					}
					if ("market".equals(lastScheme)) {
						reloadLastPage = true;
					}
					if ("vnd.youtube".equals(lastScheme)) {
						reloadLastPage = true;
					}
					if ("sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						reloadLastPage = true;
					}
				}
				if (reloadLastPage) {
					handleUrl(view, lastUri);
					return true;
				} else {
					// Otherwise the previous URL is loaded in the WebView, such as an http page
					// that was visited before the blank one.
					view.loadUrl(lastUrl);
					return true;
				}
			}
			lastUrl = urlAsString;
			return false;
		}

		/**
		 * Records the URI as lastUrl before trying, so a later about:blank can replay it. If
		 * starting fails it returns false and shows resource i as a toast, and it skips the toast
		 * when i is 0.
		 */
		private boolean openIntent(String action, Uri uri, int i) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (i != 0) {
					Toast.makeText(getApplicationContext(), i, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private boolean openIntentUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				// The intent comes from IntentHelper, which receives the scheme along with the
				// URI.
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);

		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the flag and collapsing the action view ends the loading indicator that
			// onPageStarted began.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies to storage after each page load; this relies on the createInstance
			// call in onCreate.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			startLoadingIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	private final class CustomWebChromeClient extends WebChromeClient {
		private CustomWebChromeClient() {
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; for example, an estimate of 5 MB gives a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// If both location permissions are already held, the origin is allowed at once.
			// Otherwise the callback and origin are stored and the permissions are requested, with
			// a rationale dialog first when the platform says one should be shown. A false third
			// argument means the answer is not remembered.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage334471.this, Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334471.this, Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					geoCallback = callback;
					geoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334471.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334471.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						// Explain why we need the permission
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK starts the permission request, whose result arrives in
								// onRequestPermissionsResult; Cancel denies the origin straight
								// away.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334471.this, locationPermissions, 1);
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
								// Dismissing the dialog with back or an outside tap also denies
								// the origin.
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Custompage334471.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, clickListener)
							.setNegativeButton(android.R.string.cancel, clickListener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();

					} else {
						ActivityCompat.requestPermissions(Custompage334471.this, locationPermissions, 1);
					}
				}
			} else {
				// With geolocation off, every prompt is denied without asking the user.
				callback.invoke(origin, false, false);
			}
		}
	}
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isParentReachable() {
		// The parent screen counts as reachable only when the current theme matches material.
		return themeChecker.matchesTheme(this, "material");
	}


	@Override
	protected boolean isToolbarEnabled() {return  true;}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content ad again into the same layout that onCreate filled.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334471_activity_title);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (windowColor == -1) {
			windowColor = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334471_activity_title);

		// Must come before the CookieSyncManager.getInstance calls in onPageFinished, onResume and
		// onPause.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		((WebSettings) webView.getSettings()).setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// On API 21 and later, mixed HTTP and HTTPS content is loaded in compatibility mode and
		// third-party cookies are accepted.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All four zoom-related settings follow zoomEnabled, while the on-screen zoom buttons stay
		// hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Offers the downloaded URL with its MIME type to any viewer app. If none matches, it
		// falls back to opening the plain URL, and if that also fails it shows a toast.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				i.setDataAndType(uri, mimetype);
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

		String navigationParam = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationParam = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		if (navigationParam != null && !navigationParam.equals("")) {
			String navigationUrl = "file:///android_asset/Custompage334471" + navigationParam;
			webView.loadUrl(navigationUrl);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage334471_webview_content));
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Stored so that the page client and startLoadingIndicator can expand or collapse this
		// item's action view later.
		refreshItem = menu.findItem(R.id.refresh);

		// Covers a page that started loading before the menu existed, when startLoadingIndicator
		// could not yet find the item.
		if (pageLoading) {
			startLoadingIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	protected final void startLoadingIndicator() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.refresh:
				// The menu can exist before onCreate has assigned webView, so a null view makes
				// refresh do nothing.
				if (webView != null) {
					webView.reload();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WebView is resumed by name through reflection, so a lookup or call failure is
		// silently ignored.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView's history first, and only leaves the screen once there is
		// no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which uses this bundle when there is no navigation
		// extra.
		webView.saveState(outState);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	// Calls a no-argument WebView method by name, ignoring any failure
	private void invokeWebViewMethod(String methodName) {
		// Does nothing while webView is still null, for example before onCreate has set it.
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignored
			} catch (IllegalAccessException e) {
				// Ignored
			} catch (InvocationTargetException e) {
				// Ignored
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Check if there are existing requests pending
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// Stays false when grantResults is empty, which happens when the request is
			// interrupted; a single denied entry also makes it false.
			boolean allGranted = false;

			// Did permission resolve to 'allowed'?
			if (grantResults.length > 0) {
				allGranted = true;

				// Evaluate each result and see, if it was denied
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			}

			geoCallback.invoke(geoOrigin, allGranted, false);
			// Clearing both fields makes a later result with code 1 go to the superclass unless a
			// new prompt has stored them again.
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
