/*
 * Shows one page in a WebView under the activity's toolbar, loading a bundled asset named in the
 * launch intent, else the saved WebView state, else a default page from string resources. Every
 * navigation request goes from the two shouldOverrideUrlLoading overloads into handleUrl.
 * handleUrl sends special schemes such as tel, mailto, geo and market to other apps through
 * intents, and lets ordinary web URLs load in the WebView. Geolocation prompts from the page are
 * linked to the runtime location permission flow through the geoCallback and geoOrigin fields,
 * which onRequestPermissionsResult answers and then clears.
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

public class Custompage334649 extends MivorioActivity
{
	/**
	 * Request code given to requestPermissions and matched in onRequestPermissionsResult, so the
	 * location request is told apart from requests the superclass handles.
	 */
	private static final int PERMISSION_REQUEST_ACCESS_LOCATION = 1;
	/**
	 * Both location permissions are requested together, and a page gets geolocation only when
	 * every result comes back granted.
	 */
	private static String[] locationPermissions =
	{
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();

	WebView webView;
	/**
	 * Set when the options menu is inflated, so it can still be null when a page starts loading;
	 * every use checks it first.
	 */
	MenuItem refreshItem;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
	 * -1.
	 */
	int configId = -1;
	private int lastMenuState = -1;
	/**
	 * Selects which of handleUrl's two branches runs. When true, non-web schemes are sent to other
	 * apps. When false, sms links go through startIntentForUri and about:blank falls back to
	 * lastUrl.
	 */
	private boolean handleExternalLinks = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
	 * menu built during a load still shows the indicator.
	 */
	private boolean loading = false;
	/**
	 * Controls both the WebView geolocation setting and the prompt handler; while it is false,
	 * every location request from a page is refused at once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds a WebView geolocation request that is waiting for the runtime permission result;
	 * geoOrigin is set and cleared together with it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	// Returns true if the decoded path of the given URL has no parent-directory segments.
	private static boolean hasNoParentSegments(String url)
	{
		// getPath returns the decoded path, so an encoded form such as %2E%2E is also seen as ..
		// and rejected; a URL with no path returns false.
		final String path = Uri.parse(url).getPath();
		if (path == null)
			return false;
		// Splits on forward slashes and backslashes alike; e.g.
		// /android_asset/Custompage334649/../x yields the segments '', android_asset,
		// Custompage334649, .., x and returns false.
		for (String segment : path.split("[/\\\\]"))
		{
			if ("..".equals(segment))
				return false;
		}
		return true;
	}

	// Calls a no-argument WebView method by name via reflection; failures are ignored.
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				// getMethod finds only public methods, inherited ones included; when the lookup or
				// the call throws, the call is simply skipped.
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e)
			{
			} catch (IllegalAccessException e)
			{
			} catch (InvocationTargetException e)
			{
			}
		}
	}

	/**
	 * The loading state is shown by expanding the refresh item's action view. If the menu does not
	 * exist yet the request is dropped, and onCreateOptionsMenu repeats it from the loading flag.
	 */
	protected final void startLoadingIndicator()
	{
		if( refreshItem != null )
			MenuItemCompat.expandActionView(refreshItem);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage334649_activity_title);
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
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
    }

	@Override
	protected boolean isParentReachable()
	{
		return reachabilityChecker.matchesTheme(this, "material");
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
		if( configId == -1 )
			configId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage334649_activity_title);
		// getInstance in onPause, onResume and onPageFinished depends on the sync manager created
		// here.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
		// The WebView allows location only when the flag is set; the prompt handler checks the
		// same flag again.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files are kept in the app's own data directory, a path built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(2);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag controls built-in zoom, pinch support, overview mode and wide viewport
		// together, while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is handed to another app. First any app that views the URL with its MIME type
		// is tried, then IntentHelper.openUrl with the URL alone, and a toast appears only when
		// both fail.
		webView.setDownloadListener(new DownloadListener()
		{

			@Override
			public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
										final String mimetype, final long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(i);
				}
				catch( ActivityNotFoundException ex )
				{
					try
					{
						IntentHelper.openUrl( webView.getContext(), url );
					}
					catch (ActivityNotFoundException e2)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Start order: an asset page named in the intent extra comes first, then saved WebView
		// state, then the default page from resources.
		String navigationPage = "";
		final Intent intent = getIntent();
		if (intent != null)
			navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");

		if (navigationPage != null && !navigationPage.equals(""))
		{
			String containerName = "file:///android_asset/";
			containerName += "Custompage334649";
			String url = containerName + navigationPage;
			// A page path that contains a .. segment is replaced by the default page and is not
			// loaded.
			if (!hasNoParentSegments(url))
				url = getString(R.string.Custompage334649_webview_content);
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
		{
			String url = getString(R.string.Custompage334649_webview_content);
			webView.loadUrl(url);
		}

		final LinearLayout adViews = (LinearLayout) findViewById(R.id.contentAdLayout);

		// onDelayedAdLoad loads this same placement into the same layout again.
		AdLoader.loadAd(this, adViews, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// A page that began loading before the menu existed gets its indicator here.
		if( loading )
			startLoadingIndicator();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		final LinearLayout adViews = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adViews, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the WebView history first; the activity's own back handling runs only
		// when there is no earlier page.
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
		switch( item.getItemId() )
		{
		case R.id.refresh:
				// Refresh is consumed even when webView is null, so the superclass never receives
				// it.
				if (webView != null)
					webView.reload();
			return true;

		default:
			return super.onOptionsItemSelected( item );
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The WebView is paused and cookie sync is stopped here; onResume restarts both.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults)
	{
		// Stays false when grantResults is empty, so an empty result refuses location to the page.
		boolean allPermitted = false;
		switch( requestCode )
		{
		case PERMISSION_REQUEST_ACCESS_LOCATION:
			// Only a pending WebView prompt is answered here; when there is no pending callback,
			// the result goes to the superclass.
			if( geoCallback != null && geoOrigin != null )
			{
				if (grantResults.length > 0)
				{
					allPermitted = true;
					for (int grantResult : grantResults)
					{
						if (grantResult != PackageManager.PERMISSION_GRANTED)
							allPermitted = false;
					}
				}
				// The last argument false asks the WebView not to keep the decision, so the next
				// location request from the page prompts again.
				geoCallback.invoke(geoOrigin, allPermitted, false);
				geoCallback = null;
				geoOrigin = null;
			}
			else
				super.onRequestPermissionsResult( requestCode, permissions, grantResults );
			break;

		default:
			super.onRequestPermissionsResult( requestCode, permissions, grantResults );
			break;
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	private final class PageChromeClient extends WebChromeClient
	{

		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier,
											long currentQuota,
											long estimatedSize,
											long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater)
		{
			// Each time a database outgrows its quota, the new limit is twice the estimated size;
			// e.g. an estimate of 5 MB grants 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if( geolocationEnabled )
			{
				// The page gets a yes at once only when both fine and coarse location are already
				// granted; otherwise the request is held in geoCallback and geoOrigin.
				if(	(ContextCompat.checkSelfPermission( Custompage334649.this, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED)
					&& (ContextCompat.checkSelfPermission( Custompage334649.this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED)
				)
				{
					callback.invoke(origin, true, false);
				}
				else
				{
					geoCallback = callback;
					geoOrigin = origin;
					// Should we show an explanation?
					if( !ActivityCompat.shouldShowRequestPermissionRationale( Custompage334649.this, android.Manifest.permission.ACCESS_FINE_LOCATION )
						&& !ActivityCompat.shouldShowRequestPermissionRationale( Custompage334649.this, android.Manifest.permission.ACCESS_COARSE_LOCATION ) )
					{
						// When neither permission needs a rationale, the system request is made
						// directly. Otherwise a dialog explains first: OK repeats the request,
						// while Cancel or dismissing the dialog refuses the held page request.
						ActivityCompat.requestPermissions( Custompage334649.this,
														   locationPermissions,
														   PERMISSION_REQUEST_ACCESS_LOCATION );
					}

					else
					{
						String infoText = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener textClickListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch( which )
								{
								case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions( Custompage334649.this,
																		   locationPermissions,
																		   PERMISSION_REQUEST_ACCESS_LOCATION );
									break;
								case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
									break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						final AlertDialog.Builder dialogBuilder;
						dialogBuilder = new AlertDialog.Builder( Custompage334649.this );
						dialogBuilder.setMessage(infoText)
								.setPositiveButton(android.R.string.ok,
									textClickListener)
								.setNegativeButton(android.R.string.cancel,
									textClickListener)
								.setOnCancelListener(cancelListener);
						dialogBuilder.create().show();
					}
				}
			}
			else
				callback.invoke(origin, false, false);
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
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Saves the WebView history into the bundle that onCreate restores when the intent names
		// no navigation page.
		webView.saveState(bundle);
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

	private final class PageViewClient extends WebViewClient
	{
		/**
		 * The last URL routed by handleUrl or by the string overload. When handleExternalLinks is
		 * false, an about:blank load replays it.
		 */
		String lastUrl = "";

		/**
		 * Stores the URI in lastUrl before trying, so it is remembered even when the launch fails.
		 * An errorMessageId of 0 fails with no toast. Returns whether an activity was started.
		 */
		private boolean launchIntent(final String action,
									 final Uri uri,
									 final int errorMessageId)
		{
			lastUrl = uri.toString();
			try
			{
				final Intent myIntent = new Intent(action, uri);
				startActivity(myIntent);
				return true;
			}
			catch (Exception e)
			{
				if (errorMessageId != 0)
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Works like launchIntent, but the intent comes from IntentHelper.createIntent with the
		 * scheme, and any failure always shows the no-app toast.
		 */
		private boolean startIntentForUri( final Uri uri, final String scheme )
		{
			lastUrl = uri.toString();
			try
			{
				final Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity( intent );
				return true;
			}
			catch( Exception e )
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Returns true when the URL has been handled here and the WebView must not load it, and
		 * false to let the WebView load it. Special schemes are checked in a fixed order before
		 * the external-link branch.
		 */
		private boolean handleUrl(final WebView view, final Uri uri)
		{
			final String scheme = uri.getScheme();
			final String uriString = uri.toString();

			// App links are consumed even when launching fails, so the WebView never tries to load
			// them.
			if (UriUtils.isAppLink( uri ) )
			{
				if(!IntentHelper.openAppLink( Custompage334649.this, uri))
				{
					Toast.makeText(getApplicationContext(),
									getString( R.string.failed_to_open_url, UriUtils.toDisplayString( uri ) ), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// tel links always open the dialer and are consumed, even when no dialer can be
			// started.
			if ("tel".equals(scheme) )
			{
				launchIntent( Intent.ACTION_DIAL,
							  IntentFactory.prepareUri( UriUtils.toDialUri( uri ), 5432 ),
							  R.string.dialer_not_available
							);
				return true;
			}

			// sms and smsto take this route only when external links are off; when they are on,
			// these links fall through to the external-link branch below.
			if( !handleExternalLinks &&
			  (	"sms".equals(scheme)
			  ||	"smsto".equals(scheme) )
			  )
			{
				final Uri smsUri = IntentFactory.prepareUri( uri, 5432 );
				startIntentForUri( smsUri, scheme );
				return true;
			}

			// mailto, geo, market and vnd.youtube are each consumed whatever happens, with a toast
			// for that scheme when no app takes them.
			if ("mailto".equals(scheme) )
			{
				launchIntent(Intent.ACTION_VIEW,
							 IntentFactory.prepareUri(uri, 5418),
							 R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme) )
			{
				launchIntent(Intent.ACTION_VIEW,
							 IntentFactory.prepareUri( uri, 5418 ),
							 R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme) )
			{
				launchIntent(Intent.ACTION_VIEW,
							 IntentFactory.prepareUri( uri, 5432 ),
							 R.string.no_app_found_to_open_market_link);
				return true;
			}

			if( "vnd.youtube".equals(scheme) )
			{
				launchIntent(Intent.ACTION_VIEW,
							 IntentFactory.prepareUri( uri, 5383 ),
							 R.string.no_app_found_to_open_url);
				return true;
			}

			if (handleExternalLinks)
			{
				String intentUri = null;
				Uri extUri = null;
				try
				{
					// Web URLs are left for the WebView to load
					if( UriUtils.isWebUri( uri ) )
					{
						lastUrl = uriString;
						return false;
					}

					// If anything from here on throws, the rest of the try block is skipped and
					// control goes to the toasts below; extUri stays null if the conversion itself
					// threw.
					extUri = IntentFactory.toExternalUri( uri );
					intentUri = extUri.toString();
					try
					{
						IntentHelper.openUrl( view.getContext(), intentUri );
					}
					catch( ActivityNotFoundException ex )
					{
						Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = intentUri;
					return true;
				}
				catch( Exception ex )
				{
					// ignore
				}

				// Reached only when the try block threw; the toast names the formatted web URI,
				// the converted URI, or the original URI.
				if( UriUtils.isWebUri( uri ) )
				{
					final String toastText = getString( R.string.failed_to_open_url, UriUtils.formatForDisplay( UriUtils.toDisplayString( uri ) ) );
					Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A non-null extUri means the conversion worked and a later step threw, so
					// lastUrl takes the converted form; otherwise it keeps the original string.
					if ( extUri != null )
					{
						final String toastText = getString( R.string.failed_to_open_url, UriUtils.toDisplayString( extUri ) );
						Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
						lastUrl = intentUri;
						return true;
					}
					else
					{
						final String toastText = getString( R.string.failed_to_open_url, UriUtils.toDisplayString( uri ) );
						Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
					}
				}
				lastUrl = uriString;
				return true;
			}
			else
			{
				// This exact asset folder URL is left for the WebView to load.
				if ("file:///android_asset/webkit/".equals(uriString))
				{
					return false;
				}
				else
					if ("about:blank".equalsIgnoreCase(uriString))
					{
						final boolean isIntentUri;
						final Uri testUri = Uri.parse(lastUrl);

						final String testUriScheme;
						if( testUri != null )
							testUriScheme = testUri.getScheme();
						else
							testUriScheme = null;

						if( "mivorio".equals( testUriScheme )
						 || "tel".equals( testUriScheme )
						 || "mailto".equals( testUriScheme )
						 || "geo".equals( testUriScheme )
						 || "vnd.youtube".equals( testUriScheme )
						 || "market".equals( testUriScheme )
						 || "sms".equals( testUriScheme )
						 || "smsto".equals( testUriScheme ) )
							isIntentUri = true;
						else
							isIntentUri = false;

						if( isIntentUri )
							handleUrl(view, testUri);
						else
							view.loadUrl(lastUrl);
					return true;
					}
					else
					{
						lastUrl = uriString;
						return false;
					}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed without loading and is stored as lastUrl.
			if (url != null && !url.equals(""))
			{
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			}
			lastUrl = url;
			return true;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// Unlike the string overload, this one has no empty check and passes the request URI
			// straight to handleUrl.
			final Uri uri = request.getUrl();
			return handleUrl( view, uri );
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Clears the loading flag and collapses the refresh item, ending the indicator started
			// in onPageStarted; cookies are synced after every finished page.
			loading = false;
			if ( refreshItem != null )
			{
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			return;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favIcon)
		{
			// The flag is set before the indicator is requested, so a menu created later still
			// shows it.
			loading = true;
			startLoadingIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}
	}
}
