/*
 * Shows one WebView screen that loads a bundled asset page, a saved WebView state, or a default
 * URL from resources, and decides for each link whether it loads in the WebView or goes to another
 * app. onCreate sets up the view and attaches two inner clients. GeoChromeClient answers location
 * prompts and keeps the WebView callback and origin in fields until onRequestPermissionsResult
 * settles them. LinkWebViewClient routes URLs by scheme and remembers lastUrl so an about:blank
 * navigation can replay it. pageLoading and refreshItem are shared by the page callbacks and the
 * menu, so the loading indicator appears whichever of the two comes first.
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

public class Custompage334216 extends MivorioActivity
{
	/**
	 * Both permissions are requested together with request code 1, which
	 * onRequestPermissionsResult matches on.
	 */
	private static String[] LOCATION_PERMISSIONS = new String[] {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Static and shared by all instances; here it only decides whether the parent screen is
	 * reachable.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	/**
	 * -1 marks an unresolved value; onCreate resolves it once per instance.
	 */
	int sessionId = -1;
	/**
	 * Null until onCreateOptionsMenu runs, and page callbacks can fire before that, so every use
	 * checks for null.
	 */
	MenuItem refreshItem;
	WebView webView;
	private int pendingRequest = -1;
	/**
	 * When true, web URIs stay in the WebView and other unknown schemes are converted and opened
	 * outside the app. When false, sms/smsto go through launchUriIntent and remaining URLs load in
	 * the WebView.
	 */
	private boolean externalLinks = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu created mid-load can still
	 * show the indicator.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting and the prompt handler; while false, every
	 * location prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives the built-in zoom, zoom support, overview mode and wide viewport settings
	 * together.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Holds the WebView's geolocation answer callback while a rationale dialog or system
	 * permission request is pending.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * URL-decodes the page, splits it on both slash and backslash, and rejects any trimmed ".."
	 * segment. For example "%2E%2E/x.html" decodes to "../x.html" and returns false, and " .. " is
	 * rejected as well.
	 */
	private static boolean isAssetPagePath(String page)
	{
		for (String segment : Uri.decode(page).split("[/\\\\]"))
		{
			if ("..".equals(segment.trim()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it. A missing method or a
	 * failing call is swallowed, so on such platforms the lifecycle forwarding quietly does
	 * nothing; a null webView is skipped.
	 */
	private void invokeWebViewMethod(final String methodName)
	{
		if (webView != null)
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

	/**
	 * Expanding the refresh item's action view is how the loading state shows in the toolbar;
	 * onPageFinished collapses it again.
	 */
	protected final void showLoadingIndicator()
	{
		if (refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334216_activity_title);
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Parent navigation is offered only when the theme checker matches the "material" theme.
	 */
	@Override
	protected boolean isParentReachable()
	{
		return themeChecker.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (sessionId == -1)
		{
			sessionId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage334216_activity_title);
		// The sync manager must exist before onPause, onResume and onPageFinished call getInstance
		// on it.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new GeoChromeClient());
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);		
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and the third-party cookie setting exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > 7)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden; only pinch zoom follows zoomEnabled.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is first offered to any app that can view the URL with its MIME type. If no
		// app matches, IntentHelper.openUrl is tried with the bare URL, and a toast appears only
		// when that also finds nothing.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimeType, long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					try
					{
						IntentHelper.openUrl(Custompage334216.this.webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Use the passed in page if it was set
		String passedInPage = "";
		// When the extra is absent, passedInPage becomes null, which the check below treats like
		// an empty page.
		Intent mainIntent = getIntent();
		if (mainIntent != null)
		{
			passedInPage = mainIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		// Load either the local page, the saved state, or the default page from resources
		if (passedInPage != null && !passedInPage.equals("") && isAssetPagePath(passedInPage))
		{
			String file = "file:///android_asset/Custompage334216" + passedInPage;
			webView.loadUrl(file);
		}
		else 
		{
			// Saved state is used only when no valid page was passed, so an explicit page takes
			// priority over restoring history.
			if (savedInstanceState != null)
			{
				// restore previous webview state
				webView.restoreState(savedInstanceState);
			}
			else
			{
				webView.loadUrl(getString(R.string.Custompage334216_webview_content));
			}
		}

		// Load ad if it exists
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Captured here so the page callbacks can expand or collapse the indicator later.
		refreshItem = menu.findItem(R.id.refresh);
		// Covers a page load that began before the menu was inflated.
		if (pageLoading)
		{
			showLoadingIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Load the ad again after the delay
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history; only when there is none left does the activity
		// handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null)
				{
					// Reload triggers onPageStarted again, which shows the loading indicator.
					webView.reload();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses the WebView and stops cookie syncing while the screen is in the background;
		// onResume reverses both in the same order.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
											String permissions[],
											int[] grantResults)
	{
		switch (requestCode)
		{
			// Code 1 is the request code used by GeoChromeClient for LOCATION_PERMISSIONS.
			case 1:
				if (pendingGeoCallback != null && pendingGeoOrigin != null)
				{
					boolean allowed = false;
					// An empty result array counts as denial; otherwise every entry must be
					// granted. For example, fine granted with coarse denied gives allowed = false.
					if (grantResults.length > 0)
					{
						allowed = true;
						for (int result : grantResults)
						{
							if (result != PackageManager.PERMISSION_GRANTED)
							{
								allowed = false;
								break;
							}
						}
					}

					// The last argument false tells the WebView not to retain the decision. Both
					// fields are then cleared so a later result cannot answer the same prompt
					// twice.
					pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
				}
				else
				{
					// With no pending prompt, the result is passed on to the superclass.
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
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
		// Writes WebView history into the bundle that onCreate hands to restoreState.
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

	private final class GeoChromeClient extends WebChromeClient
	{
		/**
		 * For example, an estimatedSize of 5,000,000 bytes gives a quota of 10,000,000, whatever
		 * currentQuota or totalUsedQuota are.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											long currentQuota, long estimatedSize, long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater)
		{
			// increase quota to 2x the requested size
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Takes one of three paths. With geolocation disabled, the prompt is denied. With both
		 * permissions already held, it is allowed. Otherwise the callback is stored and
		 * permissions are requested, sometimes after a rationale dialog, with the answer arriving
		 * in onRequestPermissionsResult.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
														final GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334216.this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334216.this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					// Stored before any request because the permission answer arrives
					// asynchronously in another callback.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// The rationale dialog appears if the system says either permission warrants
					// an explanation.
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage334216.this,
							android.Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage334216.this,
							android.Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
												 int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334216.this,
												LOCATION_PERMISSIONS, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// Cancel denies at once without asking the system; OK
										// continues to the system permission request.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog)
							{
								// Dismissing the dialog by back or an outside touch also denies
								// the prompt.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}

						};

						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334216.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, onClick)
								.setNegativeButton(android.R.string.cancel, onClick)
								.setOnCancelListener(onCancel);
						builder.create().show();
					}
					else
					{
						ActivityCompat.requestPermissions(Custompage334216.this,
								LOCATION_PERMISSIONS, 1);
					}
				}
				else
				{
					// Already granted: the origin is allowed but not retained, so each later
					// prompt passes through this check again.
					callback.invoke(origin, true, false);
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class LinkWebViewClient extends WebViewClient
	{
		/**
		 * The last URL this client handled or let load; an about:blank navigation reads it to
		 * replay that URL.
		 */
		String lastUrl = "";

		/**
		 * lastUrl is recorded before the attempt, so even a failed launch is remembered. Any
		 * exception from building or starting the intent shows a toast and returns false.
		 */
		private boolean launchUriIntent(Uri uri, final String scheme)
		{
			lastUrl = uri.toString();
			try
			{
				Intent i = IntentHelper.createIntent(uri, scheme);
				startActivity(i);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * True means the URL was handled here and the WebView must not load it; false lets the
		 * WebView load it. App links are checked first, then fixed schemes, then the externalLinks
		 * branch.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();
			// App links are always consumed, even when opening fails and only a toast appears.
			if (UriUtils.isAppLink(uri))
			{
				if (!IntentHelper.openAppLink(Custompage334216.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// tel links open the dialer with a dial URI whatever externalLinks says.
			if ("tel".equals(scheme))
			{
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			// With externalLinks on, sms and smsto skip this block and reach the external branch
			// below as non-web URIs.
			if ("sms".equals(scheme) || "smsto".equals(scheme))
			{
				if (!externalLinks)
				{
					launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				}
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
			if (externalLinks)
			{
				Uri validURI = null;
				String validatedUrl = null;
				try
				{
					// Web URIs stay in the WebView. Everything else is converted and opened
					// outside the app.
					if (UriUtils.isWebUri(uri))
					{
						lastUrl = url;
						return false;
					}

					// Conversion may throw; the outer catch then sees validURI still null.
					validURI = IntentFactory.toExternalUri(uri);
					validatedUrl = validURI.toString();
					try
					{
						// The inner catch covers only a missing activity; any other exception
						// reaches the outer catch with validURI already set.
						IntentHelper.openUrl(view.getContext(), validatedUrl);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = validatedUrl;
					return true;
				}
				catch (Exception e)
				{
					if (UriUtils.isWebUri(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// A non-null validURI means the conversion succeeded and only the open step
						// threw. The toast then shows the converted address.
						if (validURI != null)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(validURI)), Toast.LENGTH_SHORT).show();
							lastUrl = validatedUrl;
							return true;
						}

						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}

					// After a failure lastUrl keeps the original URL, and true still stops the
					// WebView from loading it.
					lastUrl = url;
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(url)) 
			{
				return false;
			} 
			else if ("about:blank".equalsIgnoreCase(url))
			{
				// Replays the previous URL. If lastUrl was "tel:123", its scheme is in the list,
				// so handleUrl dials again. If it was an https page, that page is loaded back into
				// the view.
				boolean loaded = false;
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) ||
						"tel".equals(lastScheme) ||
						"mailto".equals(lastScheme) ||
						"geo".equals(lastScheme) ||
						"market".equals(lastScheme) ||
						"vnd.youtube".equals(lastScheme) ||
						"sms".equals(lastScheme) ||
						"smsto".equals(lastScheme))
					{
						loaded = true;
					}
				}

				if (loaded)
				{
					// Handle the previous special-scheme URL again
					handleUrl(view, lastUri);
					return true;
				}

				view.loadUrl(lastUrl);
				return true;
			}

			lastUrl = url;
			return false;
		}

		/**
		 * Works like launchUriIntent but with an explicit action; a failureResource of 0
		 * suppresses the toast.
		 */
		private boolean launchIntent(String intentType, Uri uri, int failureResource)
		{
			lastUrl = uri.toString();
			try
			{
				Intent i = new Intent(intentType, uri);
				startActivity(i);
				return true;
			}
			catch (Exception e)
			{
				if (failureResource != 0)
				{
					Toast.makeText(getApplicationContext(), failureResource, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{

		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Clearing the flag first keeps a menu created afterwards from showing a stale
			// indicator; the sync then flushes cookies gathered during the load.
			pageLoading = false;
			if (refreshItem != null)
			{
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			pageLoading = true;
			showLoadingIndicator();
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
		 * On Nougat and later the WebView calls this overload with a parsed Uri; older versions
		 * use the String overload below.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed so the WebView does nothing, and lastUrl takes that
			// value.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}
	}
}
