/*
 * Shows a web page in a toolbar activity through one WebView set up for JavaScript, DOM storage,
 * cookies and zoom. It loads a bundled asset page named by an intent extra, or else restores saved
 * state, or else loads a URL from string resources. WebPageClient sends every navigation through
 * handleUrl, which either lets the WebView load the URL or hands it to another app by intent, and
 * records lastUrl so that a later about:blank can replay it. WebChromeHandler answers geolocation
 * prompts by keeping the WebView callback and origin in fields until onRequestPermissionsResult
 * receives request code 1. Page start and finish set pageLoading and expand or collapse the
 * refresh item's action view.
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

public class Custompage334387 extends MivorioActivity {
	/**
	 * Passed to requestPermissions with request code 1; the prompt handler grants access at once
	 * only when both of these are already held.
	 */
	private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

	/**
	 * Static, so all instances share it; only isParentReachable reads it.
	 */
	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();

	// Calls a no-argument WebView method by name, ignoring it when unavailable
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				// The method is looked up by name at runtime, so a WebView without it is a silent
				// no-op; an exception thrown inside the invoked method is swallowed too.
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException e)
			{

			}
			catch (IllegalAccessException e)
			{

			}
			catch (InvocationTargetException e)
			{
			}
		}
	}

	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * depend on onCreate having run first.
	 */
	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why every use checks it first.
	 */
	MenuItem refreshMenuItem;

	/**
	 * -1 marks the style as not yet resolved; onCreate resolves it once.
	 */
	int styleId = -1;
	private int initialState = -1;
	/**
	 * While true, sms and smsto links skip their own branch in handleUrl and reach the
	 * external-links branch; the asset and about:blank branches run only when this is false.
	 */
	private boolean handleExternalLinks = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be built after loading has begun.
	 */
	private boolean pageLoading = false;
	

	/**
	 * The expanded action view acts as the loading indicator; onPageFinished collapses it again.
	 */
	protected final void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334387_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
	

	/**
	 * While false, onCreate leaves WebView geolocation off and the prompt handler denies every
	 * origin immediately.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomControlsEnabled = true;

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
		// The parent activity counts as reachable only under the theme that matches "material".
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

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (styleId == -1) {
			styleId = ThemeResolver.resolve(this);
		}

    setToolbarTitle(R.string.Custompage334387_activity_title);

		// Must run before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeHandler());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebPageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's own data directory, which is built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and third-party cookie acceptance exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
		// Pinch zoom stays available, but the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomControlsEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
		webView.getSettings().setUseWideViewPort(zoomControlsEnabled);

		// A download first tries a VIEW intent with its MIME type; if no activity matches, it
		// retries with the bare URL, and shows a toast if that fails too.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					Custompage334387.this.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String requestedPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			requestedPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		// getStringExtra returns null when the extra is absent, so null and empty both fall
		// through to restore-or-default.
		if (requestedPage != null && !requestedPage.equals("")) {
			String folder = "file:///android_asset/Custompage334387";
			String fileUrl = folder + requestedPage;
			webView.loadUrl(fileUrl);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage334387_webview_content));
			}
		}

		// onDelayedAdLoad repeats this same load into the same layout.
		LinearLayout bannerPlacer = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, bannerPlacer, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);
		// If a page started loading before the menu existed, the indicator is expanded here
		// instead.
		if (pageLoading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout bannerPlacer = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, bannerPlacer, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the WebView's history and leaves the activity only when there
		// is nothing to go back to.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

		// Pause 
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 matches the requests made in WebChromeHandler; a result is handled here only
		// while a geolocation callback and origin are pending.
		if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null)) {
			boolean allowed = true;
			// Access is allowed only if every result is granted; an empty result array, as from an
			// interrupted request, counts as denied.
			if (grantResults.length > 0) {
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			} else {
				allowed = false;
			}

			// Passing false for retain means the WebView asks again next time. Clearing the fields
			// sends any later code-1 result to super.
			geoCallback.invoke(geoOrigin, allowed, false);
			geoCallback = null;
			geoOrigin = null;

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resume 
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's history into the same bundle that onCreate passes to restoreState.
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

	private final class WebChromeHandler extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The grant is twice the size the page asked for, so an estimated 5 MB gives a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2L);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				int fineState = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334387.this, "android.permission.ACCESS_FINE_LOCATION");
				int coarseState = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334387.this, "android.permission.ACCESS_COARSE_LOCATION");
				if ((fineState == PackageManager.PERMISSION_GRANTED) && (coarseState == PackageManager.PERMISSION_GRANTED)) {
					callback.invoke(origin, true, false);
				} else {
					// The pending callback is kept so onRequestPermissionsResult or the dialog can
					// answer it later.
					geoCallback = callback;
					geoOrigin = origin;

					// An explanation dialog appears if either permission needs a rationale. OK
					// requests the permissions, while Cancel or dismissing the dialog denies this
					// origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334387.this, "android.permission.ACCESS_FINE_LOCATION") ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage334387.this, "android.permission.ACCESS_COARSE_LOCATION")) {

						String msg = getString(R.string.location_permission_request);
						android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage334387.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// Falls into default, which only breaks.
									geoCallback.invoke(geoOrigin, false, false);
								default:
									break;
								}
							}
						};

						android.content.DialogInterface.OnCancelListener cancelListener = new android.content.DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Custompage334387.this)
							.setMessage(msg)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					} else {
						ActivityCompat.requestPermissions(Custompage334387.this, locationPermissions, 1);
					}
				}

			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class WebPageClient extends WebViewClient {
		/**
		 * Holds the most recent URL that was loaded or handed off; the about:blank branch of
		 * handleUrl replays it.
		 */
		String lastUrl = "";

		/**
		 * Any exception while building or starting the intent ends in a toast and a false result.
		 */
		private boolean openIntentUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			boolean success = false;
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				Custompage334387.this.startActivity(intent);
				success = true;
			}
			catch (Exception e) {
				String msg = getString(R.string.no_app_found_to_open_url);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}

			return success;
		}

		/**
		 * Returns true when the WebView must not load the URL itself, because it was handed off or
		 * blocked, and false to let it load. Branches are tested in order: app links, tel, sms or
		 * smsto, mailto, geo, market, vnd.youtube, then the external-links catch-all.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334387.this, uri)) {
					String msg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// The tel URI becomes a dial URI and goes out with the DIAL action, which opens
				// the dialer without placing a call.
				Uri intentUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				startIntent("android.intent.action.DIAL", intentUri, R.string.dialer_not_available);
				return true;
			}
			else if ((!handleExternalLinks) && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
				openIntentUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				startIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (handleExternalLinks) {
				Uri intentUri = null;
				String target = null;

				try {
					// Web URIs stay inside the WebView; any other scheme is turned into an
					// external URI and opened in another app.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}else {
						intentUri = IntentFactory.toExternalUri(uri);
						target = intentUri.toString();
						
						try {
							IntentHelper.openUrl(view.getContext(), target);
						}
						catch (ActivityNotFoundException e) {
							String msg = getString(R.string.no_app_found_to_open_url);
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
						lastUrl = target;
						
						return true;
					}
				}
				catch (Exception e) {
					String error;
					if (UriUtils.isWebUri(uri)) {
						error = getApplicationContext().getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
					}else if (intentUri != null) {
						error = getApplicationContext().getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri));
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

						lastUrl = target;
						return true;
					}else {
						error = getApplicationContext().getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
					}

					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

					lastUrl = url;
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				// A blank page replays lastUrl. A scheme that was handed off is routed through
				// handleUrl again, and anything else is reloaded in the WebView.
				Uri last = Uri.parse(lastUrl);
				boolean hasLast = (last != null);
				
				if (hasLast) {
					String lastScheme = last.getScheme();
					hasLast = ("mivorio".equals(lastScheme)) || ("tel".equals(lastScheme)) || ("mailto".equals(lastScheme)) 
							|| ("geo".equals(lastScheme)) || ("market".equals(lastScheme)) || ("vnd.youtube".equals(lastScheme)) 
							|| ("sms".equals(lastScheme)) || ("smsto".equals(lastScheme));
				}
				
				if (hasLast) {
					handleUrl(view, last);
					return true;
				}
				else {
					view.loadUrl(lastUrl);
					return true;
				}
			}else {
				// Any remaining URL is recorded and then loaded normally.
				lastUrl = url;
				return false;
			}
		}

		/**
		 * A msgCode of 0 suppresses the toast; the result is false whenever starting the activity
		 * throws.
		 */
		private boolean startIntent(String intentAction, Uri uri, int msgCode) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(intentAction, uri);
				Custompage334387.this.startActivity(intent);
				return true;
			}
			catch (Exception e) {
				if (msgCode != 0) {
					String msg = getString(msgCode);
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				
				return false;
			}
		}
		
		@Override
		public final void onLoadResource(WebView webview, String url) {
		}

		@Override
		public final void onPageFinished(WebView webview, String url) {
			// Clears the loading flag, collapses the indicator, and pushes the page's cookies to
			// storage.
			pageLoading = false;
			if (refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
			}

			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
			// Calls startRefreshAnimation, which only has an effect once the menu exists;
			// onCreateOptionsMenu covers the opposite order.
			pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
			return super.shouldInterceptRequest(webview, url);
		}

		/**
		 * API 24 and later call this overload and older versions call the String one; both go
		 * through handleUrl.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri url = request.getUrl();
			return handleUrl(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked by returning true, and lastUrl stores it unchanged.
			if (null != url && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			} else {
				lastUrl = url;
				return true;
			}
		}
	}
}
