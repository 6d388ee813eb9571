/*
 * Shows one page in a WebView, routes the links it opens, and bridges web geolocation prompts to
 * Android runtime permissions. onCreate calls setupWebView, which configures the WebView, installs
 * PageChromeClient and PageWebViewClient, and loads a bundled asset page named by an intent extra,
 * the saved state, or a URL from a string resource. For each navigation,
 * PageWebViewClient.handleUrlOverride either lets the WebView load the URL or hands it to another
 * app, and records it in lastUrl so that a later about:blank can replay it. A geolocation prompt
 * parks its callback and origin in the pendingGeo fields until onRequestPermissionsResult answers
 * with request code 1. The isLoading and refreshItem fields link the page callbacks to the options
 * menu, so the refresh action view stays expanded while a page loads, even if the menu is created
 * later.
 */
package com.mivorio.dev7644.app410631;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334962 extends MivorioActivity
{
	/**
	 * Static, so every instance shares it; only isParentReachable uses it.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	WebView webView;

	/**
	 * A value of -1 means unresolved; setupWebView resolves it through ThemeResolver only while it
	 * is still -1.
	 */
	int appId = -1;

	private int lastRequestCode = -1;
	/**
	 * When true, handleUrlOverride keeps web URIs in the WebView and sends other unhandled schemes
	 * to IntentHelper.openUrl. When false, sms and smsto go through openExternalIntent, and the
	 * remaining URLs reach the asset and about:blank checks.
	 */
	private boolean externalLinksInApp = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can expand the
	 * refresh item for a load that began before the menu existed.
	 */
	private boolean isLoading = false;

	//geolocation stuff
	private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * While false, every page geolocation prompt is denied at once and setupWebView leaves WebView
	 * geolocation off.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds the prompt while a rationale dialog or permission request is outstanding;
	 * onRequestPermissionsResult answers it and then clears both fields.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Stays null until onCreateOptionsMenu runs, so both expanding and collapsing it check for
	 * null first.
	 */
	MenuItem refreshItem;

	// Returns true if the decoded path of the URL has no parent-directory segments
	private static boolean isAssetPagePath(String url)
	{
		// getPath returns the decoded path, so an encoded "%2E%2E" is caught as ".." too; a URL
		// with no path is rejected.
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return false;
		}
		// Splits on both forward and back slashes, so "/a/../b" and "\a\..\b" each yield a ".."
		// segment and return false.
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	// Calls a no-argument WebView method by name, ignoring failures
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null) {
			try {
				// getMethod finds only public methods; a missing method or a failed call is
				// swallowed, so the lifecycle callbacks that use this go on regardless.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	private final class PageChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// grant twice the estimated database size
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (!geolocationEnabled) {
				// The final false tells the WebView not to remember the answer, so the page is
				// asked again next time.
				callback.invoke(origin, false, false);
				return;
			}
			// Both fine and coarse location must already be granted; if either is missing, both
			// are requested together.
			if (ContextCompat.checkSelfPermission(Custompage334962.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
			    ContextCompat.checkSelfPermission(Custompage334962.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				)
			{
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				// If the system advises a rationale, the dialog's OK button leads to the same
				// request (code 1) that the else branch makes directly.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334962.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
						   ActivityCompat.shouldShowRequestPermissionRationale(Custompage334962.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)    ) 
                {
					String message = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							// OK and Cancel share this listener, so it switches on the button.
							switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage334962.this, locationPermissions, 1);
									break;
							}
						}
					};
					DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog)
						{
							// Dismissing the dialog without a button denies, the same as Cancel.
							Custompage334962.this.pendingGeoCallback.invoke(Custompage334962.this.pendingGeoOrigin, false, false);
						}
					};
					(new AlertDialog.Builder(Custompage334962.this)).setMessage(message).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).setOnCancelListener(cancellistener).create().show();
				} else
				{
					ActivityCompat.requestPermissions(Custompage334962.this, locationPermissions, 1);
				}
			} else {
				// When permission is already held, the origin is allowed but not retained, so the
				// WebView asks again on later prompts.
				callback.invoke(origin, true, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only code 1 with a parked prompt is handled here; every other result goes to the base
		// class.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allowed = false;
			// An empty result, as when the request is interrupted, counts as denied. For example,
			// [0, -1] also denies, because every entry must be granted.
			if (grantResults.length > 0) {
				allowed = true;
				for (int res : grantResults) {
					if (res !=/*PERMISSION_GRANTED*/ 0) {
						allowed = false;
						break;
					}
				}
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
		    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private final class PageWebViewClient extends WebViewClient
	{
		/**
		 * Last URL that handleUrlOverride dealt with; the about:blank branch reloads or
		 * re-dispatches it.
		 */
		String lastUrl = "";

		private PageWebViewClient()
		{
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			isLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

            // Flushes cookies after each page; this depends on CookieSyncManager.createInstance
            // having run in setupWebView.
            CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon)
		{
			isLoading = true;
			// The expanded refresh item serves as a loading indicator until onPageFinished
			// collapses it.
			showRefreshIcon();
		}

		@Override
		public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl)
		{
		}

		@Override
		public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Returns true when an activity started. Any exception, including a missing handler,
		 * returns false, and an errorMessageId of 0 suppresses the toast.
		 */
		private boolean launchIntentForUrl(String intentForm, Uri uri, int errorMessageId)
		{
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(intentForm, uri);
				startActivity(intent);
				return true;
			} catch(Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private boolean openExternalIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returning true stops the WebView from loading the URI; returning false lets it load.
		 * Checks run in a fixed order: app links, tel, sms when links go out of the app, mailto,
		 * geo, market, vnd.youtube, the in-app block, then the asset root and about:blank.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String absoluteUrl = uri.toString();
			// App links are checked before any scheme test, so they never reach the WebView
			// or an external app.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334962.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// tel is handled whatever externalLinksInApp is set to; ACTION_DIAL opens the dialer
			// without placing the call.
			if ("tel".equals(scheme)) {
				launchIntentForUrl(
					Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available
				);
				return true;
			}

			// When externalLinksInApp is true, sms and smsto skip this and reach the in-app block
			// below, where non-web URIs go to IntentHelper.openUrl.
			if (!externalLinksInApp && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				launchIntentForUrl(
					Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured
				);
				return true;
			}

			if ("geo".equals(scheme)) {
				launchIntentForUrl(
					Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location
				);
				return true;
			}

			if ("market".equals(scheme)) {
				launchIntentForUrl(
					Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link
				);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				launchIntentForUrl(
					Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url
				);
				return true;
			}

			// Every path inside this block returns, so the checks after it run only when
			// externalLinksInApp is false.
			if (externalLinksInApp) {
				Uri facebookUri = null;
				String externalUrl = null;
				try {
					// Web URIs stay in the WebView, which loads them because false is returned.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = absoluteUrl;
						return false;
					} else {
						facebookUri = IntentFactory.toExternalUri(uri);
						externalUrl = facebookUri.toString();
						try {
							IntentHelper.openUrl(view.getContext(), externalUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = externalUrl;
						return true;
					}
				} catch (Exception e) {
					// Reached when conversion or opening fails with something other than
					// ActivityNotFoundException. If the converted URI was already built, lastUrl
					// records it instead of the original.
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else {
						if (facebookUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(facebookUri)), Toast.LENGTH_SHORT).show();
							lastUrl = externalUrl;
							return true;
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						}
					}
					lastUrl = absoluteUrl;
					return true;
				}
			}

			// The exact asset webkit root loads in the WebView without updating lastUrl.
			if ("file:///android_asset/webkit/".equals(absoluteUrl))
				return false;

			// If the previous URL used one of the listed app schemes, it is dispatched again. For
			// example, tel:123 followed by about:blank reopens the dialer. Any other previous URL
			// is reloaded in the WebView instead of the blank page.
			if ("about:blank".equalsIgnoreCase(absoluteUrl)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean isDeepLink = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
					        "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
					        "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						isDeepLink = true;
					}
				}
				if (isDeepLink) {
					handleUrlOverride(view, lastUri);
					return true;
				}
				view.loadUrl(lastUrl);
				return true;
			}

			lastUrl = absoluteUrl;
			return false;
		}

		@TargetApi(24)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// Both overloads route through handleUrlOverride; this one receives an already parsed
			// Uri.
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is blocked and recorded as lastUrl.
			if (url != null && !url.equals("")) {
				return handleUrlOverride(view, Uri.parse(url));
			} else {
				lastUrl = url;
			    return true;
			}
		}
	}

	private void setupWebView(Bundle savedInstanceState) 
	{
		if (appId == -1) {
			appId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage334962_activity_title);
		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// On API 21 and above, mixed content is allowed in compatibility mode and third-party
		// cookies are accepted.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives zoom, overview mode and wide viewport; the on-screen zoom buttons stay
		// hidden, so zooming is by gesture only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// A download goes to an app registered for the URL and MIME type, falls back to
				// IntentHelper.openUrl, and otherwise shows a toast.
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

		String section = null;
		Intent intent = getIntent();
		if (intent != null) {
			section = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		if (section == null || section.equals("") || !isAssetPagePath("file:///android_asset/Custompage334962" + section)) {
			section = "";
		}

		// A valid section takes priority over saved state; without one, a recreated activity
		// restores its history, and a fresh one loads the configured URL.
		if (!section.equals("")) {
			webView.loadUrl("file:///android_asset/Custompage334962" + section);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage334962_webview_content));
			}
		}

		// Ads
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
	    return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only when the current theme matches "material".
		return themeChecker.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	protected final void showRefreshIcon()
	{
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
    protected void setContentView()
	{
		this.setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334962_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This assigns webView, so onKeyDown and onSaveInstanceState, which dereference it without
		// a null check, rely on it having run.
		setupWebView(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// If a page is already loading when the menu is built, the refresh item is expanded
		// straight away.
		refreshItem = menu.findItem(R.id.refresh);
		if (isLoading) {
			showRefreshIcon();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Repeats the same content ad request that setupWebView makes.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history first, and leaves the activity only when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Refresh reloads the current page and consumes the event; all other items go to the base
		// class.
		if (itemId == R.id.refresh) {
			if (webView != null) {
				webView.reload();
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses the WebView through reflection and stops cookie syncing; onResume reverses both.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// The saved history is restored by setupWebView only when the intent carries no valid
		// section.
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
}
