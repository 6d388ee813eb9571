/*
 * Shows a single web page in a WebView under a toolbar, with a banner ad loaded into a layout
 * below it. onCreate configures the WebView settings, installs ChromeClient and NavigationClient,
 * then loads one of three things: an asset page named by an intent extra, the saved WebView state,
 * or a URL from a string resource. NavigationClient decides which links stay in the WebView and
 * which are handed to other apps through intents, and it keeps lastUrl so that a later about:blank
 * load can be replayed. ChromeClient answers geolocation prompts; when runtime location permission
 * is missing it parks the callback and origin in the pendingLocation fields until
 * onRequestPermissionsResult answers them for request code 1. Page start and finish events toggle
 * pageLoading and the refresh item's action view, and onCreateOptionsMenu replays that state if
 * the menu is built while a page is still loading.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Custompage334218 extends MivorioActivity {

    ///////////////////////////////////////
    // Global members
    ///////////////////////////////////////
	private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Shared by every instance; it is read only by isParentReachable, which tests for the
	 * "material" theme.
	 */
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();


    // MARK: Activity callbacks
    ///////////////////////////////////////

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * -1 marks the value as not yet resolved; onCreate fills it from ThemeResolver.
	 */
	int appId = -1;

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (appId == -1)
			appId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Custompage334218_activity_title);

		// The CookieSyncManager instance is created here because onPause, onResume and
		// onPageFinished all call getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());
		// geolocationEnabled is false from its initializer and nothing in this class assigns it,
		// so this branch is skipped and ChromeClient denies every geolocation prompt.
		if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new NavigationClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name, for example
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// The mixed content setting and the third-party cookie call both need API 21, so older
		// devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			// Allow third party cookies.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}


		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}


		// The following section adds zooming support to WebView controls
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        webView.getSettings().setDisplayZoomControls(false);
	
		// The following line enables zoom
        webView.getSettings().setSupportZoom(zoomEnabled);
	
		// The following two lines add multi-touch zoom support
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are not stored by the WebView: the URL is offered to an app that views its
		// MIME type, then to IntentHelper.openUrl, and a toast appears only when both throw
		// ActivityNotFoundException.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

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

        // Load a URL content
		String navigationPage = "";
		Intent i = getIntent();
		if (i != null)
			navigationPage = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		if (navigationPage == null || navigationPage.equals(""))
		{
			// Saved state is restored only when no navigation extra is given; an extra always wins
			// over the saved history.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				String url = getString(R.string.Custompage334218_webview_content);
				webView.loadUrl(url);
			}
		}
		else
		{
			// Show the content provided in 'navigationPage'
			navigationPage = "file:///android_asset/Custompage334218" + navigationPage;
			webView.loadUrl(navigationPage);
		}


        // onDelayedAdLoad repeats this same call into contentAdLayout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}


	/// WebView handling
	///////////////////////////////////////

	WebView webView;

    /**
     * When true, sms and smsto links skip openIntentUri, and every link that is not a web URI is
     * sent to an external app from the native-handler block in handleUrlOverride.
     */
    private boolean useNativeHandlers = true;
    /**
     * Written by NavigationClient's page callbacks and read in onCreateOptionsMenu, so a menu
     * created mid-load still starts the refresh animation.
     */
    private boolean pageLoading = false;

	/**
	 * Looks up a public no-argument WebView method by name and calls it reflectively; lookup,
	 * access and invocation failures are all swallowed, and nothing happens while webView is null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (this.webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(this.webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

    /**
     * Stays null until onCreateOptionsMenu runs, which is why both the start and the collapse of
     * the animation check it first.
     */
    MenuItem refreshItem;

	/**
	 * The loading indicator is the refresh item's expanded action view; onPageFinished collapses
	 * it again.
	 */
	final protected void startRefreshAnimation() {
        if (refreshItem != null) {
            {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            }
        }
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334218_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.matchesTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		// The item is kept so the page callbacks can expand and collapse it later.
		refreshItem = menu.findItem(R.id.refresh);

        // Update the state if the page is loading
        if (pageLoading)
            startRefreshAnimation();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Refresh reloads the page and returns true even when webView is null, so the event is
		// consumed either way.
		switch (item.getItemId()) {
		case R.id.refresh:
			if (this.webView != null)
				this.webView.reload();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed alongside the activity, and cookie syncing is stopped
		// and restarted in the same pairs.
		invokeWebViewMethod("onPause");

		// Sync cookies.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");

		// Sync cookies.
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the history into the same bundle that onCreate passes to restoreState.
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
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load the banner ad
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota request is granted at twice the estimated size, so an estimate of 5 MB is
            // answered with a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Check Android permissions.
                boolean hasFine = (ContextCompat.checkSelfPermission(Custompage334218.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                boolean hasCoarse = (ContextCompat.checkSelfPermission(Custompage334218.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

                // No permissions.
                if (!hasFine || !hasCoarse) {
                    // Save the callback for later use (if needed).
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;

                    // Pending permissions or first time asking for permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334218.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334218.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Pending permissions (Fine or Coarse).
                        String requestText = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener locationDialogOnClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int button) {
                                // Make sure button response is clicked, not grey space outside the dialog.
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Positive button (Request permissions).
                                        ActivityCompat.requestPermissions(Custompage334218.this, LOCATION_PERMISSIONS, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel (No).
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog with back or an outside touch denies the origin,
                        // the same as pressing Cancel.
                        DialogInterface.OnCancelListener locationDialogOnCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder locationPermissionDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage334218.this).setMessage(requestText);

                        locationPermissionDialogBuilder.setPositiveButton(android.R.string.ok, locationDialogOnClickListener);
                        locationPermissionDialogBuilder.setNegativeButton(android.R.string.cancel, locationDialogOnClickListener);

                        locationPermissionDialogBuilder.setOnCancelListener(locationDialogOnCancelListener);

                        locationPermissionDialogBuilder.create().show();
                    } else {
                        // First time asking for permission (Fine or Coarse).
                        ActivityCompat.requestPermissions(Custompage334218.this, LOCATION_PERMISSIONS, 1);
                    }

                    return;
                } else {
                    // All permissions exist, allow this origin.
                    callback.invoke(origin, true, false);
                }
            } else {
                // Geolocation disabled.
                callback.invoke(origin, false, false);
            }

        }
    }

    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked callback and origin is handled here; every other
        // result goes to the superclass.
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
            if (grantResults.length > 0) {
                boolean allGranted = true;

                // A single non-granted entry denies the origin, so [GRANTED, DENIED] gives false;
                // an empty result array, as from an interrupted request, also denies. The fields
                // are cleared afterwards so a later result is not applied to an old prompt.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }

                // If all resources were granted, allow.
                pendingLocationCallback.invoke(pendingLocationOrigin, allGranted, false);
                pendingLocationCallback = null;
                pendingLocationOrigin = null;
            } else {
                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                pendingLocationCallback = null;
                pendingLocationOrigin = null;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private final class NavigationClient extends WebViewClient {

		/**
		 * Remembers the last URL this client handled, so that an about:blank load can reopen or
		 * reload it.
		 */
		String lastUrl = "";

        /**
         * Returns true when the WebView must not load the URI itself. Checks run in order: app
         * links, then fixed schemes, then the native-handler block, then the asset and about:blank
         * special cases.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {

            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334218.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }


			if ("tel".equals(scheme)) {
                // tel links open the dialer with the number filled in rather than placing a call.
                startIntentAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
			}
			// sms and smsto are caught here only while native handlers are off; otherwise they
			// reach the native-handler block below.
			if ((!Custompage334218.this.useNativeHandlers) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openIntentUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
                startIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Every path in this block returns, so the code after it runs only when
			// useNativeHandlers is false.
			if (Custompage334218.this.useNativeHandlers) {
				Uri browserUri = null;
				String browserUrl = null;
				try {
					// URIs the WebView can load itself stay in the WebView.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					// Attempt to open how a browser would open. 
					browserUri = IntentFactory.toExternalUri(uri);

					browserUrl = browserUri.toString();

					try {
						IntentHelper.openUrl(view.getContext(), browserUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = browserUrl;
					return true;

				} catch (Exception ex) {
					// If the attempt to behave as a browser failed, report the URI that could not be opened.
					if (UriUtils.isWebUri(uri)) {
						// Specific error.
						Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT).show();
					} else if (browserUri != null) {

						// Error for the browser URI.
						Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(browserUri)),
                                Toast.LENGTH_SHORT).show();

						lastUrl = browserUrl;
						return true;
					} else {

						// Fallback error.
						Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT).show();
					}

					lastUrl = url;
					return true;
				}
			}

			// The asset webkit folder is loaded by the WebView itself.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			// about:blank replays the last URL: if its scheme is one handled externally, such as
			// mailto, that intent is launched again and the blank page is blocked; otherwise
			// lastUrl is reloaded in the WebView. With the initial empty lastUrl the scheme is
			// null, so the empty string is loaded.
			if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);

				boolean isMivorioUri = false;

				if (lastUri != null) {

					String lastScheme = lastUri.getScheme();

					isMivorioUri = "mivorio".equals(lastScheme) || "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
							|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}

				if (isMivorioUri) {
					handleUrlOverride(view, lastUri);

					return true;
				} else {

					view.loadUrl(lastUrl);
					return true;
				}
			}

			lastUrl = url;
			return false;
		}

        /**
         * lastUrl is recorded before the launch is attempted, so the about:blank replay works even
         * when no app responds. Any exception shows a toast (unless the message id is 0) and
         * returns false; the callers ignore the result.
         */
        private boolean startIntentAction(String action, Uri data, int commonErrorMessageResourceId) {
            lastUrl = data.toString();

            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (commonErrorMessageResourceId != 0)
                    Toast.makeText(getApplicationContext(), commonErrorMessageResourceId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Builds the intent from the URI and its scheme through IntentHelper; any failure shows
         * the generic "no app" toast.
         */
        private boolean openIntentUri(Uri data, String scheme) {
            lastUrl = data.toString();

            try {
                Intent intent = IntentHelper.createIntent(data, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * This API 24 request overload and the older string overload both route into
         * handleUrlOverride.
         */
        @TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is never loaded; it is blocked, and lastUrl is set to it.
			if (url != null && !url.equals(""))
				return handleUrlOverride(view, Uri.parse(url));

			lastUrl = url;
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading so that a menu created later can restore the refresh
            // animation.
            Custompage334218.this.pageLoading = true;
            Custompage334218.this.startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            // Clears the loading flag, collapses the refresh indicator if the menu exists, and
            // flushes cookies to storage.
            Custompage334218.this.pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

			// Sync cookies.
			CookieSyncManager.getInstance().sync();
		}

		/**
		 * Load errors are ignored here, so the WebView shows its own error page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // NOP
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}
	}
}
