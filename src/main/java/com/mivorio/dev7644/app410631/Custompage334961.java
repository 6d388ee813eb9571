/*
 * Shows a WebView screen that loads one of three things: a bundled asset page named by an intent
 * extra, a saved WebView state, or a default URL from string resources. Links the page opens are
 * sent either to other apps or back to the WebView. onCreate configures the WebView and attaches
 * CustomWebChromeClient, CustomWebViewClient and a download listener, and the lifecycle methods
 * pause and resume the WebView and cookie syncing. CustomWebViewClient decides per URI scheme
 * whether to launch an intent or let the WebView load the URI, and it records the latest target in
 * lastUrl. The chrome client and onRequestPermissionsResult share pendingGeoCallback and
 * pendingGeoOrigin across a location permission request with request code 1. loadingPage and
 * refreshItem tie the page-load callbacks to the refresh menu item's expanded state.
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

public class Custompage334961 extends MivorioActivity {
	/**
	 * Shared by every instance and read only by isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
	/**
	 * Both location permissions are requested together under request code 1, and
	 * onRequestPermissionsResult allows geolocation only if every entry is granted.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * -1 means not yet resolved, and onCreate replaces it through ThemeResolver.
	 */
	int parentId = -1;
	WebView webView;
	MenuItem refreshItem;
	private int defaultIndex = -1;
	/**
	 * Picks one of two tails in handleUrlOverride. When true, non-web URIs are mapped to external
	 * apps. When false, sms and smsto are handled first, and about:blank replays lastUrl.
	 */
	private boolean externalSchemesEnabled = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it because the
	 * menu can be built after a load has already started.
	 */
	private boolean loadingPage = false;
	/**
	 * While false, geolocation stays off in the settings and every page prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds a page's geolocation prompt while a permission dialog or request is pending.
	 * onRequestPermissionsResult answers it and then clears both fields.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Looks up a public no-argument WebView method by name through reflection. A missing method or
	 * a failed call is swallowed, so the call then does nothing, and it also does nothing before
	 * onCreate has set webView.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
				// Ignore
			}
		}
	}

	/**
	 * Expanding the refresh item's action view serves as the loading indicator. This does nothing
	 * until onCreateOptionsMenu has stored the item.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334961_activity_title);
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
		// The parent screen is reachable only when the helper reports the "material" theme.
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
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The theme is resolved only while parentId still holds its -1 default.
		if (parentId == -1) {
			parentId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334961_activity_title);

		// The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
		// call getInstance().
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());

		// Enable Geolocation if needed
		if (geolocationEnabled) {
			// Without this setting the page's location requests are not enabled in the WebView.
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new CustomWebViewClient());

		// Webkit JS options
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookies are only set on Lollipop and later, where
		// these calls exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// All four zoom settings follow zoomEnabled, while the on-screen zoom buttons are always
		// hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download first goes to an ACTION_VIEW intent carrying the URL and MIME type. If no
		// activity takes it, IntentHelper.openUrl is tried, and if that also finds no activity a
		// toast is shown.
		webView.setDownloadListener(new DownloadListener() {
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

		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		String targetUrl = null;
		if (navigationPage != null && !"".equals(navigationPage)) {
			targetUrl = "file:///android_asset/" + "Custompage334961" + navigationPage;
			webView.loadUrl(targetUrl);
		} else if (bundle != null) {
			webView.restoreState(bundle);
		} else {
			targetUrl = getString(R.string.Custompage334961_webview_content);
			webView.loadUrl(targetUrl);
		}

		// Ad loading.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// If a page load began before the menu existed, progress is shown now, because
		// onPageStarted had no item to expand.
		refreshItem = menu.findItem(R.id.refresh);
		if (loadingPage) {
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and
		// if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.refresh) {
			if (webView != null) {
				// The press is consumed even when webView is null, so nothing else handles
				// refresh.
				webView.reload();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume reverses both steps: it resumes the WebView and restarts cookie sync.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles geolocation permission flow
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean granted = false;
			if (grantResults.length > 0) {
				granted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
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
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Pairs with restoreState in onCreate, which is used when no navigation extra is present.
		webView.saveState(bundle);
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

	private final class CustomWebChromeClient extends WebChromeClient {
		// This allows webpage databases
		@Override
		public final void onExceededDatabaseQuota(final String dbName,
												  String databaseIdentifier, long currentQuota, long estimatedSize,
												  long totalUsedQuota,
												  final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size whatever the current quota is. For example, an
			// estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		// This allows webpage geolocation
		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin,
														  final GeolocationPermissions.Callback callback) {
			// If both permissions are already granted, the origin is allowed right away without
			// retaining the decision. Otherwise the prompt is parked in the pending fields until
			// the user answers.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage334961.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Custompage334961.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// A rationale dialog appears when the system asks for one for either
					// permission. OK then requests the permissions, while Cancel or dismissing the
					// dialog denies the pending origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334961.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334961.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String providerName = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334961.this, locationPermissions, 1);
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
							public void onCancel(DialogInterface dialogInterface) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Custompage334961.this)
								.setMessage(providerName).setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
						ActivityCompat.requestPermissions(Custompage334961.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class CustomWebViewClient extends WebViewClient {
		String lastUrl = "";
		/**
		 * lastUrl is recorded before the launch so an about:blank replay can find it. The method
		 * returns true if an activity started, or false with a toast after any exception.
		 */
		private boolean openUriWithIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();

			// OpenUriWithIntent
			try {
				Intent i = IntentHelper.createIntent(uri, scheme);
				startActivity(i);
				return true;
			} catch(Exception e) {
				// Fail if no app found to process the link
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Returning true keeps the WebView from loading the URI. The checks run in order: app
		 * links, then tel, then sms and smsto (only when external schemes are off), mailto, geo,
		 * market and vnd.youtube, and last one of the two externalSchemesEnabled branches.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Handle specific Android links
			if(UriUtils.isAppLink(uri)) {
				// Whether or not an app opened the link, the URI is recorded and consumed, so the
				// WebView never loads it.
				if(!IntentHelper.openAppLink(Custompage334961.this, uri)) {
					// Fail if no app found to process the link
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
							UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();

				return true;
			}

			// Open the dialer on tel:
			if ("tel".equals(scheme)) {
				// The URI is turned into a dial URI and opened with ACTION_DIAL, which shows the
				// dialer rather than placing a call.
				startActionWithUri(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			// Open sms / smsto scheme
			if (!externalSchemesEnabled) {
				if ("sms".equals(scheme)) {
					openUriWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				} else if ("smsto".equals(scheme)) {
					openUriWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				}
			}

			// Open email on mailto:
			if ("mailto".equals(scheme)) {
				startActionWithUri(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			// Open map on geo:
			if ("geo".equals(scheme)) {
				startActionWithUri(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			// Open market on market:
			if ("market".equals(scheme)) {
				startActionWithUri(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			// Open YouTube on vnd.youtube:
			if ("vnd.youtube".equals(scheme)) {
				startActionWithUri(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs stay in the WebView. Any other URI is mapped by IntentFactory.toExternalUri
			// and opened, and a missing handler produces only a toast while the URI is still
			// consumed.
			if (externalSchemesEnabled) {
				Uri mappedUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = urlString;
						return false; // Let the WebView handle the url.
					}
					mappedUri = IntentFactory.toExternalUri(uri);
					String mappedUrlString = mappedUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), mappedUrlString);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = mappedUrlString;
					return true; // External activity started
				} catch (Exception e) {
					// Opening the url externally failed: show an error
					String toastText;
					// The toast text depends on how far the mapping got: a web URI shows its
					// formatted display string, a URI that was already mapped reports and records
					// the mapped form, and otherwise the original URI is shown.
					if (UriUtils.isWebUri(uri)) {
						toastText = getString(R.string.failed_to_open_url,
								UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
					} else if (mappedUri != null) {
						// Show the error for the mapped URI
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
								UriUtils.toDisplayString(mappedUri)), Toast.LENGTH_SHORT).show();

						lastUrl = mappedUri.toString();

						return true;
					} else {
						toastText = getString(R.string.failed_to_open_url,
								UriUtils.toDisplayString(uri));
					}
					Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
					lastUrl = urlString;

					return true;
				}
			} else {
				// The webkit asset URL falls through to the final return false. about:blank
				// replays lastUrl, and any other URL is recorded and left to the WebView.
				if("file:///android_asset/webkit/".equals(urlString)) {
					// Ignore it
				} else if("about:blank".equalsIgnoreCase(urlString)) {
					// Re-handle the last url if it used one of the special schemes,
					// otherwise load it again
					Uri currentUri = Uri.parse(lastUrl);

					boolean shouldHandleUrl = false;
					if (currentUri != null) {
						String scheme2 = currentUri.getScheme();

						// The same schemes the handlers above launch externally, plus "mivorio". A
						// matching last URL is sent back through handleUrlOverride instead of
						// being loaded in the WebView.
						shouldHandleUrl =
								"mivorio".equals(scheme2) // Mivorio URL
										||
										"tel".equals(scheme2) // Telephone
										||
										"mailto".equals(scheme2) // Email
										||
										"geo".equals(scheme2) // Geo
										||
										"market".equals(scheme2) // Android market
										||
										"vnd.youtube".equals(scheme2) // Youtube
										||
										"sms".equals(scheme2) // SMS
										||
										"smsto".equals(scheme2); // SMS
					}

					if (shouldHandleUrl) {
						handleUrlOverride(view, currentUri);

						return true;
					}

					view.loadUrl(lastUrl);

					return true;
				} else {
					lastUrl = urlString;

					return false; // Let the webview handle the link
				}
			}

			// Let the WebView handle it
			return false;
		}

		/**
		 * Records the URI, then starts an intent for the given action. If that fails, a toast
		 * appears unless the resource id is 0, and every caller returns true whatever this
		 * returns.
		 */
		private boolean startActionWithUri(String what, Uri uri, int errorMessageResId) {
			lastUrl = uri.toString();

			try {
				Intent i = new Intent(what, uri);
				startActivity(i);
				return true;
			} catch(Exception exc) {
				if(errorMessageResId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the loading state, collapses the refresh indicator and flushes cookies to
			// storage.
			loadingPage = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag is set before the indicator so that a menu created later still shows
			// progress.
			loadingPage = true;
			showRefreshProgress();
		}

		@SuppressWarnings("deprecation")
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * The newer overload passes the request's Uri directly, while the string overload below
		 * parses it first.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded in lastUrl and blocked from loading.
			if (url == null || "".equals(url)) {
				lastUrl = url;
				return true; // Block empty URLs
			}

			return handleUrlOverride(view, Uri.parse(url));
		}
	}
}
