/*
 * Shows configured or bundled web content in a WebView screen and decides, link by link, whether
 * the WebView loads a URL or hands it to another app by scheme. Navigation, load progress and
 * downloads flow through the nested WebViewClient and the download listener, while page loads also
 * drive the toolbar refresh spinner through the shared loading flag. Geolocation prompts from
 * pages are turned into Android runtime permission requests, with the prompt's callback and origin
 * held in fields until onRequestPermissionsResult answers them. Activity lifecycle callbacks are
 * forwarded to the WebView, and cookie syncing starts and stops with them.
 */
package com.mivorio.dev7644.app410631;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.lang.reflect.Method;

/**
 * Web content screen; onCreate must run before the lifecycle and menu callbacks below, since they
 * use the WebView and cookie sync manager it sets up.
 */
public class Custompage334947 extends MivorioActivity {
	WebView webView;

	MenuItem refreshItem;
	/**
	 * -1 marks the mode as unresolved, so onCreate resolves it once.
	 */
	int windowColorMode = -1;
	private int lastState = -1;
	/**
	 * When true, any non-web URI not matched by an earlier scheme branch is sent to an outside
	 * app; the SMS branch and the file and about:blank branches are reached only when it is false.
	 */
	private boolean externalSchemesEnabled = true;
    /**
     * Set on page start and cleared on page finish, so a menu created mid-load can still show the
     * spinner.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and whether page prompts can ever be
     * allowed.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Held across the asynchronous permission request and cleared once onRequestPermissionsResult
     * answers it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Requested together with request code 1, which onRequestPermissionsResult matches to find its
     * own result.
     */
    private static String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION };
    private static MivorioActivity.ThemeChecker themeChecker = new ThemeChecker();

	private final class CustomWebChromeClient extends WebChromeClient {
        /**
         * With geolocation on, grants at once if both location permissions are held; otherwise it
         * stores the prompt and asks the system, showing a rationale dialog first when the
         * platform says one is due. With geolocation off, it denies straight away.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage334947.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Custompage334947.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // We already have permissions for it
                    callback.invoke(origin, true, false);
                    return;
                }

                // Stored before any request because the answer arrives later in
                // onRequestPermissionsResult, not here.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        Custompage334947.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(
                                Custompage334947.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously, but didn't click on "Don't ask again".
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK starts the system request, whose result still comes back through
                            // onRequestPermissionsResult; Cancel denies the page at once, and the
                            // final false means the choice is not remembered.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334947.this,
                                            locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        }
                    };
                    // Dismissing the dialog without a button also denies, so the page gets an
                    // answer whichever way the dialog closes.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Custompage334947.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(cancelListener)
                            .create().show();
                    return;
                }

                // No rationale needed, request the permissions directly
                ActivityCompat.requestPermissions(
                        Custompage334947.this, locationPermissions, 1);
                return;
            }

            // Allow or disallow depending on geolocationEnabled
            callback.invoke(origin, geolocationEnabled, false);
        }

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimated, so an estimate of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	/********************************************************************
	 * WebView Client to handle URL changes, etc.
	 ********************************************************************/
	private final class CustomWebViewClient extends WebViewClient {
		/**
		 * Last URL routed or handed off, even when launching failed; the about:blank branch uses
		 * it to return to the previous target.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Builds the intent through IntentHelper for the given scheme; any launch exception shows
		 * a generic toast and returns false.
		 */
		private boolean launchUriIntent(final Uri uri, final String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
			}
			catch (Exception ex) {
				Toast.makeText(getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();

				return false;
			}

			return true;
		}

		/**
		 * A toast id of 0 makes failure silent; either way the caller gets false on failure.
		 */
		private boolean launchIntentOrToast(final String action, final Uri uri, final int toastResourceId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			}
			catch (Exception ex) {
				if (toastResourceId != 0) {
					Toast.makeText(getApplicationContext(),
							toastResourceId,
							Toast.LENGTH_SHORT).show();
				}

				return false;
			}

			return true;
		}

		/**
		 * Returns true when the URL is consumed here and false to let the WebView load it. The
		 * checks run in order: app links, then fixed schemes, then the external catch-all, then
		 * the special internal URLs, so a URI matching several conditions takes the first branch.
		 */
		private boolean handleUrlLoading(final WebView view, final Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			if (UriUtils.isAppLink(uri)) {
				if (IntentHelper.openAppLink(Custompage334947.this, uri) == false) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				// Recorded even if opening failed, so a later about:blank returns to this link.
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				// phone number
				launchIntentOrToast(Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				// The helper's result is ignored; the URL is consumed whether or not a dialer
				// opened, so the WebView never tries to load it.
				return true;
			}
			else if (externalSchemesEnabled == false && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				// open SMS handlers
				launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				// email
				launchIntentOrToast(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				// Map address or location
				launchIntentOrToast(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				// Google Play Store
				launchIntentOrToast(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				// YouTube Native link
				launchIntentOrToast(Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			else if (externalSchemesEnabled) {
				// Try to open the link externally
				Uri outUri = null;
				String outUrl = null;
				try {
					// Plain web addresses stay inside the WebView even in external mode.
					if (UriUtils.isWebUri(uri)) {
						// Let the WebView load it
						lastUrl = url;
						return false;
					}

					outUri = IntentFactory.toExternalUri(uri);
					outUrl = outUri.toString();

					// Only a missing handler is caught here; other failures fall to the outer
					// catch and its fallback toasts.
					try {
						IntentHelper.openUrl(view.getContext(), outUrl);
					} catch (ActivityNotFoundException ex) {
						// No app found to handle it
						Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = outUrl;
					return true;
				}
				catch (Exception ex) {}

				// Picks which address to show in the failure toast: the original for web URIs, the
				// converted one if conversion finished, otherwise the original.
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
							Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}
				else if (outUri != null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(outUri)),
							Toast.LENGTH_SHORT).show();
					lastUrl = outUrl;
				}
				else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}
				// Consumed even after a failure, so the WebView does not load an address it was
				// meant to hand off.
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(url)) {
				// Load as normal
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				// Can't let this one through, go back to before it
				final Uri lastUri = Uri.parse(lastUrl);
				// A last URL with one of these schemes is routed again through this method,
				// reopening the outside app instead of letting the WebView load it; any other last
				// URL is reloaded in the WebView.
				if (lastUri != null) {
					final String scheme2 = lastUri.getScheme();
					final boolean isUnknown = "mivorio".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2)
							|| "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2)
							|| "sms".equals(scheme2) || "smsto".equals(scheme2);

					if (isUnknown) {
						handleUrlLoading(view, lastUri);
						return true;
					}
				}
				view.loadUrl(lastUrl);

				return true;
			}
			else {
				// Let the WebView try to handle it internally
				lastUrl = url;
				return false;
			}
		}

		@Override
		@TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24 and later deliver a request object, which gets the same routing as the string
			// overload.
			return handleUrlLoading(view, request.getUrl());
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so nothing is loaded, and lastUrl takes that value.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}
			return handleUrlLoading(view, Uri.parse(url));
		}

		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag lets onCreateOptionsMenu restore the spinner if the menu is built after
            // this point.
            loading = true;
            showRefreshSpinner();
        }

		@Override public void onPageFinished(WebView view, String url) {
            loading = false;
            // refreshItem is null until the options menu is created, so early page loads skip the
            // menu update.
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

			// Flushes cookies to storage after every finished page.
			CookieSyncManager.getInstance().sync();
		}

		// Ignore any error and allow the WebView to deal with it
		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
	}

    /**
     * Does nothing until onCreateOptionsMenu has stored refreshItem.
     */
    protected final void showRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334947_activity_title);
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
		// The parent screen counts as reachable only under the theme named "material".
		return themeChecker.matchesTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved only while the field still holds the -1 marker.
		if (windowColorMode == -1) {
			windowColorMode = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage334947_activity_title);

		// Must run before the getInstance calls in onResume, onPause and onPageFinished, which
		// require an existing instance.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());
		// The flag must also be set for onGeolocationPermissionsShowPrompt to grant anything.
		if (geolocationEnabled) {
		    webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		// use HTML5 Database Storage
		webView.getSettings().setDatabaseEnabled(true);
		// Places HTML5 database files in the app's own databases directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie settings exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag switches pinch zoom, zoom support, overview mode and wide viewport together;
		// the on-screen zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to a viewer app by URL and MIME type; if none exists it falls back
		// to opening the URL generically, then to a toast.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// We just get the viewer for the download (user can then choose how to handle it)
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Load custom content
		String navigationPage = null;
		final Intent intent = getIntent();
		if (intent != null) {
			// Extra naming a page inside the bundled assets.
			navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		// Check for launch options
		if (navigationPage != null && !navigationPage.equals("")) {
			String webViewUrl = "file:///android_asset/Custompage334947" + navigationPage;

			webView.loadUrl(webViewUrl);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Custompage334947_webview_content));
		}

		// The layout must contain contentAdLayout or the ad loader gets null.
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Stored so the WebViewClient callbacks can expand and collapse the refresh spinner.
        refreshItem = menu.findItem(R.id.refresh);

        // A page that started loading before the menu existed gets its spinner here.
        if (loading) {
            showRefreshSpinner();
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content ad
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Loads the content ad into the same container as onCreate once the delayed load fires.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * KeyDown event
     */
   	@Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		// Check if the key event was the Back button and if there's history
   	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
   	        webView.goBack();
   	        return true;
   	    }
   	    // If it wasn't the Back key or there's no web page history, bubble up to the default
   	    // system behavior (probably exit the activity)
   	    return super.onKeyDown(keyCode, event);
   	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh reloads the current page; the spinner comes back through onPageStarted.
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

	/**
	 * Looks up a public no-argument WebView method by name and calls it; missing methods or failed
	 * calls are ignored, so a lifecycle forward becomes a no-op rather than an error.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch(NoSuchMethodException ex) {}
			catch (IllegalAccessException ex) {}
			catch (InvocationTargetException ex) {}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView after the activity, then stops cookie syncing until onResume restarts
		// it.
		invokeWebViewMethod("onPause");

		// Stop syncing cookies to the DB
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] unresolvedPermissions, int[] grantResults) {
		// Only need to handle result if it's our request
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, unresolvedPermissions, grantResults);
			return;
		}

		// Allowed only if every result is granted, so [GRANTED, DENIED] gives false, and an empty
		// array, as from an interrupted request, also gives false.
		boolean didAllow = false;

		if (grantResults.length > 0) {
			didAllow = true;
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					didAllow = false;
					break;
				}
			}
		}

		// Answers the page, then clears the stored prompt so a later unrelated result with code 1
		// passes to the superclass.
		pendingGeoCallback.invoke(pendingGeoOrigin, didAllow, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView, then restarts cookie syncing stopped in onPause.
		invokeWebViewMethod("onResume");

		// Start syncing cookies to the DB
		CookieSyncManager.getInstance().startSync();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which is used only when no navigation extra is
		// present.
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
		// The layout must provide webView1 and contentAdLayout, which onCreate looks up by id.
		setContentView(R.layout.webview_main);
	}

}
