/*
 * Shows one page of web content in an embedded WebView inside the app's toolbar activity. onCreate
 * configures the WebView and loads either a bundled asset page named by an intent extra, the saved
 * WebView state, or a URL from a string resource. CustomWebViewClient routes each link either to
 * the WebView or to another app through an intent, and records the last URL it handled.
 * CustomWebChromeClient asks for runtime location permission and parks the WebView's geolocation
 * callback in two fields until onRequestPermissionsResult answers it. The refresh menu item
 * doubles as a loading indicator driven by the page start and finish callbacks.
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

import com.mivorio.dev7644.app410631.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity whose page identity, parent navigation and analytics labels come from the hook methods
 * below, while the rest of the class drives the WebView.
 */
public class Custompage334458 extends MivorioActivity {

	/**
	 * Both location permissions are requested together with request code 1, and
	 * onRequestPermissionsResult grants the page access only if every entry in the result is
	 * granted.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Shared by all instances; used only to decide whether the parent activity can be reached.
	 */
	private static ThemeChecker themeChecker = new ThemeChecker();

	/**
	 * The value -1 means "not yet resolved", and onCreate replaces it with ThemeResolver's answer
	 * only in that case.
	 */
	int pageId = -1;
	private int lastSavedIndex = -1;
	/**
	 * When true, non-web links that match none of the fixed schemes are sent to other apps, and
	 * sms links take that same path instead of their own branch.
	 */
	private boolean useExternalHandler = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
	 * indicator for a page that started loading before the menu existed.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	MenuItem refreshItem;
	WebView webView;

	/**
	 * Holds the WebView's geolocation callback between the prompt and the permission result, and
	 * is reset to null once it has been answered there.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;

	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it;
	 * lookup, access and invocation failures are all swallowed, so a missing method makes the call
	 * do nothing.
	 */
	private void callWebViewMethod(String name) {
		if (webView == null)
			return;
		try {
			Method method = WebView.class.getMethod(name);
			method.invoke(webView);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		// Pairs with startSync in onResume. The CookieSyncManager instance is created in onCreate,
		// which runs before the first onResume, so getInstance has something to return here.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isParentReachable() {
		// The parent activity counts as reachable only under a theme that ThemeChecker matches to
		// "material".
		return themeChecker.matchesTheme(this, "material");
	}
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
    }
	@Override
	protected String getActivityTypeForAnalytics() {
    	return "Custom Page";
    }
	@Override
	protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Custompage334458_activity_title);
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (pageId == -1)
			pageId = ThemeResolver.resolve(this);

		// Set the actionbar title
		setToolbarTitle(R.string.Custompage334458_activity_title);

		// Must run before any CookieSyncManager.getInstance call in onResume, onPause or
		// onPageFinished.
		CookieSyncManager.createInstance( this );

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());
		// The chrome client also checks this flag, so with it off every site's location request is
		// denied, not just left unconfigured.
		if (this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Builds the storage path from the package name, for example "/data/data/" + package +
		// "/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Allow mixed http/https content in compatibility mode
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// The plugin state is only set on API levels above ECLAIR_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// The single zoomEnabled flag drives all four zoom and viewport settings, while the
		// on-screen zoom buttons stay hidden in every case.
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);

		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);

		// Tries three steps in order: an ACTION_VIEW intent with the file's URL and MIME type,
		// then IntentHelper.openUrl with the bare URL, then a toast if neither finds an app.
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

		// getStringExtra returns null when the extra is absent, so the check below guards both
		// null and empty.
		String webAssetPage = "";

		Intent intent = this.getIntent();
		if (intent != null)
			webAssetPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");

		if (webAssetPage != null && !webAssetPage.equals("")) {
			String pageFullPath = "file:///android_asset/" + "Custompage334458" + webAssetPage;
			webView.loadUrl(pageFullPath);
		} else {
			// Restore the webview state if available
			if (savedInstanceState != null) {
				// Saved state is used only when no asset page was requested, so an asset page
				// reloads fresh even when the activity is recreated.
				webView.restoreState(savedInstanceState);
			}
			else
				webView.loadUrl(getString(R.string.Custompage334458_webview_content));
		}		
		
		//// Start the loading of the ads
		AdLoader.loadAd(this,
			(LinearLayout)this.findViewById(R.id.contentAdLayout),
			AdConfig.Placement.CONTENT
		);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, letting the page and its history survive recreation
		// such as a rotation.
		webView.saveState(outState);
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	////////////////////////////////////////////////////////////////////////////
	protected final void showLoadingIndicator() {
		// refreshItem is null until the options menu is created, so early calls do nothing and the
		// loading flag replays the indicator later.
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);

		if (loading)
			showLoadingIndicator();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();

		// Always reports the item as consumed, even when there is no WebView to reload.
		if (itemId == R.id.refresh)
		{
			if (webView != null)
				webView.reload();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first and falls through to the default handling
		// only when there is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onDelayedAdLoad() {
		// Requests the same content ad placement that onCreate requested.
		super.onDelayedAdLoad();

		//// Start the loading of the ads
		AdLoader.loadAd(this,
			(LinearLayout)this.findViewById(R.id.contentAdLayout),
			AdConfig.Placement.CONTENT
		);
	}

	////////////////////////////////////////////////////////////////////////////
	private final class CustomWebViewClient extends WebViewClient {
		/**
		 * The last URL that was opened, loaded or handed off; the about:blank branch reloads or
		 * re-dispatches it.
		 */
		String lastUrl = "";

		/**
		 * Records the URI before trying, so the about:blank retry can reach it even when the
		 * launch fails. Any exception shows the given message unless the id is 0, and callers
		 * ignore the boolean result.
		 */
		private boolean launchIntentWithFallback(String intentAction, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(intentAction, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageId != 0)
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * errorString is passed on to IntentHelper.createIntent; any failure in building or
		 * starting the intent shows the generic "no app found" toast.
		 */
		private boolean openUriWithIntent(Uri uri, String errorString) {
			// Try to open the url
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, errorString);
				startActivity(intent);
				return true;
			}
			catch (Exception ignore) {
				Toast.makeText(
					getApplicationContext(),
					R.string.no_app_found_to_open_url,
					Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the app has consumed the URL, so the WebView must not load it, and
		 * false to let the WebView load it. Mivorio links are checked first, then the fixed
		 * schemes. Tel links always open the dialer, but sms and smsto get their own branch only
		 * when the external handler is off.
		 */
		private boolean handleUrlLoading(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String uriString = uri.toString();
			//// If we're dealing with an mivorio:// url then handle it as a navigation link
			if (UriUtils.isAppLink(uri)) {
				// The link is consumed even when opening it fails; the toast is the only sign of
				// the failure.
				if (!IntentHelper.openAppLink(Custompage334458.this, uri))
					Toast.makeText(
						getApplicationContext(),
						getString(R.string.failed_to_open_url,
							UriUtils.toDisplayString(uri)),
						Toast.LENGTH_SHORT).show();

				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// tel links are consumed whether or not the external handler is on.
				launchIntentWithFallback(Intent.ACTION_DIAL,
					IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
					R.string.dialer_not_available);
				return true;
			}
			else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openUriWithIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5432),
					R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5383),
					R.string.no_app_found_to_open_url);
				return true;
			}
			// Handle the url with an external handler if enabled
			else if (useExternalHandler) {
				Uri redirectUri = null;
				String redirectUriString = null;
				try {
					// Under the external handler, web URIs still load inside the WebView, and only
					// other schemes are redirected.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = uriString;
						return false;
					}
					// Assigned before toString so that, if toExternalUri throws, redirectUri
					// stays null and the catch shows the original URI instead.
					redirectUri = IntentFactory.toExternalUri(uri);
					redirectUriString = redirectUri.toString();

					try {
						IntentHelper.openUrl(view.getContext(), redirectUriString);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(
							getApplicationContext(),
							R.string.no_app_found_to_open_url,
							Toast.LENGTH_SHORT).show();
					}

					// lastUrl holds the redirected form, so an about:blank retry replays what was
					// actually opened.
					lastUrl = redirectUriString;
					return true;
				}
				catch (Exception ignore) {
					// The toast names the redirected URI when the conversion succeeded and the
					// original URI when it failed. Only the redirect case sets lastUrl to the
					// converted form.
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
								UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
							Toast.LENGTH_SHORT).show();
					}
					else if (redirectUri != null) {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
								UriUtils.toDisplayString(redirectUri)),
							Toast.LENGTH_SHORT).show();
						lastUrl = redirectUriString;
						return true;
					}
					else {
						Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url,
								UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
					}

					lastUrl = uriString;
					return true;
				}
			}
			// Otherwise handle it as a regular link
			else {
				//// Ignore this link
				if ("file:///android_asset/webkit/".equals(uriString))
					return false;

				//// Special handling for the blank page load: retry the last url
				if ("about:blank".equalsIgnoreCase(uriString)) {
					// Try to open the last url
					Uri lastUri = Uri.parse(lastUrl);
					// Only reached with the external handler off. It re-dispatches the previous
					// URL: fixed-scheme URLs go back through handleUrlLoading, and anything else
					// is loaded directly. For example, a lastUrl of "tel:123" opens the dialer
					// again.
					boolean hasValidScheme = false;
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						hasValidScheme =
								"mivorio".equals(lastScheme) ||
										"tel".equals(lastScheme) ||
										"mailto".equals(lastScheme) ||
										"geo".equals(lastScheme) ||
										"market".equals(lastScheme) ||
										"vnd.youtube".equals(lastScheme) ||
										"sms".equals(lastScheme) ||
										"smsto".equals(lastScheme);
					}

					// The nested result is ignored, and the blank page load is consumed either
					// way.
					if (hasValidScheme) {
						handleUrlLoading(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}

					return true;
				}

				// Plain links are remembered and left for the WebView to load.
				lastUrl = uriString;
				return false;
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Used on API 24 and later, where the WebView supplies a request object; both
			// overloads share handleUrlLoading.
			return handleUrlLoading(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading, and lastUrl takes that value.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			return handleUrlLoading(view, Uri.parse(url));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			showLoadingIndicator();
		}

		@Override
		public void onPageFinished(WebView v, String url) {
			loading = false;

			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

			// Flushes cookies to storage after every finished page, not only on pause.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
														  String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	private final class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page asked for, for example an estimate of 5 MB receives a
			// 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// With both permissions already granted, the origin is allowed right away and the
				// choice is not retained (the final argument is false).
				if (ContextCompat.checkSelfPermission(Custompage334458.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Custompage334458.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				}
				else {
					// Stored so the answer can be given later, either from the dialog or from
					// onRequestPermissionsResult.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;

					// If neither permission needs a rationale, the system prompt opens at once;
					// otherwise an explanatory dialog comes first.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334458.this, Manifest.permission.ACCESS_FINE_LOCATION)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334458.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Custompage334458.this, locationPermissions, 1);
					}
					else {
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// On OK the same request-code-1 flow runs, and its outcome
										// arrives in onRequestPermissionsResult.
										ActivityCompat.requestPermissions(Custompage334458.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Cancel denies the origin. The pending fields are not
										// cleared here, but onRequestPermissionsResult is not
										// called on this path.
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog without a button counts as a denial too.
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Custompage334458.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, onClickListener)
								.setNegativeButton(android.R.string.cancel, onClickListener)
								.setOnCancelListener(onCancelListener)
								.create().show();
					}
				}
			}
			else {
				// With geolocation off, every origin is refused without prompting.
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Handles only request code 1 while a callback is pending; other results go to the
		// superclass.
		if (requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Access is granted only when the result array is non-empty and every entry is granted, so
		// an empty array counts as a denial.
		boolean granted = true;
		if (grantResults.length > 0) {
			for (int permissionResult : grantResults) {
				if (permissionResult != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}
		else {
			granted = false;
		}

		pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);

		// Clearing both fields ensures a later result with code 1 cannot answer a callback that
		// was already invoked.
		pendingLocationCallback = null;
		pendingLocationOrigin = null;
	}
}
