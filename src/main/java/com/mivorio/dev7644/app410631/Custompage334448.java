/*
 * Hosts one WebView screen that shows either a bundled asset page or a default address, and sends
 * link taps to other apps where needed. PageWebViewClient.handleUrl decides for each URL whether
 * the WebView loads it (returns false) or an intent is launched instead (returns true), and
 * records the last handled address in currentUrl. PageChromeClient answers geolocation prompts;
 * when permission must be requested, it parks the WebView callback and origin in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult settles them. Page
 * start and finish toggle pageLoading and the refresh item's action view, while the lifecycle
 * callbacks pause and resume the WebView and cookie syncing.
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

public class Custompage334448 extends MivorioActivity
{
	/**
	 * Ties the runtime location request to its case in onRequestPermissionsResult; results with
	 * any other code go to the superclass.
	 */
	private static final int REQUEST_CODE_LOCATION = 1;

	/**
	 * Fine and coarse location are requested together, and the result handler requires every
	 * returned entry to be granted.
	 */
	private static String[] locationPermissions = {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private static MivorioActivity.ThemeChecker parentHelper = new MivorioActivity.ThemeChecker();
	
	final private class PageChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuotaBytes,
				long estimatedSizeBytes, long totalUsedQuotaBytes, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the size the page estimated, whatever is already used; for example, an
			// estimate of 1,000,000 bytes yields a quota of 2,000,000.
			quotaUpdater.updateQuota(2 * estimatedSizeBytes);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// With geolocationEnabled at its initial false, the else branch answers every prompt
			// with a denial straight away.
			if (geolocationEnabled)
			{
				// The origin is allowed without asking only if both permissions are already held;
				// the final false in invoke means the grant is not retained.
				if ((ContextCompat.checkSelfPermission(Custompage334448.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(Custompage334448.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
				{
					callback.invoke(origin, true, false);
				}
				else
				{
					// Stored before asking, because the answer arrives later in
					// onRequestPermissionsResult or in the dialog listeners below, which read
					// these fields.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334448.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage334448.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String permissionRequested = getString(R.string.location_permission_request);
						// One listener serves both buttons: positive hands over to the system
						// permission request, and negative denies the origin immediately.
						DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(
										Custompage334448.this,
										locationPermissions,
										REQUEST_CODE_LOCATION);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								}
							}
						};
						// Dismissing the dialog without pressing a button also denies, so the
						// page's request is still answered.
						DialogInterface.OnCancelListener cancelClick = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Custompage334448.this)
							.setMessage(permissionRequested)
							.setPositiveButton(android.R.string.ok, okClick)
							.setNegativeButton(android.R.string.cancel, okClick)
							.setOnCancelListener(cancelClick)
							.create()
							.show();
					}
					else
					{
						// When no rationale is called for, the system request is made directly.
						ActivityCompat.requestPermissions(
								Custompage334448.this,
								locationPermissions,
								REQUEST_CODE_LOCATION);
					}
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}
	}
	
	final private class PageWebViewClient extends WebViewClient
	{
		/**
		 * Last URL this client handled; handleUrl updates it, and its about:blank branch replays
		 * or reloads it.
		 */
		String currentUrl = "";

		/**
		 * Records the URI, then tries to start an activity for it; any exception returns false and
		 * shows errorMessageId, unless that id is 0.
		 */
		private boolean launchIntent(String intentAction, Uri uri, int errorMessageId)
		{
			currentUrl = uri.toString();
			try
			{
				Intent i = new Intent(intentAction, uri);
				startActivity(i);
				return true;
			}
			catch (Exception e)
			{
				if (errorMessageId != 0)
				{
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Like launchIntent, but IntentHelper.createIntent builds the intent from the URI and
		 * scheme, and a failure always shows the no-app message.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme)
		{
			currentUrl = uri.toString();

			try
			{
				Intent i = IntentHelper.createIntent(uri, scheme);
				startActivity(i);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * The first matching branch wins. A true result means the WebView must not load the URL
		 * itself; false lets it load normally.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String urlStr = uri.toString();
			boolean lastStatus = false;

			// App links are checked before any scheme. True is returned even when opening fails,
			// so the WebView never tries to load the link itself.
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentHelper.openAppLink(Custompage334448.this, uri))
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				currentUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// The launch result is ignored, so tel links are consumed whether or not a dialer
				// exists.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!handleIntents && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (handleIntents)
			{
				// Every path in this branch returns, so the asset and about:blank branches below
				// run only when handleIntents is false.
				Uri fallbackUri = null;
				String fallbackUrlString = null;
				try
				{
					// Web URIs stay inside the WebView, and their address is kept as the current
					// one.
					if (UriUtils.isWebUri(uri))
					{
						currentUrl = urlStr;
						return false;
					}
					// Any other scheme is converted to an external URI and opened outside the app;
					// an exception here or from toString lands in the outer catch.
					fallbackUri = IntentFactory.toExternalUri(uri);
					fallbackUrlString = fallbackUri.toString();
					try
					{
						IntentHelper.openUrl(view.getContext(), fallbackUrlString);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					// The fallback is recorded even if no app could open it, and the WebView still
					// skips the load.
					currentUrl = fallbackUrlString;
					return true;
				}
				catch (Exception e)
				{
					// The toast names the most specific address known: the original web URI, the
					// converted fallback if one was built, or else the original URI.
					if (UriUtils.isWebUri(uri))
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
					else if (null != fallbackUri)
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
						currentUrl = fallbackUrlString;
						return true;
					}
					else
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					currentUrl = urlStr;
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(urlStr))
			{
				return false;
			}
			else if (urlStr.equalsIgnoreCase("about:blank"))
			{
				// A blank page triggers a replay of the previous URL. For example, if currentUrl
				// is tel:555, handleUrl runs again on it and opens the dialer; for an http
				// address, that page is reloaded instead.
				Uri lastChanceUri = Uri.parse(currentUrl);
				if (null != lastChanceUri)
				{
					String lastChanceScheme = lastChanceUri.getScheme();

					if ("mivorio".equals(lastChanceScheme) ||
						"tel".equals(lastChanceScheme) ||
						"mailto".equals(lastChanceScheme) ||
						"geo".equals(lastChanceScheme) ||
						"market".equals(lastChanceScheme) ||
						"vnd.youtube".equals(lastChanceScheme) ||
						"sms".equals(lastChanceScheme) ||
						"smsto".equals(lastChanceScheme))
					{
						lastStatus = true;
					}

					if (lastStatus)
					{
						handleUrl(view, lastChanceUri);
						return true;
					}

				}
				view.loadUrl(currentUrl);
				return true;
			}
			// Any URL not claimed above is loaded by the WebView and becomes the current address.
			currentUrl = urlStr;
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Ends the loading state by collapsing the refresh item's action view, then flushes
			// cookies through the sync manager created in onCreate.
			pageLoading = false;
			if (null != refreshMenuItem)
			{
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Set so that onCreateOptionsMenu can start the indicator if the menu is built after
			// loading began.
			Custompage334448.this.pageLoading = true;
			startRefreshIndicator();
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

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// Newer overload; it routes through the same handleUrl as the string version.
			return handleUrl(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is not loaded; it is stored as currentUrl, and true is returned.
			if ((null != url) && (!url.equals("")))
			{
				return handleUrl(view, Uri.parse(url));
			}
			currentUrl = url;
			return true;
		}
	}
	WebView webView;
	MenuItem refreshMenuItem;
	
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it in from ThemeResolver once.
	 */
	int themeId = -1;

	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. A
	 * missing method or a failed call is silently ignored, and nothing happens while webView is
	 * null.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (null != webView)
		{
		    try
		    {
		        Method method = WebView.class.getMethod(methodName);
		        method.invoke(webView);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// Kept so that the page callbacks and startRefreshIndicator can expand or collapse its
		// action view.
		refreshMenuItem = menu.findItem(R.id.refresh);
		
		// Covers a page that started loading before the menu existed, when startRefreshIndicator
		// had no item to expand.
		if (pageLoading)
			startRefreshIndicator();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView's history; the activity handles it only when no earlier
		// page exists.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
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
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses the WebView and stops cookie syncing; onResume reverses both.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		boolean allPermissionsGranted = true;

		switch (requestCode)
		{
		case REQUEST_CODE_LOCATION:
			if ((null != pendingGeoCallback) && (null != pendingGeoOrigin))
			{
				// An empty grantResults, as when the request is interrupted, counts as a denial;
				// results such as [GRANTED, DENIED] also deny.
				if (grantResults.length > 0)
				{
					for (int result : grantResults)
					{
						if (result != PackageManager.PERMISSION_GRANTED)
						{
							allPermissionsGranted = false;
							break;
						}
					}
				}
				else
				{
					allPermissionsGranted = false;
				}

				pendingGeoCallback.invoke(pendingGeoOrigin, allPermissionsGranted, false);
				// Cleared after use so a later result cannot answer a stale callback.
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
			}
			else
			{
				// With no pending prompt, the result is passed to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the WebView history into the same bundle that onCreate hands to restoreState.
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
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	private int pendingState = -1;
	/**
	 * When true, non-web links are opened externally through the handleIntents branch of
	 * handleUrl.
	 */
	private boolean handleIntents = true;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	/**
	 * Drives the five zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;

	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (themeId == -1)
		{
			themeId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334448_activity_title);

		// Must run before the getInstance calls in onResume, onPause and onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		// The chrome client is set before geolocation is enabled, so prompts reach
		// PageChromeClient.
		webView.setWebChromeClient(new PageChromeClient());

		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Keeps the WebView databases under this app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Both calls need API 21, so older devices keep the defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > 7)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// A download is first offered to any app that views its type; if none exists,
		// IntentHelper.openUrl is tried, and as a last resort a toast is shown.
		webView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// Let a VIEW handler try to handle it first
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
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

		String path = "";
		Intent startingIntent = getIntent();
		if (null != startingIntent)
		{
			// The extra may be absent, which leaves path null; the check below handles that.
			path = startingIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		if ((null != path) && (path.length() != 0))
		{
			String PageUrl = "file:///android_asset/Custompage334448";
			PageUrl += path;
			webView.loadUrl(PageUrl);
		}
		else
		{
			if (savedInstanceState != null)
			{
				webView.restoreState(savedInstanceState);
			}
			else
			{
				// The default address comes from a string resource.
				webView.loadUrl(getString(R.string.Custompage334448_webview_content));
			}
		}		
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loads an ad into the layout's content slot; onDelayedAdLoad repeats this.
		AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad()
	{
		// Reloads the content ad after the superclass handles the delayed load.
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent class names come from an array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Expanding the refresh item's action view shows the loading indicator; nothing happens until
	 * the menu has been created.
	 */
	protected void startRefreshIndicator()
	{
		if (null != refreshMenuItem)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// A fixed label is reported to analytics, while the title comes from resources.
		return "Custom Page";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334448_activity_title);
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the static ThemeChecker shared by all instances, passing "material".
		return parentHelper.matchesTheme(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
}
