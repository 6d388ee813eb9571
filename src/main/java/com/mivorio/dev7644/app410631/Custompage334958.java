/*
 * Shows a single web page inside an embedded WebView and decides where each link the page opens
 * should go. onCreate sets up the WebView with two clients and a download listener. It then loads
 * either an asset path from a navigation extra, the saved state, or a URL from a string resource.
 * CustomWebViewClient sends every navigation through handleUrl, which launches external intents
 * for special schemes and lets the WebView load ordinary web URLs. CustomChromeClient stores
 * pending geolocation prompts in geoCallback and geoOrigin until onRequestPermissionsResult
 * answers them. The loading flag and refreshItem let the page callbacks and menu creation happen
 * in either order.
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

/**
 * An Activity for URL based activities.
 */
public class Custompage334958 extends MivorioActivity {
	/**
	 * Shared by all instances; isParentReachable uses it to test the current theme against
	 * "material".
	 */
	private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
	WebView webView;

	/**
	 * -1 means the theme has not been resolved yet, so onCreate fills this in from ThemeResolver
	 * only once.
	 */
	int cacheId = -1;




	/**
	 * Both location permissions are requested together with request code 1, which is the code
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Null until onCreateOptionsMenu runs, so every use of it checks for null first.
	 */
	MenuItem refreshItem;

	/**
	 * Does nothing before the menu exists; onCreateOptionsMenu calls it again if a page is already
	 * loading by then.
	 */
	protected final void showLoadingIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	private int lastIndex = -1;
	/**
	 * While true, handleUrl takes the fallback branch, and sms/smsto links skip their own check
	 * and fall into the general external-URI handling.
	 */
	private boolean useFallbackHandling = true;
	/**
	 * Set to true in onPageStarted and false in onPageFinished, so a menu built in the middle of a
	 * load can still show the indicator.
	 */
	private boolean loading = false;
	/**
	 * Controls both the WebView geolocation setting in onCreate and the prompt handler; while
	 * false, every geolocation prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings applied in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;


	/**
	 * Geolocation request waiting for the permission result.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	/**
	 * Set and cleared together with geoCallback, so one geolocation prompt at a time waits for the
	 * permission result.
	 */
	private String geoOrigin = null;

	/**
	 * WebChromeClient handling the database quota and geolocation prompts.
	 */
	private final class CustomChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. an estimate of 5 MB gives a quota of 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		public void onGeolocationPermissionsShowPrompt(String origin,
													   GeolocationPermissions.Callback callback) {

			// If geolocation is turned off, control goes straight to the denial further down.
			if (geolocationEnabled) {

				// The origin is allowed at once only when both permissions are already granted;
				// the final false asks the WebView not to keep the decision.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334958.this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334958.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					 // Info: Callback wird hier noch nicht ausgefuehrt, erst im onRequestPermissionsResult
					geoCallback = callback;
					geoOrigin = origin;

					// A rationale dialog appears if either permission needs one.
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage334958.this, Manifest.permission.ACCESS_FINE_LOCATION);
					showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage334958.this, Manifest.permission.ACCESS_COARSE_LOCATION);

					if (showRationale) {
						String text = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int result) {
								// OK starts the runtime request, which is answered later in
								// onRequestPermissionsResult; Cancel denies the stored origin
								// right away.
								switch (result) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334958.this,
												locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};
						// Dismissing the dialog without pressing a button also denies, so the page
						// is not left waiting for an answer.
						DialogInterface.OnCancelListener dialogCancel = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Custompage334958.this)
								.setMessage(text)
								.setPositiveButton(android.R.string.ok, dialog)
								.setNegativeButton(android.R.string.cancel, dialog)
								.setOnCancelListener(dialogCancel)
								.create().show();
					} else {
						// no explanation needed, we can request the permission
						ActivityCompat.requestPermissions(Custompage334958.this,
								locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Answers only a pending geolocation prompt; other request codes, or code 1 with nothing
		// pending, go to the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allowed = false;
			// An empty result array counts as denied; otherwise every entry must be granted, so
			// [GRANTED, DENIED] gives false.
			if (grantResults.length > 0) {
				allowed = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}
			geoCallback.invoke(geoOrigin, allowed, false);
			// Clearing both fields makes the check above fail for any later result, so the same
			// callback is never invoked twice.
			geoCallback = null;
			geoOrigin = null;
			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}




	/**
	 * Tracks the last URL it handled in lastUrl, which the about:blank case below uses to decide
	 * what to reopen or reload.
	 */
	private final class CustomWebViewClient extends WebViewClient {
		String lastUrl = "";

		/** 
		 * Resource loaded into the web view.
		 * @param view WebView where the resource was loaded.
		 * @param url URL of the resource.
		 */
		@Override public final void onLoadResource(WebView view, String url) {
			
		}


		@Override
		public final void onPageFinished(final WebView view, String url) {
			// Ends the loading state, collapses the indicator, and pushes the current cookies to
			// persistent storage.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {

			// The flag is set before the indicator is shown, so a menu created later still picks
			// up the loading state.
			loading = true;
			showLoadingIndicator();

				}

		/**
		 * Error loading the main document.
		 * @param view WebView for which the error occured.
		 * @param errorCode Error code.
		 * @param description Error description.
		 * @param failedUrl URL that failed to load.
		 */
		@Override
		public final void onReceivedError(WebView view, int errorCode,
										  String description, String failedUrl) {

		}

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

        /**
         * Used on API 24 and above; it passes the request's Uri to the same handleUrl logic as the
         * string variant.
         */
        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

			Uri uri = request.getUrl();

			return handleUrl(view, uri);

        }

        @Override
		public final boolean shouldOverrideUrlLoading(WebView view, String strUrl) {

			// A null or empty URL is consumed and never loaded, but it is still recorded as
			// lastUrl.
			if (strUrl == null || strUrl.equals("")) {
				lastUrl = strUrl;
				return true;
			}

			Uri uri = Uri.parse(strUrl);
			return handleUrl(view, uri);
		}

		/**
		 * Returns true when the app consumed the URL (launched it elsewhere or showed an error)
		 * and false when the WebView should load it. App links are checked first, then tel, sms
		 * (fallback off only), mailto, geo, market and vnd.youtube, then the fallback split.
		 */
		private boolean handleUrl(WebView view, Uri uri){
			String scheme = uri.getScheme();
			String url = uri.toString();

			// App links are checked before any scheme test, so they never reach the handlers
			// below.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334958.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}


			// ACTION_DIAL opens the dialer with the number filled in; it does not place a call.
			if ("tel".equals(scheme)) {
				/* if the scheme is phone, start in dial mode */
				launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				/* consume the link, nothing to do */
				return true;
			}
			/* sms links are only handled here when the fallback handling is off */
			if (!useFallbackHandling && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
				launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			/* if the URL has the mail schema, process it in a special way */
			if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			/* if the URL has the geo schema, process it in a special way */
			if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			/* if the URL has the market schema, process it in a special way */
			if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			// In fallback mode, web URIs load in place and any other URI is converted by
			// IntentFactory.toExternalUri and opened through IntentHelper.openUrl.
			if (useFallbackHandling) {
				Uri intentUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						/* Let the WebView load this URL itself */
						return false;
					}
					// Any exception from the conversion or from opening, other than
					// ActivityNotFoundException, is handled by the outer catch.
					intentUri = IntentFactory.toExternalUri(uri);
					url = intentUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), url);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					} else if (intentUri != null) {
						/* If we managed to build the intent, display its original URL in the
						 * message */
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				}
			} else {
				// Without fallback handling, this asset URL is loaded by the WebView directly.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				}
				// For about:blank, lastUrl is parsed again. A special scheme is sent back through
				// handleUrl, and its result is ignored. Anything else is reloaded with loadUrl.
				// The blank page itself is always consumed.
				if ("about:blank".equalsIgnoreCase(url)) {
					/* Giving about:blank special treatment. */
					uri = Uri.parse(lastUrl);
					boolean specialUri = false;
					if (uri != null) {
						String lastScheme = uri.getScheme();
						// For example, a lastUrl of "tel:123" here opens the dialer again instead
						// of showing a blank page.
						specialUri = (("mivorio".equals(lastScheme)) || ("tel".equals(lastScheme)) || ("mailto".equals(lastScheme)) || ("geo".equals(lastScheme)) || ("market".equals(lastScheme)) || ("vnd.youtube".equals(lastScheme)) || ("sms".equals(lastScheme)) || ("smsto".equals(lastScheme)));
					}
					if (specialUri) {
						/* If it matches any of the above, we'll process the special URI */
						handleUrl(view, uri);
					} else {
						/* Otherwise, let's reload the last URL */
						view.loadUrl(lastUrl);
					}
					return true;
				}
				// Every other URL is recorded and left for the WebView to load.
				lastUrl = url;
				return false;
			}
		}

		/**
		 * lastUrl is updated before the launch, so a failed launch still changes it; handleUrl
		 * ignores the boolean result.
		 */
		private boolean launchUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * An errorMessageRes of 0 skips the toast when no activity can handle the intent.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessageRes) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageRes != 0) {
					Toast.makeText(getApplicationContext(), errorMessageRes, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}


	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override protected String getActivityTitleForAnalytics() {
	return getString(R.string.Custompage334958_activity_title);
	}

	@Override protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

    protected void setContentView(){
	    setContentView(R.layout.webview_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.matchesTheme(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}



	/**
	 * Calls a public no-argument WebView method by name through reflection. Lookup, access and
	 * invocation failures are silently ignored, and nothing happens if webView is still null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView == null) return;
		try {
			Method method;
			method = WebView.class.getMethod(methodName);
			method.invoke(webView);
		} catch (NoSuchMethodException e) {

		} catch (IllegalAccessException e) {

		} catch (InvocationTargetException e) {

		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected void onResume() {
		super.onResume();
		// Resumes the WebView and restarts cookie syncing; onPause below undoes both in the same
		// order.
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saved state is restored in onCreate only when no navigation extra is present.
        webView.saveState(outState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// Resolves the theme id only on the first creation of this instance.
		if (cacheId == -1) {
			cacheId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334958_activity_title);


		/* This is needed to sync cookies between sessions */
		CookieSyncManager.createInstance(this);

		WebView wv = (WebView) findViewById(R.id.webView1);
		webView = wv;

		wv.setWebChromeClient(new CustomChromeClient());


		if (geolocationEnabled) {
			wv.getSettings().setGeolocationEnabled(true);
		}
		
		wv.setWebViewClient(new CustomWebViewClient());

		wv.getSettings().setJavaScriptEnabled(true);

		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		wv.getSettings().setLightTouchEnabled(true);

		wv.getSettings().setDatabaseEnabled(true);
		// Database storage is placed under the app's own private data directory.
		wv.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		wv.getSettings().setDomStorageEnabled(true);

		// From Lollipop on, mixed content is allowed in compatibility mode and third-party cookies
		// are accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wv.getSettings().setMixedContentMode(  WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE	);
			CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);

		}

		if (android.os.Build.VERSION.SDK_INT > 7) {
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Zooming setup.
		wv.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom still works, but no on-screen zoom buttons are shown.
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setSupportZoom(zoomEnabled);
		wv.getSettings().setLoadWithOverviewMode(zoomEnabled);
		wv.getSettings().setUseWideViewPort(zoomEnabled);


				// A download is first offered to any app that can view the URL with its MIME type,
				// then passed to IntentHelper.openUrl, and only if both fail is a toast shown.
				wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String afterHash = "";
		Intent intent = getIntent();
		if (intent != null) {
			afterHash = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		if (afterHash != null && ! afterHash.equals("")) {
			String url = "file:///android_asset/Custompage334958" + afterHash;
			wv.loadUrl(url);
		} else if (savedInstanceState != null) {
            wv.restoreState(savedInstanceState);
		} else {

			wv.loadUrl(getString(R.string.Custompage334958_webview_content));

		}


				// The content ad goes into this layout here, and is loaded again into the same
				// layout in onDelayedAdLoad.
				LinearLayout l = (LinearLayout) findViewById(R.id.contentAdLayout);
		com.mivorio.dev7644.app410631.AdLoader.loadAd(this, l, com.mivorio.dev7644.app410631.AdConfig.Placement.CONTENT);

		}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout l = (LinearLayout) findViewById(R.id.contentAdLayout);
		com.mivorio.dev7644.app410631.AdLoader.loadAd(this, l, com.mivorio.dev7644.app410631.AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu theMenu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, theMenu);
		// The item is captured so the page callbacks can expand or collapse it later.
		refreshItem = theMenu.findItem(R.id.refresh);

		if (loading) {
			showLoadingIndicator();
		}





		boolean r = super.onCreateOptionsMenu(theMenu);
		return r;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Refresh reloads the current page and is consumed even if no WebView exists yet.
		if (itemId == R.id.refresh) {
			if (webView != null) {
				webView.reload();
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through the WebView history first and leaves the activity only
		// when there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
