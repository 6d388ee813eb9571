/*
 * Hosts a WebView that loads a page chosen by an intent extra, by saved state or by a string
 * resource, and routes each link the page follows. PageWebViewClient keeps links with no special
 * scheme in the WebView, hands tel, mailto, geo, market, vnd.youtube, sms and app links to other
 * apps, and remembers the last routed URL so an about:blank load can replay it. PageChromeClient
 * answers geolocation prompts, parking the WebView callback in fields until
 * onRequestPermissionsResult resolves it with request code 1. The loading flag links page start
 * and finish to the refresh menu item's spinner.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334706 extends MivorioActivity {
	/**
	 * Used only as one of the schemes that the about:blank branch replays by routing the last URL
	 * again.
	 */
	private static final String NAVIGATE_WITHIN_APP = "mivorio";
	/**
	 * Compared for exact string equality with the URL when external links are disabled; a match is
	 * loaded inside the WebView.
	 */
	private static final String iframeHomePage = "file:///android_asset/webkit/";
	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * -1 means not yet resolved; onCreate asks ThemeResolver only while it still holds -1.
	 */
	int adConfigId = -1;
	private int pendingLoadState = -1;
	/**
	 * Set together with pendingGeoOrigin when the system permission request or rationale dialog is
	 * needed, and cleared only after a permission result with request code 1 arrives.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult checks for.
	 */
	private static final String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Custompage334706_activity_title);
    }

    @Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

    /**
     * refreshMenuItem stays null until the options menu is created, so a page that starts earlier
     * shows no spinner until onCreateOptionsMenu repeats this call.
     */
    protected final void startRefreshIndicator() {
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
	}

	private final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL routed by this client; the about:blank branch replays it or reloads it, so
		 * every handler records its URL before it returns.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshMenuItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
			// Flushes cookies from the page just finished to persistent storage; needs the
			// instance created in onCreate.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favIcon) {
			loading = true;
			startRefreshIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24 and later reach this overload, which passes the request's Uri to the same
			// routing as the string overload.
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is stored as lastUrl and true is returned, so the WebView loads
			// nothing for it.
			if (url == null || url.equals(""))
				lastUrl = url;
			else {
				return handleUrlOverride(view, Uri.parse(url));
			}
			return true;
		}
		
		/**
		 * Returns true when the link is handled here and the WebView must not load it, false when
		 * the WebView should load it; the order of the checks sets which handler wins when several
		 * could match.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			// App links are checked before any scheme, so they take precedence over the tel,
			// mailto and other handlers below.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334706.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT)
							.show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				launchIntentWithToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432),
						R.string.dialer_not_available);
				return true;
			}
			// sms and smsto are handled here only when external links are disabled. When they are
			// enabled, these schemes go through the convert-and-launch path below.
			if (externalLinksEnabled == false && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// The result of startIntentForUri is ignored; true is returned even when no app
				// accepted the intent.
				startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			// Like tel and the branches after it, this returns true even when the launch fails, so
			// the WebView never tries to load these schemes itself and the user sees the toast
			// instead.
			if ("mailto".equals(scheme)) {
				launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				launchIntentWithToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			// With external links enabled, http(s) stays in the WebView. Any other scheme is
			// converted and handed to IntentHelper.openUrl.
			if (externalLinksEnabled) {
				// Declared outside the try so the code after the catch can tell whether conversion
				// succeeded before the failure.
				String normalizedUrl = null;
				Uri normalizedUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}
					// Any exception from conversion or from opening, other than the
					// ActivityNotFoundException caught just below, skips to the fallback toasts.
					normalizedUri = IntentFactory.toExternalUri(uri);
					normalizedUrl = normalizedUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), normalizedUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = normalizedUrl;
					return true;
				} catch (Exception ex) {
					// ignore and fall through
				}
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT)
							.show();
				} else if (normalizedUri != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(normalizedUri)), Toast.LENGTH_SHORT).show();
					lastUrl = normalizedUrl;
					return true;
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				// After a failure the raw URL is remembered and the final return true keeps the
				// WebView from loading it.
				lastUrl = url;
			} else if (iframeHomePage.equals(url)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				Uri previousUri = Uri.parse(lastUrl);
				boolean launchPrev = false;
				String previousScheme = null;
				if (previousUri != null) {
					previousScheme = previousUri.getScheme();
					launchPrev = NAVIGATE_WITHIN_APP.equals(previousScheme) || "tel".equals(previousScheme) || "mailto".equals(previousScheme)
							|| "geo".equals(previousScheme) || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme)
							|| "sms".equals(previousScheme) || "smsto".equals(previousScheme);
				}
				if (launchPrev) {
					// The nested result is ignored and true is returned; the about scheme is not
					// in the list, so this call does not enter the about:blank branch again.
					handleUrlOverride(view, previousUri);
				} else {
					view.loadUrl(lastUrl);
				}
			} else {
				// With external links disabled, any other URL loads in the WebView and becomes the
				// URL to replay.
				lastUrl = url;
				return false;
			}
			return true;
		}

		/**
		 * lastUrl is set before the launch, so an about:blank replay can retry it even after a
		 * failure.
		 */
		private boolean startIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				Custompage334706.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Catches any Exception, not only ActivityNotFoundException; a failMessage of 0 suppresses
		 * the toast.
		 */
		private boolean launchIntentWithToast(String action, Uri uri, int failMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				Custompage334706.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				if (failMessage != 0)
					Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	private final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
				android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
			// allow the database to grow to twice its estimated size
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				// Denies without retaining the decision, so the page is asked again on its next
				// request.
				callback.invoke(origin, false, false);
				return;
			}
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334706.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334706.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Already granted: allows this origin, again without retaining, so the check runs
				// on each prompt.
				callback.invoke(origin, true, false);
				return;
			}
			// Parked so the dialog listeners and onRequestPermissionsResult can answer the same
			// origin later.
			pendingGeoCallback = callback;
			pendingGeoOrigin = origin;
			boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Custompage334706.this, Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334706.this, Manifest.permission.ACCESS_COARSE_LOCATION);
			// With no rationale to show, such as on the first request, the system dialog is opened
			// directly.
			if (!showRationale) {
				ActivityCompat.requestPermissions(Custompage334706.this, locationPermissions, 1);
				return;
			}
			String permissionRationale = getString(R.string.location_permission_request);
			DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Positive defers the answer to onRequestPermissionsResult; negative
						// denies at once.
						ActivityCompat.requestPermissions(Custompage334706.this, locationPermissions, 1);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						break;
					}
				}
			};
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Dismissing the dialog by back or outside touch denies, so the page is not
					// left waiting.
					pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
				}
			};
			new android.support.v7.app.AlertDialog.Builder(Custompage334706.this).setMessage(permissionRationale).setPositiveButton(android.R.string.ok, buttonListener)
					.setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (adConfigId == -1) {
			adConfigId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage334706_activity_title);
		// Creates the instance that onPageFinished, onPause and onResume later fetch with
		// getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// geolocationEnabled is false by default, so WebView geolocation stays off and prompts are
		// denied.
		if (this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name so each app stores its web databases in its own data
		// directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Lollipop and later: mixed content runs in compatibility mode and third-party cookies are
		// accepted for this WebView.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled drives five settings; display controls stay off, so pinch zoom works without
		// on-screen buttons.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The download is first offered to a viewer for its MIME type. If no viewer is
				// found, the URL goes to IntentHelper.openUrl.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					Custompage334706.this.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Context context2 = webView.getContext();
					try {
						IntentHelper.openUrl(context2, url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		String target = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			// getStringExtra may replace the empty default with null, which the next check covers.
			target = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		if (target != null && !target.equals("")) {
			String url = "file:///android_asset/Custompage334706" + target;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage334706_webview_content));
		}
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Loads the content-placement ad into the layout below the WebView; onDelayedAdLoad
		// repeats this.
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);
		// The page may have started before the menu existed, so the spinner is expanded here to
		// match.
		if (loading) {
			startRefreshIndicator();

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	private boolean loading = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and leaves the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls WebView.onPause by name through reflection; a missing method or a failed call is
		// silently ignored.
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a parked callback is handled here; any other result goes to the
		// superclass.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allGranted = false;
			// An empty grantResults array, as after a cancelled request, counts as denied.
			if (grantResults.length > 0) {
				allGranted = true;
				for (int g : grantResults) {
					if (g != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
			// Cleared after answering so a later result cannot invoke the same callback twice.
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which uses this history only when no page extra is
		// given.
		webView.saveState(outState);
	}
	
	private void invokeWebViewMethod(String name) {
		if (webView == null)
			return;
		try {
			// getMethod finds only public methods with no parameters, which matches the onPause
			// and onResume calls.
			Method method = WebView.class.getMethod(name);
			method.invoke(webView);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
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
	public String[] getParentClassNamesArray() {
		// Parent class names come from a string array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Fixed defaults: external links on, geolocation off, zoom on; nothing in this class changes
	 * them.
	 */
	private boolean externalLinksEnabled = true;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * One static ThemeChecker is shared by every instance of this activity.
	 */
	private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
	
	@Override
	protected boolean isParentReachable() {
		// Parent navigation depends on parentChecker matching this activity against "material".
		return parentChecker.matchesTheme(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
}
