/*
 * Shows a page in a WebView and decides, for each link the page follows, whether the WebView loads
 * it or another app handles it. The chrome client answers the page's storage-quota and geolocation
 * prompts. Site location prompts are tied to the runtime location permission: the pending callback
 * and origin wait in fields until the permission result or dialog answers them. The view client
 * routes URLs by scheme and records the last one in lastUrl, so an about:blank navigation can
 * replay or reload it. onCreate configures the WebView and picks the start page; lifecycle
 * callbacks pause and resume the WebView and cookie syncing, and the refresh menu item doubles as
 * a loading indicator.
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
import android.view.MenuItem;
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

public class Custompage334703  extends MivorioActivity {
	/**
	 * Requested together under request code 1; onRequestPermissionsResult treats code 1 as granted
	 * only when every entry in the result is granted.
	 */
	private static final String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static final ThemeChecker reachabilityChecker = new ThemeChecker();

	/**
	 * -1 means not yet resolved; onCreate asks ThemeResolver only while it still holds -1.
	 */
	int configId = -1;
	private int savedIndex = -1;
	/**
	 * When false, sms and smsto links go through launchIntent, and the asset, about:blank and
	 * default load paths at the end of handleUrl become reachable.
	 */
	private boolean handleUrlsExternally = true;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built mid-load still shows the stop state.
	 */
	private boolean pageLoading = false;
	/**
	 * Private and assigned only here, so onCreate leaves WebView geolocation off and each site
	 * prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives five zoom and viewport settings together in onCreate.
	 */
	private boolean zoomEnabled = true;
	WebView webView;
	/**
	 * Together with geoOrigin, holds a site prompt between onGeolocationPermissionsShowPrompt and
	 * its answer from the permission result or the dialog.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	// Calls a no-argument WebView method by name, ignoring failures
	private void invokeWebView(String methodName)
	{
		if (webView != null)
		{
			try {
				// Looked up by name through reflection, so a method absent on this platform level
				// is skipped silently, and exceptions thrown inside it are swallowed too.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException ex) {
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) { }
		}
	}

	/**
	 * Answers the page's requests for more database storage and for the device location.
	 */
	private final class CustomWebChromeClient  extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each overflow grants twice the page's estimate, e.g. an estimate of 5 MB raises the
			// quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled)
			{
				// Denied with retain set to false, so the site is asked again on its next request.
				callback.invoke(origin, false, false);
				return;
			}

			// Both permissions must already be granted to allow at once; the grant is not
			// retained, so each prompt repeats this check.
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334703.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334703.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				callback.invoke(origin, true, false);
				return;
			}

			// Stored before asking because the answer arrives later, in onRequestPermissionsResult
			// or the dialog listeners, which read these fields.
			geoCallback = callback;
			geoOrigin = origin;

			// When neither permission needs a rationale, the system request goes out directly;
			// otherwise the explanatory dialog below comes first.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334703.this, Manifest.permission.ACCESS_FINE_LOCATION)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334703.this, Manifest.permission.ACCESS_COARSE_LOCATION))
			{
				ActivityCompat.requestPermissions(Custompage334703.this, locationPermissions, 1);
				return;
			}

			String text = getString(R.string.location_permission_request);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Custompage334703.this, locationPermissions, 1);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							geoCallback.invoke(geoOrigin, false, false);
							break;
					}
				}
			};

			// Dismissing the dialog without a button counts as a denial, so the page's request
			// still gets an answer.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					geoCallback.invoke(geoOrigin, false, false);
				}
			};

			new android.support.v7.app.AlertDialog.Builder(Custompage334703.this)
					.setMessage(text)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.setOnCancelListener(cancelListener)
					.create()
					.show();
		}
	}

	/**
	 * Decides per navigation whether the WebView loads the URL (false) or the app consumes it
	 * (true).
	 */
	private final class CustomWebViewClient  extends WebViewClient
	{
		/**
		 * Last URL handled or loaded; starts empty, and about:blank navigations use it to retry.
		 */
		String lastUrl = "";

		/**
		 * Checks run in a fixed order: app links, tel, sms in non-external mode, mailto, geo,
		 * market and the video scheme, then external mode, then the asset and about:blank cases.
		 * So a tel link opens the dialer even in external mode.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			if ( UriUtils.isAppLink(uri) )
			{
				// A failed app link only shows a toast; the URL is still consumed.
				if ( !IntentHelper.openAppLink(Custompage334703.this, uri) )
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

				lastUrl = uri.toString();

				return true;
			}

			if ( "tel".equals(scheme) )
			{
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				startActionIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			if (!handleUrlsExternally && ("sms".equals(scheme) || "smsto".equals(scheme)) )
			{
				launchIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}

			if ( "mailto".equals(scheme) )
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ( "geo".equals(scheme) )
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ( "market".equals(scheme) )
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ( "vnd.youtube".equals(scheme) )
			{
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// In external mode, only web URLs load in the WebView; every other URL goes to an
			// outside app and the WebView never loads it.
			if ( handleUrlsExternally )
			{
				// Declared outside the try so the fallback below can tell whether conversion to an
				// external URI succeeded before something threw.
				Uri cUri = null;
				String sUri = null;

				try
				{
					if ( UriUtils.isWebUri(uri) )
					{
						lastUrl = url;
						return false;
					}

					cUri = IntentFactory.toExternalUri(uri);
					sUri = cUri.toString();

					try
					{
						// A missing handler here only shows a toast and the URL is still consumed;
						// any other exception jumps to the fallback below.
						IntentHelper.openUrl(view.getContext(), sUri);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = sUri;

					return true;
				}
				catch (Exception ex) { }

				// Reached only when the try threw. A web URL gets a toast; a built external URI is
				// shown and recorded; otherwise the original URI is shown. Every branch consumes
				// the URL.
				if (UriUtils.isWebUri(uri))
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
				else if (cUri != null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(cUri)), Toast.LENGTH_SHORT).show();
					lastUrl = sUri;
					return true;
				}
				else
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

				lastUrl = url;

				return true;
			}

			// Loads in the WebView without updating lastUrl.
			if ( "file:///android_asset/webkit/".equals(url) )
				return false;

			// Instead of showing a blank page, replays lastUrl: a scheme the app sends to other
			// apps is routed again through handleUrl, anything else is reloaded in the WebView.
			// E.g. lastUrl "tel:123" opens the dialer again.
			if ( "about:blank".equalsIgnoreCase(url) )
			{
				Uri lastUri = Uri.parse(lastUrl);

				boolean handleLastUri = false;

				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					handleLastUri = (("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)));
				}

				if ( handleLastUri )
				{
					// The recursive call does not come back to this branch, since the URI's scheme
					// is one of the listed ones, not about.
					handleUrl(view, lastUri);
					return true;
				}

				view.loadUrl(lastUrl);

				return true;
			}

			// In non-external mode any remaining URL is recorded and loaded by the WebView.
			lastUrl = url;

			return false;
		}

		private boolean launchIntent(Uri data, String scheme)
		{
			// Recorded before launching, so even a failed launch is remembered for an about:blank
			// replay.
			lastUrl = data.toString();

			try
			{
				Intent intent = IntentHelper.createIntent(data, scheme);

				startActivity(intent);

				return true;
			}
			catch(Exception ex)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * An error of 0 suppresses the toast; handleUrl ignores the returned value and consumes
		 * the URL either way.
		 */
		private boolean startActionIntent(String action, Uri uri, int error)
		{
			lastUrl = uri.toString();

			try
			{
				startActivity( new Intent(action, uri) );
				return true;
			}
			catch (Exception ex)
			{
				if (error != 0)
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();

				return false;
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A null or empty URL is consumed without loading, and lastUrl takes that value.
			if ( url == null || url.equals("") )
			{
				lastUrl = url;
				return true;
			}

			return handleUrl(view, Uri.parse(url));
		}

		@Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			showStopButton();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;

			// Collapsing the refresh item's action view ends the loading state that showStopButton
			// started.
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

			// Flushes cookies to storage after each page.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	protected final void showStopButton()
	{
		// refreshItem is null until onCreateOptionsMenu runs, hence the check.
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334703_activity_title);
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
		// The parent screen counts as reachable only when the material theme check matches.
		return reachabilityChecker.matchesTheme(this, "material");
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

		if (configId == -1)
			configId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Custompage334703_activity_title);

		// Must exist before the getInstance calls in onPageFinished, onPause and onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());

		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		// API 21 and later: mixed content in compatibility mode and third-party cookies accepted
		// for this WebView.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// Plugins are switched on from API 8 onward.
		if (android.os.Build.VERSION.SDK_INT > 7)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A view intent with the MIME type is tried first; if no app matches, the URL is opened
		// plainly, and only if that fails too is a toast shown.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);

				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex)
				{
					try
					{
						IntentHelper.openUrl(webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String url = "";

		Intent intent = getIntent();
		if (intent != null)
			url = intent.getStringExtra( "com.mivorio.dev7644.app410631.NAVIGATION_PAGE" );

		if (url != null && !url.equals(""))
			webView.loadUrl("file:///android_asset/" + "Custompage334703" + url);
		else if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
		{
			url = getString(R.string.Custompage334703_webview_content);
			webView.loadUrl(url);
		}

		// Also called from onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);

		// Covers a page that started loading before the menu existed.
		if (pageLoading)
			showStopButton();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; only at its start does the activity handle the
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Null until the options menu is created.
	 */
	MenuItem refreshItem;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.refresh)
		{
			if (webView != null)
				webView.reload();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume, which resumes the WebView and restarts cookie syncing.
		invokeWebView("onPause");

		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case 1:
				boolean granted = false;

				// Without a pending prompt the result is passed on to the superclass.
				if (geoCallback != null && geoOrigin != null)
				{
					// An empty result array counts as denied.
					if (grantResults.length > 0)
					{
						granted = true;
						for (int i : grantResults)
						{
							if (i != PackageManager.PERMISSION_GRANTED)
							{
								granted = false;
								break;
							}
						}
					}

					geoCallback.invoke(geoOrigin, granted, false);
					// Cleared so a later result cannot answer the same prompt twice.
					geoCallback = null;
					geoOrigin = null;
				}
				else
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebView("onResume");

		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the WebView history so onCreate can restore it when no page extra is given.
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
