/*
 * Hosts a WebView page inside the app's activity framework and decides, for each navigation the
 * page makes, whether the WebView loads it or an outside app handles it. PageWebViewClient routes
 * URLs by scheme in handleUrl and records the last handled address in lastUrl, which it reuses
 * when the page asks for about:blank. PageChromeClient answers geolocation prompts by holding the
 * WebView callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * receives request code 1. onCreate wires both clients, the settings and the download handler
 * before choosing the first URL, and the lifecycle methods pause, resume and save the WebView
 * alongside cookie syncing.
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

public class Custompage334967 extends MivorioActivity {
	/**
	 * Both location permissions are requested together with request code 1, and
	 * onRequestPermissionsResult counts the request as granted only if every entry in the result
	 * was granted.
	 */
	private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
	private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
	/**
	 * -1 marks an unresolved scheme, which onCreate resolves once through ThemeResolver.
	 */
	int colorScheme = -1;
	WebView webView;
	private int pendingState = -1;
	/**
	 * When true, handleUrl sends every non-web URI that misses the specific scheme checks to an
	 * outside app, and returns before reaching the about:blank handling below that branch.
	 */
	private boolean externalAppsEnabled = true;   
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can show the
	 * loading state if the menu is built while a page is still loading.
	 */
	private boolean isLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds the WebView's request between a geolocation prompt and the permission result so it can
	 * be answered later; onRequestPermissionsResult clears both fields after answering.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	MenuItem refreshItem;

	/**
	 * Invokes a no-argument public WebView method by name through reflection, so a missing method
	 * or an exception it throws is ignored instead of crashing the lifecycle callback that called
	 * it; nothing happens while webView is null.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
				// No such method.
			} catch (IllegalAccessException e) { // Should not happen.
			} catch (InvocationTargetException e) {// Exception thrown by the
													// callee.
			}
		}
	}

	private final class PageWebViewClient extends WebViewClient {
		/**
		 * The last URL handed to the WebView or to an outside app; it starts empty and is used to
		 * recover when a navigation to about:blank arrives.
		 */
		String lastUrl = "";

		/**
		 * Builds the intent from the URI plus the given fragment and starts it, returning false
		 * with a toast if building or starting fails; lastUrl is recorded before the attempt, so
		 * it holds the URI either way.
		 */
		private boolean openWithIntent(Uri uri, String fragmentOrEmpty) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, fragmentOrEmpty);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Starts a plain intent for the action and URI; a message id of 0 suppresses the failure
		 * toast, so a caller can fail silently.
		 */
		private boolean startIntentAction(String action, Uri uri,
				int actionNotFoundMessageResId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				if (actionNotFoundMessageResId != 0)
					Toast.makeText(getApplicationContext(),
							actionNotFoundMessageResId, Toast.LENGTH_SHORT)
							.show();
				return false;
			}
		}

		/**
		 * Returns true when the URL was handled here and the WebView must not load it, false to
		 * let the WebView load it. Checks run in order and the first match wins, so an app link is
		 * handled before any scheme test, and tel links are dialed whatever externalAppsEnabled
		 * says.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				boolean success = IntentHelper.openAppLink(Custompage334967.this, uri);
				if (!success)
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				startIntentAction(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			} else if (!externalAppsEnabled
					&& ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// SMS links go through openWithIntent, with the scheme as the fragment, only while
				// outside apps are disabled; when they are enabled, these links fall to the
				// generic outside-app branch below.
				openWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				startIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				startIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				startIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				startIntentAction(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			} else if (externalAppsEnabled) {
				Uri appUri = null;
				try {
					// URIs that UriUtils.isWebUri accepts are left to the WebView, and returning
					// false lets it load them in place.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					
					// Other URIs are converted and opened outside. A missing handler only shows a
					// toast and still counts as handled, and lastUrl takes the converted form.
					appUri = IntentFactory.toExternalUri(uri);
					String redirectedUrl =  appUri.toString();
					
					try {
						IntentHelper.openUrl(view.getContext(), redirectedUrl);
					} catch (android.content.ActivityNotFoundException aex) {
						Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = redirectedUrl;
					return true;
				} catch (Exception ex) {

					// Any other failure during conversion or opening still returns true. The toast
					// names the converted URI when conversion succeeded and the original URI
					// otherwise, and lastUrl follows the same choice.
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(
								getApplicationContext(),
								getString(
										R.string.failed_to_open_url,
										UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
					} else if (appUri != null) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriUtils.toDisplayString(appUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = appUri.toString();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriUtils.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
				}
				return true;
			}

			// This is reached only when externalAppsEnabled is false, since the branch above
			// always returns. The asset directory URL itself is loaded normally.
			if ("file:///android_asset/webkit/".equals(url))
				return false;

			if ("about:blank".equalsIgnoreCase(url)) {

				Uri u = Uri.parse(lastUrl);

				boolean shouldRedirect = false;
				if (u != null) {
					String scm = u.getScheme();
					if ("mivorio".equals(scm) || "tel".equals(scm)
							|| "mailto".equals(scm) || "geo".equals(scm)
							|| "market".equals(scm)
							|| "vnd.youtube".equals(scm) || "sms".equals(scm)
							|| "smsto".equals(scm)) {
						shouldRedirect = true;
					}
				}

				if (shouldRedirect) {
					handleUrl(view, u);
					return true;
				} else {
					view.loadUrl(lastUrl);
					return true;
				}
			}
			lastUrl = url;
			return false;
		}

		/**
		 * API 24 and later deliver a request object; both overloads share handleUrl, so routing is
		 * identical.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and cancelled, because returning true stops the
			// WebView from loading it.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Loading ends here: the refresh action view is collapsed, and cookies are flushed
			// through CookieSyncManager.
			isLoading = false;
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

			CookieSyncManager.getInstance().sync();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Expands the refresh item as a loading indicator; if the menu does not exist yet,
			// onCreateOptionsMenu repeats this using isLoading.
			isLoading = true;
			showRefreshLoading();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

	/**
	 * Rejects any path containing a .. segment, also checking parts split on forward or back
	 * slashes inside a segment, so a navigation page cannot climb out of the asset folder. For
	 * example, /../x yields the segments android_asset, Custompage334967, .., x and returns false,
	 * while /page.html returns true.
	 */
	private static boolean staysInPageAssets(String url) {
		for (String segment : Uri.parse(url).getPathSegments()) {
			for (String part : segment.split("[\\\\/]")) {
				if ("..".equals(part.trim()))
					return false;
			}
		}
		return true;
	}

	protected final void showRefreshLoading() {
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	private final class PageChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// With geolocation enabled, the page gets its location at once only when both runtime
			// permissions are already granted; the false third argument means the answer is not
			// retained.
			if (geolocationEnabled) {
				if ((android.support.v4.content.ContextCompat.checkSelfPermission(
						Custompage334967.this,
						"android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
						&& (android.support.v4.content.ContextCompat
								.checkSelfPermission(
										Custompage334967.this,
										"android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
					callback.invoke(origin, true, false);
				} else {
					// The callback is held before asking, because the answer arrives later in
					// onRequestPermissionsResult or in the dialog listeners.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// If the system says a rationale should be shown for either permission, a
					// dialog explains the request first; otherwise the permissions are requested
					// directly.
					if ((ActivityCompat
							.shouldShowRequestPermissionRationale(
									Custompage334967.this,
									"android.permission.ACCESS_FINE_LOCATION"))
							|| (ActivityCompat
									.shouldShowRequestPermissionRationale(
											Custompage334967.this,
											"android.permission.ACCESS_COARSE_LOCATION"))) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The positive button requests the permissions. The negative one
								// falls through to a denial. Any other value returns without
								// answering the callback.
								switch (which) {
								default:
									return;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat
											.requestPermissions(
													Custompage334967.this,
													locationPermissions, 1);
									return;

								case DialogInterface.BUTTON_NEGATIVE:
								}
								pendingGeoCallback.invoke(pendingGeoOrigin,
										false, false);
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							// Dismissing the dialog without pressing a button denies the request
							// in the same way as the negative button.
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin,
										false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Custompage334967.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, clickListener)
								.setNegativeButton(android.R.string.cancel, clickListener)
								.setOnCancelListener(cancelListener).create().show();
					} else {
						ActivityCompat.requestPermissions(
								Custompage334967.this, locationPermissions, 1);
					}
				}
			} else {
				// With geolocation disabled, every origin is refused without prompting.
				callback.invoke(origin, false, false);
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url, String data, long qi,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so an estimate of 5,000,000 bytes yields a quota of
			// 10,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2L);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		boolean granted = false;

		switch (requestCode) {
		case 1: {
			// Without a held callback there is nothing to answer, so the result goes to the
			// superclass.
			if ((pendingGeoCallback == null) || (pendingGeoOrigin == null)) {
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				return;
			}

			// The request counts as granted only if the result array is non-empty and every entry
			// is 0, the value of PackageManager.PERMISSION_GRANTED. Results of 0 and -1 give
			// false, and an empty array from an interrupted request also gives false.
			if (grantResults.length > 0) {
				granted = true;
				for (int grantResult : grantResults) {
					if (grantResult != 0) {
						granted = false;
						break;
					}
				}
			} else {
				granted = false;
			}

			// Answers the page once and clears the held state, so a later result cannot reuse it.
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// The refresh item also serves as the loading indicator, and keeping a reference lets the
		// page callbacks expand and collapse it.
		refreshItem = menu.findItem(R.id.refresh);
		if (isLoading)
			showRefreshLoading();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334967_activity_title);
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
		// Parent navigation is offered only when the current theme matches material.
		return themeHelper.matchesTheme(Custompage334967.this, "material");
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

		// The scheme is resolved only while it is still unset, so a value already stored keeps
		// priority.
		if (this.colorScheme == -1) {
			this.colorScheme = ThemeResolver.resolve(this);
		}
		
		this.setToolbarTitle(R.string.Custompage334967_activity_title);

		// The cookie sync manager must exist before onPageFinished, onPause and onResume call
		// getInstance on it.
		CookieSyncManager.createInstance(this);

		this.webView = ((WebView) this.findViewById(R.id.webView1));
		this.webView.setWebChromeClient(new PageChromeClient());

		// Geolocation is switched on in the settings only when the flag is set, and the chrome
		// client checks the same flag before prompting.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new PageWebViewClient());

		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);

		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		this.webView.getSettings().setDatabasePath(
				"/data/data/" + this.getPackageName() + "/databases/");

		this.webView.getSettings().setDomStorageEnabled(true);
		
		// On API 21 and later, mixed content is allowed in compatibility mode and third-party
		// cookies are accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
			

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			this.webView.getSettings().setPluginState(
					WebSettings.PluginState.ON);
		}

		// The single zoomEnabled flag drives pinch zoom, overview fitting and the wide viewport
		// together, while the on-screen zoom buttons stay hidden.
		this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(zoomEnabled);

		this.webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are offered to an app that views the URL with its MIME type. If none
				// exists, the URL is opened through IntentHelper, and a toast appears only if that
				// also fails.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					Custompage334967.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {

					try {
						IntentHelper
								.openUrl(Custompage334967.this.webView.getContext(),
										url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		// A NAVIGATION_PAGE extra is appended to the asset folder path and takes precedence over
		// saved state and the default content, but only if staysInPageAssets accepts the result.
		String navigationPage = "";
		Intent data = this.getIntent();
		if (data != null)
			navigationPage = data
					.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");

		String navigationUrl = null;
		if ((navigationPage != null) && (!navigationPage.equals(""))) {
			String url = "file:///android_asset/Custompage334967"
					+ navigationPage;
			if (staysInPageAssets(url))
				navigationUrl = url;
		}

		if (navigationUrl != null) {

			webView.loadUrl(navigationUrl);

		} else {
			// Without a navigation page, a saved bundle restores the history stored by
			// onSaveInstanceState, and a fresh start loads the URL from the string resource.
			if (savedInstanceState != null) {
				this.webView.restoreState(savedInstanceState);
			} else {
				this.webView.loadUrl(getString(R.string.Custompage334967_webview_content));
			}
		}

		AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// When the superclass reports a delayed load, reloads the content ad into the same layout
		// that onCreate used.
		AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout),
				AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and the activity handles it only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.refresh:
			// The refresh selection is consumed even when webView is null.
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

		// Pauses the WebView and stops cookie syncing while the activity is not in front; onResume
		// reverses both.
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history in the same bundle that onCreate hands to restoreState.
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
		setContentView(R.layout.webview_main);
	}
}
