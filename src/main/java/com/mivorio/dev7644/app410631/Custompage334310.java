/*
 * Shows a web page in a WebView inside a toolbar activity, with a bundled asset page, restored
 * state or a default URL from resources as the starting page. onCreate sets up the WebView
 * settings, the download handling and two client classes. The WebViewClient sends each navigation
 * to a dialer, mail, map, market or video app by its scheme, hands other non-web links to the
 * browser, or keeps web pages in the WebView. The chrome client answers geolocation prompts by
 * asking for runtime permissions, keeping the WebView's callback in two fields until
 * onRequestPermissionsResult answers it. Page start and finish callbacks set the loading flag and
 * expand or collapse the refresh menu item.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage334310 extends MivorioActivity
{
	private boolean externalAppsEnabled = true;  // Tells us whether to allow external apps such as the dialer or a mail client
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so a
	 * load that began before the menu existed still shows on the refresh item.
	 */
	private boolean loading = false;

	/**
	 * As initialised here, geolocation stays off in the WebView settings and the chrome client
	 * denies every location prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and the wide viewport together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds the WebView's geolocation request while a permission dialog is open;
	 * onRequestPermissionsResult invokes it and then clears both fields.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Both location permissions are requested together under request code 1, which is the only
	 * case onRequestPermissionsResult handles.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	// This helper object is used to check if parent classes are reachable
	private static ThemeChecker parentChecker = new ThemeChecker();

	/**
	 * Looks up a public no-argument WebView method by name and calls it by reflection; if the
	 * method is missing or the call fails, nothing happens. onPause and onResume use this for the
	 * WebView's own pause and resume.
	 */
	private void callWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				Method editorMethod = WebView.class.getMethod(methodName);
				editorMethod.invoke(webView);
			}
			catch (NoSuchMethodException e) { }
			catch (IllegalAccessException e) { }
			catch (InvocationTargetException e) { }
		}
	}

	/**
	 * Expanding the refresh item's action view marks a load in progress; before the menu is
	 * inflated refreshItem is null and this does nothing.
	 */
	protected final void updateRefreshItem()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334310_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static checker, testing this activity against the "material"
		// theme.
		return parentChecker.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	// Theme id for this activity, resolved once in onCreate
	int cachedThemeId = -1;

	@Override
	public void onBackPressed()
	{
			super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (cachedThemeId == -1)
		{
			cachedThemeId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334310_activity_title);

		// This is needed before the WebView instance is created
		CookieSyncManager.createInstance(this);

		// The WebView is expected in the webview_main layout that setContentView() installs.
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name; for this package it is
		// /data/data/com.mivorio.dev7644.app410631/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookies are set only on API 21 and above, where these
		// calls exist.
		if (Build.VERSION.SDK_INT >= 21)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons are always hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download first tries an ACTION_VIEW intent with the URL and its MIME type. If no app
		// takes it, the URL goes to the browser through IntentHelper. If that also finds no app, a
		// toast is shown.
		webView.setDownloadListener( new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					// Try to download using a native app
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					// Download using the browser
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

		// getStringExtra returns null when the extra is absent, so the check below covers both
		// null and empty.
		String url = "";
		Intent intent = getIntent();
		if (intent != null) url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");

		// Without a navigation page, saved state wins over the default content, so a recreated
		// activity keeps its history instead of reloading the start page.
		if (url == null || url.equals(""))
	    {
			if(savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
	    	}
	    	else
	    	{
	    		webView.loadUrl(getString(R.string.Custompage334310_webview_content));
	    	}
	    }
	    else
	    {
	    	String urlString = "file:///android_asset/Custompage334310" + url;
	    	// Any path that contains a ".." part falls back to the default content instead of the
	    	// asset.
	    	if (isInsideAssetFolder(urlString))
	    	{
	    		webView.loadUrl(urlString);
	    	}
	    	else
	    	{
	    		webView.loadUrl(getString(R.string.Custompage334310_webview_content));
	    	}
	    }

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	/**
	 * Rejects a URL when any decoded path segment, or any backslash-separated piece of one, trims
	 * to "..". For example, "x\..\y" is rejected as well as a plain ".." segment. Every other path
	 * passes.
	 */
	private static boolean isInsideAssetFolder(String urlString)
	{
		for (String segment : Uri.parse(urlString).getPathSegments())
		{
			for (String part : segment.split("\\\\"))
			{
				if ("..".equals(part.trim())) return false;
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The item is kept for the page callbacks. If a page is already loading, it is expanded
		// straight away.
		refreshItem = menu.findItem(R.id.refresh);

		if (loading) updateRefreshItem();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		// The back key first steps back through the WebView history and only falls through to
		// normal back handling when there is no history left.
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refresh:
			if (webView != null) webView.reload();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The WebView is paused and cookie syncing stopped after super; onResume does the reverse
		// in the same order.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	// Handle the callback onRequestPermissionResult.
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
		@NonNull int[] grantResults)
	{
		// Only request code 1, the location request, is handled here, and only while a geolocation
		// callback is pending; everything else goes to super.
		switch (requestCode)
		{
		// This is the main call point from the user pressing a button on the dialog that we
		// are popping up.
		case 1:
			if (pendingGeoCallback != null && pendingGeoOrigin != null)
			{
				boolean permissionGranted = false;
				// Permission counts as granted only when the results are non-empty and every entry
				// is granted. For example, [GRANTED, DENIED] gives false, and an empty array, as
				// from an interrupted request, also gives false.
				if (grantResults.length > 0)
				{
					permissionGranted = true;
					for (int grantResult : grantResults)
					{
						if (grantResult != PackageManager.PERMISSION_GRANTED)
						{
							permissionGranted = false;
							break;
						}
					}
				}

				// The third argument false tells the WebView not to remember the decision, so the
				// origin is asked again next time.
				pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
				pendingGeoCallback = null;
				pendingGeoOrigin = null;

				return;
			}
			break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// The WebView state is saved as well. onCreate restores it only when no navigation page was
    	// passed.
    	webView.saveState(outState);
    }

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	private final class CustomWebChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the size the page estimates it needs; an estimate of 5 MB raises the
			// quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// The prompt is answered with true at once only when both fine and coarse location are
			// already granted; otherwise the callback is kept and permission is requested.
			if (geolocationEnabled)
			{
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334310.this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED)
				{
					if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334310.this, Manifest.permission.ACCESS_COARSE_LOCATION)
							== PackageManager.PERMISSION_GRANTED)
					{
						callback.invoke(origin, true, false);
						return;
					}
				}

				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;

				// should we show a rationale?
				if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334310.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage334310.this, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					String dialogMsg = Custompage334310.this.getString(R.string.location_permission_request);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage334310.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);

									break;
							}
						}
					};
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};

					new AlertDialog.Builder(Custompage334310.this)
						.setMessage(dialogMsg)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.setOnCancelListener(cancelListener)
						.create().show();
				}
				else
				{
					// the first time we can just show the system dialog
					ActivityCompat.requestPermissions(Custompage334310.this, locationPermissions, 1);
				}
			}
			else
			{
				// With geolocation disabled, every origin is denied and the decision is not
				// retained.
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class CustomWebViewClient extends WebViewClient
	{
		/**
		 * Records the last URI this client handled; when external apps are disabled, an
		 * about:blank navigation replays it.
		 */
		String lastUrl = "";

		/**
		 * lastUrl is updated before the attempt, so a failed launch still counts as the last URL.
		 * Any exception shows a toast and returns false.
		 */
		private boolean startUriIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/** Performs URI mapping and launch relevant apps for the given intent
		 * @param view WebView
		 * @param uri Uri
		 * @return true if the uri was handled, otherwise false
		 */
		private boolean handleUrlLoad(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String originalUri = uri.toString();

			// App links are checked before any scheme. The load is consumed even when opening
			// fails, and only a toast reports the failure.
			if (UriUtils.isAppLink(uri)){
				if (!IntentHelper.openAppLink(Custompage334310.this, uri)){
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;

			}else if ("tel".equals(scheme)){
				// ACTION_DIAL only opens the dialer with the number filled in. tel links take this
				// path whether or not external apps are enabled.
				startActionIntent(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;

			} else if (!externalAppsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))){
				startUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;

			} else if ("mailto".equals(scheme)){
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;

			} else if ("geo".equals(scheme)){
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,5418),
						R.string.no_app_found_to_open_map_location);
				return true;

			} else if ("market".equals(scheme)){
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,5432),
						R.string.no_app_found_to_open_market_link);
				return true;

			} else if ("vnd.youtube".equals(scheme)){
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,5383),
						R.string.no_app_found_to_open_url);
				return true;
			} else {
				// Web URIs stay in the WebView. Anything else is converted and handed to the
				// browser. Any exception thrown by converting or opening drops into the toast
				// branch below.
				if (externalAppsEnabled){
					// Declared outside the try so the fallback below can tell whether conversion
					// succeeded before the failure.
					Uri fixed = null;
					try {
						// Returning false lets the WebView load web URIs itself.
						if (UriUtils.isWebUri(uri)){
							lastUrl = originalUri;
							return false;
						} else {
							fixed = IntentFactory.toExternalUri(uri);
						}
						try {
							IntentHelper.openUrl(view.getContext(), fixed.toString());
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
									Toast.LENGTH_SHORT).show();
						}
						lastUrl = fixed.toString();
						return true;
					} catch (Exception ignored) {
					}

					if (UriUtils.isWebUri(uri)){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
								UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else {
						// Non-null only if the failure came after conversion, so the toast
						// shows the converted form.
						if (fixed != null)  {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
									UriUtils.toDisplayString(fixed)), Toast.LENGTH_SHORT).show();
							lastUrl = fixed.toString();
							return true;
						}
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
								UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					// Every failure path consumes the load, so the WebView never tries the URI
					// itself.
					lastUrl = originalUri;
					return true;
				} else {
					// The asset webkit page is loaded by the WebView without interception.
					if ("file:///android_asset/webkit/".equals(originalUri)){
						return false;
					}
					// about:blank replays the last URL. If its scheme is one of the listed ones,
					// it is dispatched again through handleUrlLoad, so a last URL of "mailto:..."
					// reopens the mail app. Otherwise it is reloaded in the WebView.
					if ("about:blank".equalsIgnoreCase(originalUri)){
						boolean process = false;
						Uri lastUri = Uri.parse(lastUrl);
						if (lastUri != null) {
							String lastScheme = lastUri.getScheme();
							process = "mivorio".equals(lastScheme) || "tel".equals(lastScheme)
									|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
									|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
									|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
						}
						if (process){
							handleUrlLoad(view, lastUri);
							return true;
						} else {
							view.loadUrl(lastUrl);
							return true;
						}
					} else {
						// Any other URL stays in the WebView and becomes the new last URL.
						lastUrl = originalUri;
						return false;
					}
				}
			}
		}

		/**
		 * Works like startUriIntent but builds a plain intent from the given action; passing 0 as
		 * promptError suppresses the toast on failure.
		 */
		private boolean startActionIntent(String action, Uri uri, int promptError)
		{
			lastUrl = uri.toString();
			try
			{
				Intent i = new Intent(action, uri);
				startActivity(i);
			}
			catch (Exception e)
			{
				if (promptError != 0)
				{
					Toast.makeText(getApplicationContext(), promptError, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}

		@Override
		public void onLoadResource (WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Clears the loading state, collapses the refresh indicator and flushes cookies to
			// storage once the page is done.
			loading = false;
			if (refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Marks loading so that onCreateOptionsMenu can restore the indicator if the menu is
			// built later.
			loading = true;
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * On API 24 and above the request already carries a Uri; the older overload below parses a
		 * string instead.
		 */
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, @NonNull WebResourceRequest request)
		{
			return handleUrlLoad(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String urlString)
		{
			// A null or empty URL is consumed without loading anything, and lastUrl takes that
			// value.
			if (urlString != null && !urlString.equals(""))
			{
				Uri uri = Uri.parse(urlString);
				return handleUrlLoad(view, uri);
			}

			lastUrl = urlString;
			return true;
		}
	}
}
