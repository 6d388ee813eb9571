/*
 * Hosts a web page inside a WebView and decides how each navigation is handled. onCreate
 * configures the WebView and picks the first page: a sub-page named by an intent extra if it stays
 * inside this page's asset folder, otherwise the saved WebView state, otherwise the URL from a
 * string resource. WebClient sends special schemes to external apps, keeps web URIs in the view,
 * and records each handled target in lastUrl so an about:blank navigation can replay it.
 * ChromeClient answers storage quota and geolocation prompts. A geolocation callback is parked in
 * the pendingGeo fields until onRequestPermissionsResult settles it. The pageLoading flag links
 * page start and finish to the refresh menu item's indicator, including when the menu is created
 * after a load has already begun.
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
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage334309 extends MivorioActivity
{
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334309_activity_title);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Starts at -1 so that onCreate knows to resolve it with ThemeResolver on first creation.
	 */
	int pageId = -1;

	private int loadState = -1;
	/**
	 * Chooses which part of handleUrl runs. When true, web URIs stay in the view and other schemes
	 * are handed off, and every path in that block returns. So the sms/smsto, android_asset/webkit
	 * and about:blank branches run only when this is false.
	 */
	private boolean handleExternalSchemes = true;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so that onCreateOptionsMenu can show the
	 * indicator for a load that is already running.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting and the answer to each geolocation prompt. When
	 * false, every prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks it first.
	 */
	MenuItem refreshItem;

	WebView webView;

	private static MivorioActivity.ThemeChecker appHelper = new MivorioActivity.ThemeChecker();

	@Override
	protected boolean isParentReachable()
	{
		return appHelper.matchesTheme(this, "material");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key first walks the WebView history. Only when there is no page to go back to
		// does the default handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (pageId == -1)
		{
			pageId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334309_activity_title);

		// The sync manager must exist before the getInstance calls in onPause, onResume and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new Custompage334309.ChromeClient());

		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new Custompage334309.WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, under the app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

		// Enable 3rd party cookies for 5.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(2);
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		}

		// The on-screen zoom buttons are always hidden, even when pinch zoom is on.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is first offered to any app that can view the URL with its MIME type. If none
		// exists, the bare URL is opened through IntentHelper, and if that also fails, a toast is
		// shown.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					try
					{
						IntentHelper.openUrl(Custompage334309.this.webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// Load the web page from the activity's intent if available.
		String subPage = "";
		Intent activityIntent = getIntent();
		if (activityIntent != null)
		{
			subPage = activityIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		String subPageUrl = null;
		// A null or empty extra leaves subPageUrl null, so the saved state or the default URL is
		// used instead.
		if ((subPage != null) && !subPage.equals(""))
		{
			subPageUrl = "file:///android_asset/Custompage334309" + subPage;
		}
		// A sub-page wins over saved state. If isWithinPageAssets rejects it, control falls
		// through to the restore or default branch.
		if ((subPageUrl != null) && isWithinPageAssets(subPageUrl))
		{
			// open subpage in webview
			webView.loadUrl(subPageUrl);
		}
		else
		{
			// Load the web page from the onsaveinstancestate bundle
			// or the url from the string resources.
			if (savedInstanceState != null)
			{
				// restoreState is used here instead of a fresh load, so the back history survives
				// when the activity is recreated.
				webView.restoreState(savedInstanceState);
			}
			else
			{
				webView.loadUrl(getString(R.string.Custompage334309_webview_content));
			}
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

	/**
	 * Accepts only file URIs whose path begins with this page's asset prefix and contains no ".."
	 * segment. For example, /android_asset/Custompage334309/../x splits into a ".." segment and is
	 * rejected.
	 */
	private static boolean isWithinPageAssets(String url)
	{
		Uri parsed = Uri.parse(url);
		String path = parsed.getPath();
		if (!"file".equalsIgnoreCase(parsed.getScheme()) || (path == null)
				|| !path.startsWith("/android_asset/Custompage334309"))
		{
			return false;
		}
		// Backslashes become slashes first, and each segment is trimmed, so "..\" and " .. " are
		// caught as well.
		for (String segment : path.replace('\\', '/').split("/"))
		{
			if ("..".equals(segment.trim()))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The WebView's own history is stored in the same bundle that onCreate later passes to
		// restoreState.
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
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pausing and resuming go through invokeWebView. A null WebView is skipped, and a method
		// that cannot be found or called is ignored.
		invokeWebView("onPause");
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebView("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	private void invokeWebView(String methodName)
	{
		if (webView != null)
		{
			try
			{
				// Looks up a public method with no parameters by name on WebView and calls it on
				// this instance.
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException nsme)
			{
			}
			catch (IllegalAccessException iae)
			{
			}
			catch (InvocationTargetException ite)
			{
			}
		}
	}

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    // Loads into the same content slot and placement as onCreate.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }
	
	private final class WebClient extends WebViewClient
	{
		/**
		 * Holds the last navigation target that handleUrl handled. The about:blank branch reloads
		 * it or dispatches it again.
		 */
		String lastUrl = "";

		// Fired when page load starts
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			pageLoading = true;

			startRefreshIndicator();
		}

		// Fired for each resource that loads
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		// Fired when a new url is to be loaded in the webview.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed by returning true, so the WebView loads nothing.
			if ((url == null) || url.equals(""))
			{
				lastUrl = url;
				return true;
			}

			return handleUrl(view, Uri.parse(url));
		}

		// Fired when a new url is to be loaded in the webview.
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// The newer overload passes the request's URI to the same handleUrl path.
			return handleUrl(view, request.getUrl());
		}

		/**
		 * Returns true when the navigation was consumed or handed off, and false when the WebView
		 * should load it itself. App links are checked first, then the fixed schemes, then the
		 * handleExternalSchemes branch.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isAppLink(uri))
			{
				// App links are always consumed, even when no activity started; in that case only
				// a toast is shown.
				boolean started = IntentHelper.openAppLink(Custompage334309.this, uri);
				if (!started)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// Handle special protocols ourselves.
			if ("tel".equals(scheme))
			{
				// Dialling runs whatever the value of handleExternalSchemes.
				startIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if ((!handleExternalSchemes) && (("sms".equals(scheme)) || ("smsto".equals(scheme))))
			{
				startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Web links stay in the webview, anything else is opened externally.
			if (handleExternalSchemes)
			{
				Uri intentUri = null;
				String intentUriString = null;
				try
				{
					if (UriUtils.isWebUri(uri))
					{
						lastUrl = url;
						return false;
					}

					// Any exception thrown while converting or opening, other than
					// ActivityNotFoundException, lands in the catch below.
					intentUri = IntentFactory.toExternalUri(uri);
					intentUriString = intentUri.toString();
					try
					{
						IntentHelper.openUrl(view.getContext(), intentUriString);
					}
					catch (ActivityNotFoundException anf)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
	
					lastUrl = intentUriString;

					return true;
				}
				catch (Exception e)
				{
					// The catch picks what the toast shows: a formatted web URI, else the
					// converted intent URI if conversion succeeded, else the original URI. Each
					// case still consumes the navigation.
					if (UriUtils.isWebUri(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					}
					if (intentUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
						lastUrl = intentUriString;
						return true;
					}
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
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
				// On about:blank, go back to the last url; custom schemes are handled again.
				Uri previousUri = Uri.parse(lastUrl);
				// For example, if lastUrl is "tel:123", an about:blank navigation dials again
				// through handleUrl. A web lastUrl is simply reloaded instead.
				boolean isCustomSchemeUrl = false;
				if (previousUri != null)
				{
					String previousScheme = previousUri.getScheme();
					if (("mivorio".equals(previousScheme)) || 
							("tel".equals(previousScheme)) || 
							("mailto".equals(previousScheme)) || 
							("geo".equals(previousScheme)) || 
							("market".equals(previousScheme)) || 
							("vnd.youtube".equals(previousScheme)) || 
							("sms".equals(previousScheme)) || 
							("smsto".equals(previousScheme)))
					{
						isCustomSchemeUrl = true;
					}
				}
				if (isCustomSchemeUrl)
				{
					handleUrl(view, previousUri);
					return true;
				}
				else
				{
					view.loadUrl(lastUrl);
					return true;
				}
			}

			// Remember the last url.
			lastUrl = url;
			return false;
		}

		// Fired when page form resource load fails.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Load errors are ignored, so no error page or message is shown.
			return;
		}

		// Fired when page load finishes.
		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;

			if (refreshItem != null)
			{
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies once the page has finished, so the session persists.
			CookieSyncManager.getInstance().sync();
		}

		/**
		 * Records lastUrl before the attempt, so a failed launch still counts as handled. Any
		 * exception shows the given message unless the id is 0, and handleUrl ignores the returned
		 * flag.
		 */
		private boolean startIntent(String action, Uri data, int errorMessageResourceId)
		{
			lastUrl = data.toString();
			try
			{
				Intent intent = new Intent(action, data);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if (errorMessageResourceId != 0)
				{
					Toast.makeText(getApplicationContext(), errorMessageResourceId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Builds the intent through IntentHelper. Any failure shows the generic no-app message.
		 */
		private boolean startIntentForUri(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
			}
			catch (Exception e)
			{
				int resId = R.string.no_app_found_to_open_url;
				Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
	};

  /**
   * Index 0 is fine location and index 1 is coarse; the permission checks and the rationale checks
   * rely on this order.
   */
  private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

  /**
   * These hold a geolocation prompt across the asynchronous permission request, and
   * onRequestPermissionsResult clears them. The dialog listeners read them when the user cancels.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  private final class ChromeClient extends WebChromeClient
  {
    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
      // Grants twice the estimated size. For example, a 5 MB estimate gets a 10 MB quota.
      quotaUpdater.updateQuota(2L * estimatedSize);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
    {
      if (geolocationEnabled)
      {
        // Both permissions must already be granted to allow the prompt at once. The false retain
        // flag means the origin is asked again next time.
        boolean fineLocPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334309.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocPermissionGrante = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334309.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED;

        if (fineLocPermissionGranted && coarseLocPermissionGrante)
        {
          callback.invoke(origin, true, false);
        }
        else
        {
          pendingGeoCallback = callback;
          pendingGeoOrigin = origin;

          // When neither permission needs a rationale, the system request is made directly.
          // Otherwise a dialog explains first: OK requests the permissions, while Cancel or
          // dismissing the dialog denies the prompt.
          if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334309.this, locationPermissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334309.this, locationPermissions[1]))
          {
            // Request code 1 matches the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(Custompage334309.this, locationPermissions, 1);
          }
          else
          {
            String msg = Custompage334309.this.getString(R.string.location_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface dialog, int which)
              {
                switch (which)
                {
                case DialogInterface.BUTTON_NEGATIVE:
                  pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                  break;
                case DialogInterface.BUTTON_POSITIVE:
                  ActivityCompat.requestPermissions(Custompage334309.this, locationPermissions, 1);
                  break;
                }
              }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
            {
              @Override
              public final void onCancel(DialogInterface d)
              {
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
              }
            };
            new AlertDialog.Builder(Custompage334309.this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
          }
        }
      }
      else
      {
        callback.invoke(origin, false, false);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 1:
      if ((pendingGeoCallback != null) && (pendingGeoOrigin != null))
      {
        boolean permissionGranted = false;

        // Permission is granted only if the results are non-empty and every one is granted. An
        // empty array, as from an interrupted request, denies.
        if (grantResults.length > 0)
        {
          permissionGranted = true;
          for (int result : grantResults)
          {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
              permissionGranted = false;
              break;
            }
          }
        }

        pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
        break;
      }

    // Also reached by falling through from case 1 when no prompt is pending.
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  protected final void startRefreshIndicator()
  {
    if (refreshItem != null)
    {
      // Expanding the item's action view is what shows the loading indicator. onPageFinished
      // collapses it again.
      MenuItemCompat.expandActionView(refreshItem);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);

    refreshItem = menu.findItem(R.id.refresh);

    // Covers a load that started before the menu existed, when startRefreshIndicator had no item
    // to expand.
    if (pageLoading)
    {
      startRefreshIndicator();
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == R.id.refresh)
    {
      if (webView != null)
      {
        // Reloads the current page; onPageStarted then shows the indicator again.
        webView.reload();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
