/*
 * Shows one web page in a WebView inside a toolbar activity. It loads an asset path passed in the
 * launching intent, or the saved WebView state, or a page named by a string resource. A nested
 * WebViewClient decides for each navigation whether the WebView loads it or an intent opens it in
 * another app. That client keeps the last handled URL so an about:blank navigation can send the
 * view back there. A nested WebChromeClient answers geolocation prompts, parking the WebView
 * callback in fields until onRequestPermissionsResult settles it. Page start and finish drive a
 * loading flag and the refresh item's expanded state, and the lifecycle hooks pause and resume the
 * WebView and cookie syncing.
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

public class Custompage334651
		extends MivorioActivity {

	/**
	 * Holds -1 until onCreate resolves the theme through ThemeResolver, which happens once per
	 * instance.
	 */
	int cachedTheme = -1;

	WebView webView;

	/* ActionBar item */
	MenuItem refreshItem;
	private int lastState = -1;

	/* Location permissions requested at runtime */
	private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * When true, web URIs stay in the WebView and other URIs are handed to other apps. When false,
	 * sms and smsto go through IntentHelper, other URIs load in the view, and about:blank sends
	 * the view back to lastUrl.
	 */
	private boolean externalHandling = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu created mid-load can still
	 * start the refresh animation.
	 */
	private boolean pageLoading = false;
	/**
	 * While false, onGeolocationPermissionsShowPrompt denies every origin and onCreate leaves
	 * WebView geolocation off.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Feeds the four zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Together with geoOrigin, holds a pending geolocation request between the prompt and the
	 * permission result; both are cleared once it is answered.
	 */
	private GeolocationPermissions.Callback geoCallback =null;
	private String geoOrigin = null;

	private static ThemeChecker navigationHelper = new ThemeChecker();

	/**
	 * Looks up a public no-argument WebView method by name and invokes it on webView. Any lookup,
	 * access or invocation failure is ignored, and nothing happens while webView is still null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView == null) {
			return;
		}

		try {
			final Method method = WebView.class.getMethod(methodName);
			method.invoke(webView);
		} catch (final NoSuchMethodException unused) {
			// ignore
		} catch (final IllegalAccessException e) {
			// ignore
		} catch (final InvocationTargetException e) {
			// ignore
		}
	}

	/**
	 * Loading is shown by expanding the refresh item's action view; this does nothing until
	 * onCreateOptionsMenu has assigned refreshItem.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	private final class AppWebViewClient extends WebViewClient {

		/**
		 * Last handled URL, used to return to the last page
		 */
		String lastUrl = "";

		/**
		 * Returns true when the app handled the URI itself and false to let the WebView load it.
		 * App links are checked first, then fixed schemes in order, then the externalHandling mode
		 * decides the rest.
		 */
		private boolean handleUrlOverride(final WebView view, final Uri uri) {
			String uriScheme = uri.getScheme();
			String uriString = uri.toString();

			// A failed app link only shows a toast, but it is still recorded in lastUrl and
			// consumed.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334651.this, uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils
									.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(uriScheme)) {
				// The tel URI is converted by UriUtils.toDialUri and sent with ACTION_DIAL, which
				// opens the dialer with the number rather than placing the call.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(
						UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!externalHandling && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
				launchIntentForUri(IntentFactory.prepareUri(uri, 5432), uriScheme);
				return true;
			} else if ("mailto".equals(uriScheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,
						5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(uriScheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,
						5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(uriScheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,
						5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(uriScheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,
						5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs return false so the WebView loads them. Anything else is mapped by
			// IntentFactory.toExternalUri and opened in another app, and a missing app only shows
			// a toast while the URI is still consumed.
			if (externalHandling) {
				String url = null;
				Uri link = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = uriString;
						return false;
					}

					link = IntentFactory.toExternalUri(uri);
					url = link.toString();

					try {
						IntentHelper.openUrl(view.getContext(), url);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(
								getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}

					lastUrl = url;
					return true;
				} catch (Exception ex) {
				}

				// Reached only when mapping or opening threw. If a mapped link exists, the toast
				// shows it and its URL becomes lastUrl; otherwise the toast shows the original
				// URI. Either way navigation is consumed.
				if (UriUtils.isWebUri(uri)) { // Fail
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.formatForDisplay(
											UriUtils.toDisplayString(uri))),
							Toast.LENGTH_SHORT).show();
				} else {
					if (link != null) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriUtils.toDisplayString(link)),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriUtils.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
					}
				}

				lastUrl = uriString;
				return true;
			} else {
				// In internal mode the webkit asset root is let through to the WebView unchanged.
				if ("file:///android_asset/webkit/".equals(uriString)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(uriString)) {
					Uri uriToLoad = Uri.parse(lastUrl);
					if (uriToLoad != null) {
						String scheme = uriToLoad.getScheme();

						boolean specialScheme = "mivorio".equals(scheme) ||
								"tel".equals(scheme) ||
								"mailto".equals(scheme) ||
								"geo".equals(scheme) ||
								"market".equals(scheme) ||
								"vnd.youtube".equals(scheme) ||
								"sms".equals(scheme) ||
								"smsto".equals(scheme);

						if (specialScheme) {
							handleUrlOverride(view, uriToLoad); // Load last URL again
							return true;
						} else {
							view.loadUrl(lastUrl);
							return true;
						}
					} else {
						view.loadUrl(lastUrl);
						return true;
					}
				} else {
					// Any other URI is recorded as lastUrl and left for the WebView to load.
					lastUrl = uriString;
					return false;
				}
			}
		}

		/**
		 * Records the URI in lastUrl before trying, so a later about:blank repeats this launch.
		 * Any exception from startActivity shows the given message, unless its id is 0, and
		 * returns false; the callers ignore the result.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int failMessageResourceId) {
			lastUrl = uri.toString();

			try {
				Intent mapIntent = new Intent(action, uri);
				startActivity(mapIntent);
			} catch (Exception e) {
				if (failMessageResourceId != 0)
					Toast.makeText(getApplicationContext(), failMessageResourceId, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/**
		 * Works like launchIntentWithFallback, but IntentHelper.createIntent builds the intent
		 * from the URI and its scheme, and failure always shows the generic no-app toast.
		 */
		private boolean launchIntentForUri(Uri uri, String source) {
			lastUrl = uri.toString();

			try {
				Intent mapIntent = IntentHelper.createIntent(uri, source);
				startActivity(mapIntent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		@Override
		public final void onLoadResource(final WebView view, final String url) {
		}

		/**
		 * Clears the loading flag, collapses the refresh item to end its animation, and flushes
		 * cookies through CookieSyncManager.
		 */
		@Override
		public final void onPageFinished(final WebView view, final String url) {
			pageLoading = false;

			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager.getInstance().sync();
		}

		/**
		 * Counterpart of onPageFinished: marks loading and expands the refresh item if the menu
		 * already exists.
		 */
		@Override
		public final void onPageStarted(
				final WebView view,
				final String url,
				final Bitmap favicon) {
			pageLoading = true;

			startRefreshAnimation();
		}

		@Override
		public final void onReceivedError(
				final WebView view,
				final int errorCode,
				final String description,
				final String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Request-based overload used on newer platforms; it passes the request URL straight to
		 * handleUrlOverride.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(
				final WebView view,
				final WebResourceRequest request) {
			final Uri uri = request.getUrl();

			return handleUrlOverride(view, uri);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(
				final WebView view,
				final String url) {
			// A null or empty URL is consumed without loading, and lastUrl takes that null or
			// empty value.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			final Uri uri = Uri.parse(url);

			return handleUrlOverride(view, uri);
		}

	}

	private final class AppWebChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(
				final String url,
				final String databaseIdentifier,
				final long currentQuota,
				final long estimatedSize,
				final long totalUsedQuota,
				final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 1,000,000 bytes yields a quota of
			// 2,000,000.
			final long newQuota = estimatedSize * 2;

			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// With both fine and coarse permission already granted, the origin is allowed at once,
			// and the false third argument keeps the answer from being retained.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage334651.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334651.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// The callback and origin are kept so the dialog buttons and
					// onRequestPermissionsResult can answer later.
					geoCallback = callback;
					geoOrigin = origin;

					// When the system asks for a rationale, a dialog explains first. OK requests
					// both permissions with request code 1, while Cancel or dismissing the dialog
					// denies the origin. Otherwise permission is requested directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334651.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334651.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String permRequestStr = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334651.this,
												locationPermissions, 1);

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

						AlertDialog.Builder b = new AlertDialog.Builder(Custompage334651.this).setMessage(permRequestStr).setPositiveButton(
								android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
						AlertDialog dialog = b.create();
						dialog.show();
					} else {
						ActivityCompat.requestPermissions(Custompage334651.this, locationPermissions, 1);
					}
				}
			} else {
				// Geolocation disabled; deny without prompting
				callback.invoke(origin, false, false);
			}
		}

	};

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
		return getString(R.string.Custompage334651_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * The parent is reachable only when ThemeChecker reports that this activity matches the
	 * "material" theme.
	 */
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.matchesTheme(this, "material");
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
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (cachedTheme == -1)
			cachedTheme = ThemeResolver.resolve(this);
		setToolbarTitle(R.string.Custompage334651_activity_title);

		// Creates the CookieSyncManager that the page callbacks, onPause and onResume later fetch
		// with getInstance.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new AppWebChromeClient());
		// Geolocation reaches the WebView settings only when the flag is on; the chrome client
		// checks the same flag again at prompt time.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new AppWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are stored under this app's own data directory, built from its package
		// name.
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// On Lollipop and later, mixed content is allowed in compatibility mode and third-party
		// cookies are accepted for this view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// All zoom and viewport settings follow zoomEnabled, while the on-screen zoom buttons stay
		// hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);

		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are first offered to any app that views the URL with its MIME type. If none is
		// found, IntentHelper.openUrl opens the bare URL, and only if that also fails does a toast
		// appear.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex2) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String url = "";
		Intent startedIntent = getIntent();
		if (startedIntent != null) {
			url = startedIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		if (url != null && !url.equals("")) {
			String urlToLoad = "file:///android_asset/Custompage334651" + url;
			webView.loadUrl(urlToLoad);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			url = getString(R.string.Custompage334651_webview_content);
			webView.loadUrl(url);
		}


		// Requests the content-placement ad into the layout; onDelayedAdLoad repeats this request
		// later.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// The refresh item is stored here, and the animation starts if a page began loading before
		// the menu existed.
		refreshItem = menu.findItem(R.id.refresh);

		if (pageLoading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back first walks the WebView history and falls through to the default handling only when
	 * there is no page to go back to.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack() == true) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();

		// Refresh reloads the page and is reported as handled even when there is no WebView.
		if (itemId == R.id.refresh) {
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

		// Pauses the WebView through reflection and stops cookie syncing; onResume reverses both
		// steps.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Only request code 1 with a pending geolocation callback is handled here; anything else
		// goes to the superclass.
		if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean allowed = false;

		// Access is granted only when results are present and every one of them is granted. An
		// empty result, as from an interrupted request, denies the origin.
		if (grantResults.length > 0) {
			allowed = true;

			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allowed = false;

					break;
				}
			}
		}

		geoCallback.invoke(geoOrigin, allowed, false);

		// Clearing the pending request makes a repeated or stray result fall through to the
		// superclass.
		geoCallback = null;
		geoOrigin = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView history into the same bundle that onCreate restores when no page extra
		// is given.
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
		// This layout has to contain the webView1 and contentAdLayout views that onCreate looks
		// up.
		setContentView(R.layout.webview_main);
	}



}
