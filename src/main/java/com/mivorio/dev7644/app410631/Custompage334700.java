/*
 * Hosts a WebView that shows either a bundled asset page chosen by an intent extra, a history
 * restored from a saved bundle, or a default URL from resources, and sends link clicks to other
 * apps by scheme. onCreate configures the view and attaches a chrome client for geolocation
 * prompts and storage quota, plus a web view client that tracks page loading and decides where
 * each link goes. The loading flag and the refresh menu item are shared between those callbacks
 * and the options menu, so progress shows whichever of the menu or the page load comes first. When
 * geolocation is enabled, a pending WebView callback and origin wait in fields until
 * onRequestPermissionsResult answers request code 1.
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

public class Custompage334700 extends MivorioActivity {

	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * rely on onCreate having run first.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs, which is why every use checks for null.
	 */
	MenuItem refreshItem;

    /**
     * A value of -1 means the theme is not resolved yet; onCreate resolves it once.
     */
    int themeId = -1;

	private int lastState = -1;

	/**
	 * When true, web links stay in the WebView and other links go to external apps; when false,
	 * sms links use launchIntentForUri and about:blank gets special recovery handling.
	 */
	private boolean handleExternalLinks = true;

	/**
	 * Set by onPageStarted and cleared by onPageFinished, so a menu created in the middle of a
	 * load can still show progress.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	/**
	 * Read once in onCreate, where it drives five zoom and viewport settings together.
	 */
	private boolean zoomEnabled = true;
    /**
     * Set together with pendingGeoOrigin when a permission request is needed and cleared together
     * after the answer; both being non-null means a request is waiting.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Both permissions are requested together under request code 1, the only code that
     * onRequestPermissionsResult handles itself.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private static MivorioActivity.ThemeChecker appHelper = new MivorioActivity.ThemeChecker();

	/**
	 * Looks up a public no-argument WebView method by name and calls it; lookup and invocation
	 * failures are swallowed, so the call becomes a no-op where the method is absent or before
	 * webView is set.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			}
			catch (NoSuchMethodException e) {
				// ignore
			}
			catch (IllegalAccessException e) {
				// ignore
			}
			catch (InvocationTargetException e) {
				// ignore
			}
		}
	}

	/**
	 * Expanding the refresh item's action view marks a load in progress; onPageFinished collapses
	 * it again.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334700_activity_title);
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
    public String[] getParentClassNamesArray(){
		// Parent activity class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {

		return false;
	}

	@Override
	protected boolean isParentReachable() {

        // The parent is reachable only when the current theme matches "material".
        return appHelper.matchesTheme(this, "material");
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

        if(themeId == -1){
            themeId = ThemeResolver.resolve(this);
        }

		setToolbarTitle(R.string.Custompage334700_activity_title);
		
		// Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
		// onPageFinished.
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
		// The database path is built from the package name, e.g. /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookies only exist from API 21, so older devices keep
		// their defaults.
		if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }
		if (Build.VERSION.SDK_INT > 7) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden even when built-in zoom is on, so zooming is by
		// gesture only.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download first tries ACTION_VIEW with the URL and its MIME type; if no activity
		// matches, it falls back to IntentHelper.openUrl, and if that also finds none, a toast
		// reports it.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		String initialPage = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			initialPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		
		
		// The extra wins over saved state, which wins over the default URL, so a recreated
		// activity that still has the extra reloads the asset page instead of restoring history.
		if (initialPage != null && !initialPage.equals("")) {

			String fullUrl = "file:///android_asset/Custompage334700" +  initialPage;
			webView.loadUrl(fullUrl);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Custompage334700_webview_content));
		}

	LinearLayout contentAdLayout;

		// An ad is loaded into the content layout on creation; onDelayedAdLoad repeats this for
		// the same placement.
		contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		// The refresh item is kept so the page callbacks can expand or collapse it; if a load is
		// already running, progress is shown at once.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshItem();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);

	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back steps through WebView history first; only when there is no history does the default
		// back handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Refresh reloads the current page, and the item is consumed even when webView is
				// null.
				webView.reload();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		// The WebView is paused by reflection and cookie syncing stops; onResume reverses both.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Other request codes, or a result with no pending geolocation request, go to the default
        // handler.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else {
            // Access is allowed only if the results are non-empty and every one is granted; for
            // example [GRANTED, DENIED] gives false, and an empty array, as after an interrupted
            // request, also gives false.
            boolean allowed = true;
            if (grantResults.length > 0) {
                // All permissions must be granted
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }
            else {
                allowed = false;
            }

            // Passing false for retain means the answer is not remembered, so the page is asked
            // again next time.
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
            // Clearing both fields ends the pending request, so a later result with code 1 falls
            // through to the default handler.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
    }
	
	@Override
	protected void onResume() {
		
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The saved history is what onCreate restores when no page extra is present.
		webView.saveState(bundle);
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

	/**
	 * Handles storage quota growth and geolocation prompts for pages in the WebView.
	 */
	private final class PageChromeClient extends WebChromeClient {
		
		/**
		 * The quota becomes twice the estimated size, e.g. an estimate of 5 MB gives a 10 MB
		 * quota.
		 */
		@Override
	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
	    		long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			
	        // Request twice the estimated size.
			quotaUpdater.updateQuota(estimatedSize * 2);
	    }

		/**
		 * With geolocation enabled and both location permissions already held, access is granted
		 * at once; otherwise the callback is parked and the system permission request is made,
		 * after a rationale dialog if one is due.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission (Custompage334700.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Custompage334700.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // We have permission, allow access to geolocation
                    callback.invoke(origin, true, false);
                }
                else {
                    // We don't have permission, request permission
                    pendingGeoCallback = callback;
                    // The parked callback and origin are answered later by
                    // onRequestPermissionsResult or by this dialog's deny paths.
                    pendingGeoOrigin = origin;

                    // The system request is made directly unless a rationale is due for either
                    // permission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage334700.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Custompage334700.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        // We can request the permission without explaining (either first time or "don't ask" was selected)
                        ActivityCompat.requestPermissions(Custompage334700.this,
                                locationPermissions, 1);
                    }
                    else {
                        // Explain why permission is required
                        String message = getString(R.string.location_permission_request);
                        // OK requests the permissions, whose answer arrives in
                        // onRequestPermissionsResult; Cancel denies the page at once.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334700.this,
                                                locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog without a button also denies the page.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Custompage334700.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }

                }
			}
			else {
				// With geolocation disabled, every page is denied without remembering the answer.
				callback.invoke(origin, false, false);
			}
		}
		
	}

	/**
	 * Tracks page loading for the refresh item and routes every link through handleUrl.
	 */
	private final class PageWebViewClient extends WebViewClient {
		/**
		 * Holds the last link routed or loaded; the about:blank branch of handleUrl uses it to
		 * reopen or reload that link.
		 */
		String lastUrl = "";
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Loading ends: the refresh item collapses and cookies are flushed to storage.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
				}
			CookieSyncManager.getInstance().sync();
			}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Loading starts: the flag lets a menu created later show progress as well.
			pageLoading = true;
			updateRefreshItem();
			}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

        /**
         * From API 24 the request-based overload is called; older versions call the string
         * overload, and both end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// A null or empty URL is consumed so the WebView loads nothing.
			if ((url == null) || (url.equals(""))) {
				lastUrl = url;
				return true;
			}
			
			Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
		}

        /**
         * Decides where a link goes. Returning true keeps the WebView from loading it, false lets
         * the WebView load it. Mivorio URIs are checked first, then the fixed schemes (tel,
         * sms/smsto, mailto, geo, market, vnd.youtube), then the external-link rule, so the order
         * of these branches sets which rule wins.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean handled = false;

            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // App links are handled before any scheme check, with a toast when they cannot be
            // opened.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334700.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                handled = true;
            }
            else if (!handleExternalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                handled = true;
            }
            else if ("mailto".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                handled = true;
            }
            else if ("geo".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                handled = true;
            }
            else if ("market".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                handled = true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                handled = true;
            }
            else if (handleExternalLinks) {
                Uri parsed = null;
                String urlString = null;
                try {
                    // Web URIs return false so the WebView loads them itself.
                    if (UriUtils.isWebUri(uri)) {
                        // Do nothing, we'll open it in the web view
                        lastUrl = uriString;
                        handled = false;
                    }
                    else {
                        // Open the link with an external app
                        parsed = IntentFactory.toExternalUri(uri);
                        urlString = parsed.toString();
                        try {
                            IntentHelper.openUrl(view.getContext(), urlString);
                            lastUrl = urlString;
                            handled = true;
                        }
                        catch (ActivityNotFoundException ex) {
                            // No application is registered to handle the URI
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            lastUrl = urlString;
                            handled = true;
                        }
                    }
                }
                catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                        handled = true;
                    }
                    else if (parsed != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsed)), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        handled = true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uriString;
                        handled = true;
                    }
                }
            }
            else {
                // This exact asset URL is always left to the WebView.
                if ("file:///android_asset/webkit/".equals(uriString)) {
                    handled = false;
                }
                else if ("about:blank".equalsIgnoreCase(uriString)) {
                    // Reopen an external link that led to a blank page, else reload the last URL
                    Uri prevUri = Uri.parse(lastUrl);
                    boolean openIt = false;
                    if (prevUri != null) {
                        String prevScheme = prevUri.getScheme();
                        // A previous link with one of these schemes is routed through handleUrl
                        // again; any other previous link is reloaded in the view.
                        if ("mivorio".equals(prevScheme) || "tel".equals(prevScheme) || "mailto".equals(prevScheme) ||
                                "geo".equals(prevScheme) || "market".equals(prevScheme) || "vnd.youtube".equals(prevScheme) ||
                                "sms".equals(prevScheme) || "smsto".equals(prevScheme)) {
                            openIt = true;
                        }
                    }
                    if (openIt) {
                        handleUrl(view, prevUri);
                    }
                    else {
                        view.loadUrl(lastUrl);
                    }
                    handled = true;
                }
                else {
                    // Any other URL is recorded and loaded by the WebView.
                    lastUrl = uriString;
                    handled = false;
                }
            }

            return handled;
        }

		/**
		 * Records the URI as lastUrl, builds the intent through IntentHelper for the given scheme
		 * and starts it; any exception gives a toast and a false result.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			boolean launched = false;
			try {

				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				launched = true;
			}
		    catch (Exception ex) {
		    	// No application is registered to handle the URI
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			
			return launched;
		}
		
		/**
		 * Records the URI as lastUrl and starts the given action; on any exception it shows
		 * errorMessage, and passing 0 suppresses the toast.
		 */
		private boolean launchIntentOrToast(String action, Uri uri, int errorMessage) {
			lastUrl = uri.toString();
			boolean launched = false;
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				launched = true;
			}
		    catch (Exception ex) {
		    	// No application is registered to handle the URI
		    	if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
		    	}
			}
			
			return launched;
		}
		
	}

}
