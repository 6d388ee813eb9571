/*
 * Shows a WebView page and routes its URL loads between the view and other apps. It loads a
 * bundled asset page named by an intent extra, or else a page from a string resource, and restores
 * saved WebView state when the activity is recreated. A WebViewClient sends the listed special
 * schemes (dial, SMS, mail, map, market and video) to other apps through intents, showing a toast
 * when no app takes them, and lets ordinary web URLs load in the view. It records the last URL in
 * lastUrl so that an about:blank load can be redirected. A WebChromeClient answers geolocation
 * prompts by asking for runtime location permission; it keeps the callback in pendingGeoCallback
 * and pendingGeoOrigin until onRequestPermissionsResult settles it. Page start and finish toggle
 * pageLoading and the refresh item's action view, and the pause and resume callbacks pause or
 * resume the WebView and cookie syncing.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Custompage334378 extends MivorioActivity {
	/**
	 * Fine and coarse location are requested together, so grantResults in
	 * onRequestPermissionsResult holds one entry for each element here.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Shared by all instances and used only by isParentReachable to test the current theme against
	 * "material".
	 */
	private static MivorioActivity.ThemeChecker reachabilityHelper = new MivorioActivity.ThemeChecker();

	private final class PageViewClient extends WebViewClient {
		/**
		 * Starts empty and is updated on most routing paths. The about:blank branch replays or
		 * reloads it.
		 */
		String lastUrl = "";

		/**
		 * Returns true when this client has consumed the URL, whether by launching an app, showing
		 * a toast or redirecting, so the WebView does not load it. Returns false to let the
		 * WebView load it itself. App links are checked first, then the fixed schemes, then the
		 * external-handler branch.
		 */
		private boolean handleUrlLoading(WebView view, Uri parsedUri) {
			final String scheme = parsedUri.getScheme();
			String url = parsedUri.toString();

			if (UriUtils.isAppLink(parsedUri)) {
				boolean handled = IntentHelper.openAppLink(Custompage334378.this, parsedUri);
				if (!handled) {
					Toast.makeText(Custompage334378.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = parsedUri.toString();
				return true;
			}

			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			if ("tel".equals(scheme)) {
				launchActionOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(parsedUri), 0x1538), R.string.dialer_not_available);
				return true;
			} else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(parsedUri, 0x1538);
				launchIntentForUri(smsUri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(parsedUri, 0x152A), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(parsedUri, 0x152A), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(parsedUri, 0x1538), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchActionOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(parsedUri, 0x1507), R.string.no_app_found_to_open_url);
				return true;
			} else if (useExternalHandler) {
				Uri finalUri = null;
				String finalUrl = null;
				try {
					if (UriUtils.isWebUri(parsedUri)) {
						lastUrl = url;
						return false;
					}

					finalUri = IntentFactory.toExternalUri(parsedUri);
					finalUrl = finalUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), finalUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(Custompage334378.this.getApplicationContext(),
								R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = finalUrl;
					return true;
				} catch (Exception e) {
					if (UriUtils.isWebUri(parsedUri)) {
						Toast.makeText(Custompage334378.this.getApplicationContext(),
								Custompage334378.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(parsedUri))),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
					} else {
						if (finalUri != null) {
							Toast.makeText(Custompage334378.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(finalUri)), Toast.LENGTH_SHORT).show();
							lastUrl = finalUrl;
						} else {
							Toast.makeText(Custompage334378.this.getApplicationContext(), Custompage334378.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)),
									Toast.LENGTH_SHORT).show();
							lastUrl = url;
						}
					}
					return true;
				}
			} else {
				// This branch runs only when useExternalHandler is false. The asset base URL loads
				// in the view without changing lastUrl.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						boolean knownScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme)
								|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
								|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
						if (knownScheme) {
							handleUrlLoading(view, lastUri);
							return true;
						}
					}

					view.loadUrl(lastUrl);
					return true;
				}
				lastUrl = url;
				return false;
			}
		}

		/**
		 * lastUrl is set before the launch, so it records the URI even when no app can take it.
		 * Any exception counts as failure.
		 */
		private boolean launchIntentForUri(Uri dataUri, String scheme) {
			lastUrl = dataUri.toString();
			try {
				Intent intent = IntentHelper.createIntent(dataUri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(Custompage334378.this.getApplicationContext(),
						R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * A resource id of 0 suppresses the toast. The boolean result is ignored by the callers in
		 * this class.
		 */
		private boolean launchActionOrToast(String action, Uri dataUri, int errorMessageResId) {
			lastUrl = dataUri.toString();
			try {
				Intent intent = new Intent(action, dataUri);
				startActivity(intent);
			} catch (Exception e) {
				if (errorMessageResId != 0) {
					Toast.makeText(Custompage334378.this.getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}

		public final void onLoadResource(WebView webView, String url) {
		}

		/**
		 * Clearing the flag here lets a later onCreateOptionsMenu skip expanding the item. The
		 * sync flushes the cookies gathered during the load.
		 */
		public final void onPageFinished(WebView webView, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager.getInstance().sync();
		}

		/**
		 * The flag is set before showRefreshItem, so if the menu does not exist yet,
		 * onCreateOptionsMenu sees the flag and expands the item once it is created.
		 */
		public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			pageLoading = true;
			showRefreshItem();
		}

		public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Used by older platform levels. A null or empty URL is consumed without loading, and
		 * lastUrl takes that value.
		 */
		@SuppressWarnings("deprecated")
		public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				return handleUrlLoading(webView, Uri.parse(url));
			}
		}

		/**
		 * From API 24 the WebView calls this overload instead, and it shares the same routing.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri url = request.getUrl();
			return handleUrlLoading(view, url);
		}
	}

	private final class ChromeViewClient extends WebChromeClient {
		private ChromeViewClient() {
		}

		/**
		 * Grants twice the estimated size; for example, an estimate of 5 MB yields a 10 MB quota.
		 */
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * The third argument to invoke is false throughout, so no decision is retained for the
		 * origin and later requests prompt again.
		 */
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage334378.this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Custompage334378.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Kept so the asynchronous permission result, or the dialog buttons, can
					// answer the page later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// When the system says an explanation is due, a dialog shows first. OK
					// requests the permissions, while Cancel or dismissing the dialog denies the
					// origin at once.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334378.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334378.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String prompt = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334378.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;

									default:
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						new AlertDialog.Builder(Custompage334378.this)
								.setMessage(prompt)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create().show();
					} else {
						// No explanation is needed, so the permissions are requested directly and
						// the answer arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Custompage334378.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
					}
				}
			} else {
				// geolocationEnabled starts as false and is not reassigned here, so by default
				// every origin is denied.
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Matched in onRequestPermissionsResult to tell this request from others handled by the
	 * superclass.
	 */
	private static final int LOCATION_PERMISSION_REQUEST = 1;

	/**
	 * The value -1 marks it as unresolved, and onCreate fills it from ThemeResolver once.
	 */
	int contentId = -1;
	MenuItem refreshItem;
	WebView webView;

	private int pendingState = -1;
	private boolean useExternalHandler = true;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334378_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityHelper.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (contentId == -1) {
			contentId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334378_activity_title);

		// Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause and
		// onResume, since getInstance fails without it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeViewClient());

		// Only the WebView setting depends on the flag here. The prompt handler checks the same
		// flag again before granting.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageViewClient());
		String pageUrl = "";
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Keeps the WebView databases under the app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);
		// From API 21 the WebView blocks mixed content and third-party cookies by default, so both
		// are relaxed here.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Tries to view the download with its MIME type first. If no app matches, it falls back to
		// opening the bare URL, and if that also fails it shows a toast.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// we'll hand off any file downloads of types we can't view to a browser type activity

				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.parse(url), mimetype);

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
		String navPage = "";

		if (intent != null) {
			navPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		if (navPage != null && !navPage.equals("")) {
			pageUrl = "file:///android_asset/Custompage334378" + navPage;
			webView.loadUrl(pageUrl);
		} else {
			// Saved state is restored only when no navigation extra is present; an extra always
			// reloads its page, even on recreation.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				pageUrl = getString(R.string.Custompage334378_webview_content);
				webView.loadUrl(pageUrl);
			}
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		// The item is captured so page callbacks can expand or collapse it. If a load began before
		// the menu existed, it is expanded now.
		getMenuInflater().inflate(R.menu.webview_options_menu, paramMenu);
		refreshItem = paramMenu.findItem(R.id.refresh);
		if (pageLoading) {
			showRefreshItem();
		}
		return super.onCreateOptionsMenu(paramMenu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the ad again into the same container used in onCreate.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first and leaves the activity only when there is
		// no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.refresh) {
			if (webView != null) {
				// The null check covers a menu tap arriving before onCreate has assigned the
				// WebView.
				webView.reload();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
		// Pauses the WebView through reflection and stops cookie syncing, the reverse of onResume.
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handled here only when a geolocation callback is pending. An empty grantResults, as from
		// an interrupted request, counts as denial, and one denied entry denies both permissions.
		if (requestCode == LOCATION_PERMISSION_REQUEST && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allGranted = true;
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			} else {
				allGranted = false;
			}

			pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
			// Cleared so a later result cannot invoke a callback that has already been answered.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected void onResume() {
		super.onResume();
		// Resumes the WebView and restarts the cookie syncing stopped in onPause.
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which uses this state only when no navigation extra
		// is given.
		webView.saveState(outState);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected final void showRefreshItem() {
		if (refreshItem != null) {
			// Expanded while a page loads; onPageFinished collapses it again.
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected void setContentView() {
		// The layout must provide the webView1 and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.webview_main);
	}

	// Calls a no-argument WebView method by name, ignoring it where unavailable
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods, inherited ones included. When the method is
				// missing or fails, the exception is swallowed and the call does nothing.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Swallowed
			} catch (IllegalAccessException e) {
				// Swallowed
			} catch (InvocationTargetException e) {
				// Swallowed
			}
		}
	}
}
