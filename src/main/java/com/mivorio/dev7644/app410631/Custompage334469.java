/*
 * Shows one web page in a WebView and decides, for each link the page follows, whether the WebView
 * loads it or an outside app gets an intent. onCreate sets up the WebView with a chrome client for
 * storage quotas and location prompts, and a navigation client that routes URLs and records the
 * last one in lastUrl so an about:blank load can replay it. A page's location prompt that needs
 * the user stores its callback and origin in activity fields, which the dialog or
 * onRequestPermissionsResult later answer. Lifecycle methods pause and resume the WebView and
 * cookie syncing, and WebView state goes through the instance-state bundle.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage334469 extends MivorioActivity {
WebView webView;
/**
 * The value -1 means no theme has been resolved yet, and onCreate resolves it only while it is
 * still -1.
 */
int themeId = -1;


/**
 * Set in onCreateOptionsMenu and null until the menu exists, so every use checks for null.
 */
MenuItem refreshItem;
/**
 * When true, handleUrl keeps web URIs in the WebView and converts any other unmatched scheme to an
 * external URI. When false, sms and smsto get their own branch and the asset, about:blank and
 * default branches are reached.
 */
private boolean intentLinksEnabled = true;

/**
 * Lets onCreateOptionsMenu start the refresh animation when the menu is built after a page has
 * already started loading.
 */
private boolean pageLoading = false;


/**
 * Never set to true in this class, so onCreate leaves WebView geolocation off and every page
 * prompt is denied at once.
 */
private boolean geolocationEnabled = false;
private boolean zoomEnabled = true;
/**
 * A pending location request. It is answered by the dialog's Cancel or dismiss, or by
 * onRequestPermissionsResult, which also clears it.
 */
private GeolocationPermissions.Callback geoCallback = null;
private String geoOrigin = null;
/**
 * Both permissions are requested together under request code 1, which onRequestPermissionsResult
 * matches.
 */
private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();


	
	
	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota,
																				final long estimatedSize,
												final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimate whatever the current quota is, so an estimate of 5
			// MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The last argument false means the WebView does not remember the answer and asks
			// again next time.
			if (!geolocationEnabled){
			//geolocation permission from the webview is NOT enabled
				callback.invoke(origin, false, false);
				return;
			}

			// Both fine and coarse permissions must already be held to allow the page without
			// asking.
			if (ContextCompat.checkSelfPermission(Custompage334469.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Custompage334469.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				//app permission is already granted
				callback.invoke(origin, true, false);
				return;
			}

			//save off the callback
			geoCallback = callback;
			geoOrigin = origin;

			// True when neither permission needs a rationale. The system request is then sent
			// directly; otherwise an explaining dialog comes first.
			boolean showPermissionRationale = !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334469.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
					!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334469.this, Manifest.permission.ACCESS_COARSE_LOCATION);

			if (showPermissionRationale) {
				//we need to request permissions from the user
				ActivityCompat.requestPermissions(Custompage334469.this, locationPermissions, 1);
			} else {
				//ask the user to approve location permission
				String geoMsg = getString(R.string.location_permission_request);
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons share this listener, so which tells them apart. OK leaves
						// geoCallback pending for onRequestPermissionsResult, and Cancel denies at
						// once.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Custompage334469.this, locationPermissions, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								geoCallback.invoke(geoOrigin, false, false);
								break;
						}
					}
				};

				// Dismissing the dialog without a button also denies, so the page is not left
				// waiting for an answer.
				DialogInterface.OnCancelListener cancelClick = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						geoCallback.invoke(geoOrigin, false, false);
					}
				};

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Custompage334469.this).setMessage(geoMsg)
						.setPositiveButton(android.R.string.ok, okClick)
						.setNegativeButton(android.R.string.cancel, okClick)
						.setOnCancelListener(cancelClick);

				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			}
		}
	}

	private final class NavigationClient extends WebViewClient {
		/**
		 * Updated on most paths through handleUrl and read back when about:blank is loaded.
		 */
		String lastUrl = "";

		/**
		 * Returns true only if the activity started. Any exception shows a toast and returns
		 * false, though callers ignore the result.
		 */
		private boolean launchUri(Uri uri, String uriScheme){
			try {
				lastUrl = uri.toString();
				Intent intent = IntentHelper.createIntent(uri, uriScheme);
				startActivity(intent);
				return true;
			} catch(Exception ex){
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * lastUrl is set before the launch, so a failed launch is still recorded. A message id of
		 * 0 suppresses the failure toast.
		 */
		private boolean launchIntent(String action, Uri uri, int noAppMessageResourceId){
			try {
				lastUrl = uri.toString();
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch(Exception ex){
				if (noAppMessageResourceId != 0)
					Toast.makeText(getApplicationContext(), noAppMessageResourceId, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		private boolean handleUrl(WebView v, Uri uri){
			String url = uri.toString();
			String scheme = uri.getScheme();

			// App links are always consumed here, even when opening fails, so the WebView
			// never loads them itself.
			if (UriUtils.isAppLink(uri)){
				if (!IntentHelper.openAppLink(Custompage334469.this, uri)){
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}

			// tel links open the dialer with ACTION_DIAL, which shows the number without placing a
			// call.
			if ("tel".equals(scheme)) {
				launchIntent(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			}

			//special handling for SMS in case we're not using App links
			if (!intentLinksEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))){
				launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}

			if ("mailto".equals(scheme)){
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)){
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)){
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)){
				launchIntent(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}

			// Web URIs stay in the WebView. Any other scheme is converted to an external URI and
			// handed out. Every non-web path returns true, even on failure, so the WebView never
			// tries to render it.
			if (intentLinksEnabled){
				// Declared outside the try so the catch can tell how far the conversion got before
				// the failure.
				Uri intentUri = null;
				String strUri = null;
				try {
					// An http or https page returns false here and loads in the WebView.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					intentUri = IntentFactory.toExternalUri(uri);
					strUri = intentUri.toString();

					try {
						IntentHelper.openUrl(v.getContext(), strUri);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = strUri;
					return true;
				} catch (Exception ex2) {
					// Each failure still returns true. A web URI toasts its formatted form, a
					// converted URI toasts itself, and a failed conversion toasts the original
					// URI.
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();

						lastUrl = url;
						return true;
					}
					if (intentUri != null){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
						lastUrl = strUri;
						return true;
					}

					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				}
			}

			// The bundled webkit asset folder loads in the WebView.
			if ("file:///android_asset/webkit/".equals(url)){
				return false;
			}

			// about:blank replays lastUrl. A listed scheme goes back through handleUrl, and that
			// call cannot return here because such a URI is never about:blank. Anything else is
			// loaded into the WebView.
			if ("about:blank".equalsIgnoreCase(url)){
				Uri last = Uri.parse(lastUrl);
				if (last != null){
					String lastScheme = last.getScheme();
					boolean isSpecial = "tel".equals(lastScheme) ||
						"mivorio".equals(lastScheme) ||
						"mailto".equals(lastScheme) ||
						"geo".equals(lastScheme) ||
						"market".equals(lastScheme) ||
						"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme);

					if (isSpecial){
						handleUrl(v, last);

						return true;
					}
				}

				v.loadUrl(lastUrl);
				return true;
			}

			// Any other URL loads normally and becomes the new lastUrl.
			lastUrl = url;
			return false;
		}

		/**
		 * The API 24+ overload passes a request object, and both overloads end in handleUrl.
		 */
		@Override @TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// A null or empty URL is consumed without loading anything.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			// Starts the refresh animation. If the menu is not built yet, onCreateOptionsMenu
			// starts it later using pageLoading.
			animateRefresh();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			// Collapsing the action view stops the loading indicator, and cookies are synced after
			// each finished page.
			if (refreshItem != null)
				MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url){
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * Expanding the refresh action view shows loading. It does nothing until the menu exists.
	 */
	protected final void animateRefresh(){
		if (refreshItem != null){
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	protected String getActivityTitleForAnalytics(){ return getString(R.string.Custompage334469_activity_title); }
	protected String getActivityTypeForAnalytics(){ return "Custom Page"; }
	protected boolean getHandleCustomWindowColor(){ return false;	}

	protected boolean isDetailActivity(){ return false; }
	public String[] getParentClassNamesArray(){
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable(){
		// The parent counts as reachable only when ThemeChecker matches the "material" theme.
		return helper.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled(){ return true; }

	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);if ((themeId == -1))
		{
			int targetTheme = ThemeResolver.resolve(this);

			this.themeId = targetTheme;
		}
		
		
		setToolbarTitle(R.string.Custompage334469_activity_title);
		// The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
		// call getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new NavigationClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are stored under this app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// On API 21+, mixed content uses compatibility mode and third-party cookies are accepted
		// for this WebView.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		// zoomEnabled drives pinch zoom, overview mode and wide viewport together, while the
		// on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);

		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);


		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// A download is first offered to an app for its URL and MIME type. If none exists, the URL
		// is opened through IntentHelper.openUrl, and only if that fails a toast appears.
		webView.setDownloadListener(new DownloadListener(){
								 public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
									 Intent intent = new Intent(Intent.ACTION_VIEW);
									 
									 intent.setDataAndType(android.net.Uri.parse(url), mimetype);
									 try {
										 startActivity(intent);	
									 } catch (android.content.ActivityNotFoundException ex) {
										 try {
										     IntentHelper.openUrl(webView.getContext(), url);
										 } catch (android.content.ActivityNotFoundException e2) {
										     Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
										 }	
									 }
								 }
								}
							   );


		 String customURL = "";
		
		Intent intent = getIntent();
		if (intent != null){
			customURL = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		

		if ( !(customURL == null || customURL.equals("")) ) {
			customURL = "file:///android_asset/Custompage334469" + customURL;
			webView.loadUrl(customURL);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);		
		} else {
			webView.loadUrl(getString(R.string.Custompage334469_webview_content));
		}
		
		// onDelayedAdLoad repeats this same ad load later.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);



		}
		
	/**
	 * The layout must contain webView1 and contentAdLayout, which onCreate looks up.
	 */
	protected void setContentView(){
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//inflate menu items
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// If a page started loading before the menu existed, the animation begins here.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading){
			animateRefresh();
		}

		return super.onCreateOptionsMenu(menu);
	}

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) { 
	  int itemId = item.getItemId();
		int id;
		
		id = R.id.refresh;
		// Refresh reloads the current page and reports the item as handled even when there is no
		// WebView.
		if (id == itemId) {		
		  if (webView != null) {
		    webView.reload();
		  }			
		  return true;
		}

	  return super.onOptionsItemSelected(item);
	}	
	  
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes the WebView and restarts cookie syncing, which onPause stops.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * Calls the named no-argument WebView method by reflection. A missing method, an access
	 * failure or an exception thrown inside it is silently ignored.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null){
			try {
				java.lang.reflect.Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	//if the keycode is the back button, and webview can go back
	if(keyCode == KeyEvent.KEYCODE_BACK) {
		// Back steps through WebView history first, and only reaches the base handling when there
		// is no history left.
		if (webView.canGoBack()) {  
			//go to the previous page viewed
			webView.goBack();  
			return true;
		}	
	}
	return super.onKeyDown(keyCode, event);
	}
	  
	  
	@Override
	protected void onPause() {
		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A granted answer needs a non-empty result array with every entry granted. So [GRANTED,
		// DENIED] and an empty array from a cancelled request both deny. With no pending callback,
		// case 1 falls through to default and goes to the superclass.
		switch (requestCode) {
			case 1 : {
				// If request is cancelled, the result arrays are empty.
				if (geoCallback != null && geoOrigin != null) {
					boolean granted = false;
					if (grantResults.length > 0) {
						granted = true;
						for (int i : grantResults) {
							if (i != PackageManager.PERMISSION_GRANTED) {
								granted = false;
								break;
							}
						}
					}

					geoCallback.invoke(geoOrigin, granted, false);
					geoCallback = null;
					geoOrigin = null;
					return;
				}
			}
			default : {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	  
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  // This bundle is what onCreate restores from when no page extra is given.
	  webView.saveState(outState);
	}

}
