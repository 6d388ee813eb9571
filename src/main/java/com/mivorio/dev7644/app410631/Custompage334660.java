/*
 * Hosts one WebView screen that loads an asset page named by an intent extra, a saved WebView
 * state, or a default URL from string resources, and keeps the refresh menu item expanded while a
 * page loads. PageWebViewClient sends each navigation through handleUrl, which hands app links and
 * tel, mailto, geo, market and vnd.youtube links to other apps and, while overrideIntents is true,
 * opens any non-web URI externally, recording each target in lastUrl. PageChromeClient answers
 * geolocation prompts, parking the WebView callback and origin in geoCallback and geoOrigin until
 * onRequestPermissionsResult receives request code 1. Lifecycle methods pause and resume the
 * WebView and cookie syncing together.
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

public class Custompage334660 extends MivorioActivity {
	/**
	 * Fine and coarse location are checked and requested as a pair, and the geolocation prompt
	 * reads index 0 and index 1 separately.
	 */
	private static String[] locationPermissions =
			new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
	private static ThemeChecker themeChecker = new ThemeChecker();
	/**
	 * -1 marks the theme as not yet resolved, so onCreate resolves it only once per instance.
	 */
	int themeResource = -1;
	WebView webView;
	MenuItem refreshItem;

	private int savedIndex = -1;

	/**
	 * When true, handleUrl opens every non-web URI outside the WebView and the sms branch is
	 * skipped.
	 */
	private boolean overrideIntents = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be built after a load has already started.
	 */
	private boolean pageLoading = false;
	/**
	 * Controls both the WebView geolocation setting and the prompt handler; while false, every
	 * page request for location is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives five zoom and viewport settings in onCreate, so they stay consistent.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds a geolocation prompt that is waiting on a runtime permission answer; set together with
	 * geoOrigin and cleared together after the result arrives.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	// Calls a no-argument WebView method by reflection, ignoring failures
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			Method m;
			try {
				// The method is looked up by name with no parameters on each call, so a name with
				// no public match leaves the WebView untouched.
				m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException unused) {
			} catch (IllegalAccessException unused) {
			} catch (InvocationTargetException unused) {
			}
		}
	}

	/**
	 * Expanding the refresh item's action view shows the loading indicator; before the menu exists
	 * this does nothing, which is why onCreateOptionsMenu checks pageLoading again.
	 */
	protected final void showRefreshing() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334660_activity_title);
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
		// The parent screen is reachable only when the current theme matches "material".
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

  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeResource == -1) {
			themeResource = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage334660_activity_title);
    
    // The CookieSyncManager instance must exist before onPause, onResume and onPageFinished call
    // getInstance on it.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);

    webView.setWebChromeClient(new PageChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

	  webView.setWebViewClient(new PageWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
    // Web databases are stored under the app's own data directory, built from the package name.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie acceptance exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Built-in zoom follows zoomEnabled, but the on-screen buttons stay hidden, so zooming is
		// by pinch only.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads go first to any app that views the URL with its MIME type, then to
		// IntentHelper.openUrl, and a toast is shown only when both find no activity.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e2) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e3) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// url can become null when the extra is absent, which the check below treats like an empty
		// value.
		String url = "";
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

    if (url != null && !url.equals("")) {
      url = "file:///android_asset/Custompage334660" + url;
      webView.loadUrl(url);
		} else {
			// Saved history is restored only when no page extra was given; otherwise the default
			// URL from resources is loaded.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage334660_webview_content));
			}
		}
		// The content ad is also requested again in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// Covers a load that started before the menu was inflated, so the indicator still appears.
		if (pageLoading) {
			showRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first steps through WebView history, and the activity handles it only once there is
    // nothing to go back to.
    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
  	int id = item.getItemId();
  	// Refresh is consumed even when webView is null, so the superclass never sees it.
  	if (id == R.id.refresh) {
  		if (webView != null) {
  			webView.reload();
  		}
  		return true;
  	}
  	return super.onOptionsItemSelected(item);
	}

  @Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing; onResume reverses both in the same order.
		invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
	}

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
    // Only request code 1 with a pending prompt is handled here; other results, or a result with
    // no stored callback, go to the superclass.
    if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else {
      boolean permitted = false;
      // Access is granted only if the array is non-empty and every entry is granted, e.g.
      // [GRANTED, DENIED] gives false and an empty array counts as denial.
      if (grantResults.length > 0) {
        permitted = true;
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            permitted = false;
            break;
          }
        }
      }
      // The final false asks WebView not to remember the decision; clearing the fields afterwards
      // stops a later result from reusing a stale callback.
      geoCallback.invoke(geoOrigin, permitted, false);
      geoCallback = null;
      geoOrigin = null;
    }
  }

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
	}

  @Override
  public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate so back history survives recreation.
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


	private final class PageWebViewClient extends WebViewClient {
		/**
		 * The last navigation target, used to replay or reload a link when about:blank is
		 * requested.
		 */
		String lastUrl = "";
		@Override
 		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
      // Cookies are flushed after every finished page.
      CookieSyncManager.getInstance().sync();
		}

		@Override
 		public final void onPageStarted(WebView view, String url, Bitmap favIcon) {
			pageLoading = true;
			showRefreshing();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

		/**
		 * The API 24 overload forwards the request URI, while the older overload parses the string
		 * first; both end in handleUrl.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
 		public final boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			// A null or empty URL is consumed without loading anything.
			if (urlString != null && !urlString.equals("")) {
				return handleUrl(view, Uri.parse(urlString));
			} else {
				lastUrl = urlString;
				return true;
			}
		}
    
    /**
     * Returns true when the WebView must not load the URI itself and false to let it load; app
     * links are checked before any scheme, and named schemes before the general external-handling
     * branch.
     */
    private boolean handleUrl(WebView view, Uri uri) {
  		String scheme = uri.getScheme();
  		String uriString = uri.toString();
  		
  		if (UriUtils.isAppLink(uri)) {
        if (!IntentHelper.openAppLink(Custompage334660.this, uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
							UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
      	}
        lastUrl = uri.toString();
        return true;
    	}
  	
  		// tel:xxxxxxxxxx
  		if ("tel".equals(scheme)) {
  			// tel links become dial URIs, and ACTION_DIAL opens the dialer without placing the
  			// call.
  			Uri dialUri = UriUtils.toDialUri(uri);
  			openIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(dialUri, 5432), R.string.dialer_not_available);
  			return true;
  		}
  	
  		// sms:xxxxxxxxxx
  		if (!overrideIntents && ("sms".equals(scheme) || "smsto".equals(scheme))) {
  			Uri smsUri = IntentFactory.prepareUri(uri, 5432);
  			openIntentUri(smsUri, scheme);
  			return true;
  		}
  	
  		// mailto:user@example.com
  		if ("mailto".equals(scheme)) {
  			openIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
  			return true;
  		}
  	
  		// geo:...
  		if ("geo".equals(scheme)) {
  			openIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
  			return true;
  		}
  	
  		// market://details?id=...
  		if ("market".equals(scheme)) {
  			openIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
  			return true;
  		}
  	
  		// vnd.youtube:...
  		if ("vnd.youtube".equals(scheme)) {
  			openIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
  			return true;
  		}
  	
  		// Web URIs return false so they load in place; anything else is converted by
  		// IntentFactory.toExternalUri and opened with IntentHelper.openUrl.
  		if (overrideIntents) {
  			Uri safeUri = null;
  			String safeUrl = null;
        try {
  				if (UriUtils.isWebUri(uri)) {
            lastUrl = uriString;
            return false;
          }

  				safeUri = IntentFactory.toExternalUri(uri);
  				safeUrl = safeUri.toString();
  				try {
  					IntentHelper.openUrl(view.getContext(), safeUrl);
  				} catch (ActivityNotFoundException e2) {
  					Toast.makeText(getApplicationContext(),
  							R.string.no_app_found_to_open_url,
  							Toast.LENGTH_SHORT).show();
  				}
  	
          lastUrl = safeUrl;
          return true;
  			} catch (Exception ignored) {
  			}

        if (UriUtils.isWebUri(uri)) {
          String msg = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
          Toast.makeText(getApplicationContext(),
							msg,
							Toast.LENGTH_SHORT).show();
      		lastUrl = uriString;
      		return true;
        }
        // A non-null safeUri means conversion succeeded before the failure, so the converted form
        // is shown and recorded.
        if (safeUri != null) {
          Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(safeUri)),
							Toast.LENGTH_SHORT).show();
          lastUrl = safeUrl;
          return true;
        }
        Toast.makeText(getApplicationContext(),
						getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
						Toast.LENGTH_SHORT).show();
        lastUrl = uriString;
        return true;
  		} else if ("file:///android_asset/webkit/".equals(uriString)) {
  			return false;
  		}

  		// On about:blank, replay the previous link if it used a non-web scheme, else reload it
  		if ("about:blank".equalsIgnoreCase(uriString)) {
  			boolean prevIsCustom = false;
  			// e.g. lastUrl "tel:123" is dispatched again through handleUrl, while an https lastUrl
  			// is simply reloaded.
  			Uri lastUri = Uri.parse(lastUrl);
  			if (lastUri != null) {
  				scheme = lastUri.getScheme();
  				if ("mivorio".equals(scheme) ||
  						"tel".equals(scheme) ||
  						"mailto".equals(scheme) ||
  						"geo".equals(scheme) ||
  						"market".equals(scheme) ||
  						"vnd.youtube".equals(scheme) ||
  						"sms".equals(scheme) ||
  						"smsto".equals(scheme)) {
  					prevIsCustom = true;
  				}
  			}
  			if (prevIsCustom) {
          handleUrl(view, lastUri);
  				return true;
  			} else {
  				view.loadUrl(lastUrl);
  				return true;
  			}
      }
  		// Any other URI is recorded and left for the WebView to load.
  		lastUrl = uriString;
      return false;
    }

		/**
		 * lastUrl is set before launching, so it holds the target even when no activity is found;
		 * an errorMessageId of 0 suppresses the toast.
		 */
		private boolean openIntent(String action, Uri uri, final int errorMessageId) {
  		lastUrl = uri.toString();

			try {
        Intent i = new Intent(action, uri);
        startActivity(i);
        return true;
      } catch (Exception ignored) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
      }
    }

		/**
		 * Like openIntent, but the intent comes from IntentHelper.createIntent and failure always
		 * shows the generic no-app message.
		 */
		private boolean openIntentUri(Uri uri, String scheme) {
  		lastUrl = uri.toString();

  		try {
  			Intent intent = IntentHelper.createIntent(uri, scheme);
  			startActivity(intent);
  		} catch (Exception ignored) {
  			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
  			return false;
  		}
  		return true;
    }
	}

	private final class PageChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
												  long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. an estimate of 5,000,000 bytes becomes a quota
			// of 10,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
    
    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin,
            final GeolocationPermissions.Callback callback) {
      if (!geolocationEnabled) {
        callback.invoke(origin, false, false);
      } else {
        // When both permissions are already held, the origin is allowed at once and nothing is
        // stored.
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334660.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) &&
                (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334660.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED)) {
          callback.invoke(origin, true, false);
        } else {
          // Stored so onRequestPermissionsResult or the dialog listeners can answer this prompt
          // later.
          geoCallback = callback;
          geoOrigin = origin;

          // If the system suggests a rationale for either permission, a dialog explains it first:
          // OK requests permissions with code 1, while Cancel or dismissing the dialog denies the
          // origin immediately.
          if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334660.this, locationPermissions[0]) ||
                  ActivityCompat.shouldShowRequestPermissionRationale(Custompage334660.this, locationPermissions[1])) {
            String message = getString(R.string.location_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Custompage334660.this, locationPermissions, 1);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    geoCallback.invoke(geoOrigin, false, false);
                    break;
                }
              }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                geoCallback.invoke(geoOrigin, false, false);
              }
            };
            new android.support.v7.app.AlertDialog.Builder(Custompage334660.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .setOnCancelListener(cancelListener)
                    .create()
                    .show();
          } else {
            // Without a rationale, permissions are requested directly, and the answer arrives in
            // onRequestPermissionsResult with code 1.
            ActivityCompat.requestPermissions(Custompage334660.this, locationPermissions, 1);
          }
        }
      }
    }
	}
}
