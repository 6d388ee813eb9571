/*
 * Hosts one WebView page: onCreate configures the view and loads either an asset page named by an
 * intent extra or a default URL, and a nested WebViewClient decides for each link whether the view
 * loads it or an intent hands it to another app. A nested chrome client answers geolocation
 * prompts, parking the pending callback and origin in activity fields until a dialog or
 * onRequestPermissionsResult (request code 1) answers them. The WebView client and the options
 * menu share pageLoading and refreshItem, so the refresh action view is expanded while a page
 * loads and collapsed when it finishes. Pause and resume are forwarded to the WebView by
 * reflection, alongside starting and stopping cookie sync.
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
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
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

public class Custompage334452 extends MivorioActivity {
	
	/**
	 * Shared by every instance; only isParentReachable uses it, to test the current theme.
	 */
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
	
	
	WebView webView;
	
	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks it first.
	 */
	MenuItem refreshItem;
	
	/**
	 * -1 means not resolved yet, so onCreate asks ThemeResolver at most once per instance.
	 */
	int themeId = -1;
	
	private int endPage = -1;
	/**
	 * While true, handleUrlOverride sends every link not caught by an earlier scheme check into
	 * its internal navigation branch, so the sms, asset, about:blank and pass-through branches
	 * below it run only when this is false.
	 */
	private boolean internalNavigation = true;
    private boolean pageLoading = false;
    /**
     * While false, every geolocation prompt is denied at once and the WebView setting is never
     * switched on.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds the built-in zoom, zoom support, overview mode and wide viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Both are requested together under request code 1, and the result handler allows the origin
     * only if every one is granted.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Set only while a permission dialog or system request is open; a newer prompt overwrites an
     * unanswered one, and the result handler clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
	
    /**
     * Looks up a public no-argument WebView method by name and calls it; a null view, a missing or
     * inaccessible method, or an exception thrown inside it all end the call silently.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Method unavailable, ignore
            }
        }
    }
	
	private final class PageChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url,
		        String databaseIdentifier, long currentQuota,
		        long estimatedSize, long totalUsedQuota,
		        WebStorage.QuotaUpdater quotaUpdater) {
		    // Grants twice the estimated size, e.g. an estimate of 5,000,000 bytes yields a
		    // 10,000,000-byte quota.
		    quotaUpdater.updateQuota(estimatedSize * 2);
		}

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // The last argument false means the WebView does not keep this answer, so the
                // origin is asked again next time.
                callback.invoke(origin, false, false);
                return;
            }

            if (ContextCompat.checkSelfPermission(Custompage334452.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Custompage334452.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Both permissions are already held, so the origin is allowed immediately without
                // any prompt.
                callback.invoke(origin, true, false);

            } else {
                // Stored so the dialog listeners and onRequestPermissionsResult can answer the
                // page later.
                geoCallback = callback;
                geoOrigin = origin;

                // When Android advises a rationale for either permission, an explanation dialog
                // comes before the system request; otherwise the system request is made directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334452.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage334452.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String request = getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int buttonId) {
                            switch (buttonId) {
                                case AlertDialog.BUTTON_POSITIVE:
                                    // The answer arrives in onRequestPermissionsResult under
                                    // request code 1.
                                    ActivityCompat.requestPermissions(Custompage334452.this, locationPermissions, 1);
                                    break;

                                case AlertDialog.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog with back or a touch outside denies the request, so
                    // the page does not wait forever for an answer.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    new AlertDialog.Builder(Custompage334452.this)
                            .setMessage(request)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create().show();
                } else {
                    ActivityCompat.requestPermissions(Custompage334452.this, locationPermissions, 1);
                }
            }
        }
	}

	private final class PageWebViewClient extends WebViewClient {

		/**
		 * Records the last link handled, so the about:blank branch can reload it or run it again.
		 */
		String lastUrl = "";
		
		/**
		 * Returns true only when startActivity does not throw; any exception, including a failure
		 * inside IntentHelper, shows a toast and returns false.
		 */
		private boolean openUriWithIntent(Uri uri, String schemeStr) {
			boolean bRet = false;
			
			lastUrl = uri.toString();
			
			try {
				Intent intent = IntentHelper.createIntent(uri, schemeStr);
				startActivity(intent);
				
				bRet = true;
			} catch (Exception ex) {
	    		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			
			return bRet;
		}
		
		/**
		 * An errorMsgId of 0 suppresses the toast when no activity can take the intent.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMsgId) {
			boolean bRet = false;
			lastUrl = uri.toString();
			
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				
				bRet = true;
			} catch (Exception ex) {
				if (errorMsgId != 0)
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
			}
			
			return bRet;
		}
		
        /**
         * Returns false when the WebView should load the link itself and true when the link is
         * consumed; the first matching branch wins, so their order decides, for example, that tel
         * links are dialed even while internalNavigation is true.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            boolean bRet = false;
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Links recognised by UriUtils.isAppLink are always consumed, whether or not they
            // open.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334452.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                bRet = true;
            } else if ("tel".equals(scheme)) {

                // ACTION_DIAL only fills in the dialer; the link counts as consumed even when no
                // dialer exists.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);

                bRet = true;

            } else if (!internalNavigation && ("sms".equals(scheme) || "smsto".equals(scheme))) {

                // Reached only with internalNavigation off; with it on, sms links fall to the
                // internal branch and are opened through IntentFactory.toExternalUri.
                String schemeStr = scheme;
                Uri origUri = IntentFactory.prepareUri(uri, 5432);

                openUriWithIntent(origUri, schemeStr);
                bRet = true;

            } else if ("mailto".equals(scheme)) {

                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);

                bRet = true;

            } else if ("geo".equals(scheme)) {

                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);

                bRet = true;

            } else if ("market".equals(scheme)) {

                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);

                bRet = true;

            } else if ("vnd.youtube".equals(scheme)) {

                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);

                bRet = true;

            } else if (internalNavigation) {
                // Declared outside the try so the catch can tell whether the failure came before
                // or after the URI was resolved.
                Uri resolvedUri = null;
                String urlStr = null;
                try {
                    // Web links return false so the WebView loads them itself. Any other link
                    // is resolved and opened outside, and returns true.
                    if (UriUtils.isWebUri(uri)) {

                        // In-app navigation
                        lastUrl = url;
                        bRet = false;

                    } else {
                        // Non-web links are converted and opened outside; a missing app only shows
                        // a toast, and the link is still consumed.
                        resolvedUri = IntentFactory.toExternalUri(uri);
                        urlStr = resolvedUri.toString();

                        try {
                            IntentHelper.openUrl(view.getContext(), urlStr);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = urlStr;

                        bRet = true;
                    }
                } catch (Exception ex) {
                    // Any other exception also consumes the link, and the toast names the most
                    // specific form of it known.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();

                        bRet = true;
                        lastUrl = url;
                    } else {
                        // A non-null resolvedUri means conversion succeeded and the failure came
                        // later, so the resolved form is reported.
                        if (resolvedUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(resolvedUri)), Toast.LENGTH_SHORT).show();
                            bRet = true;
                            lastUrl = urlStr;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

                            bRet = true;
                            lastUrl = url;
                        }
                    }
                }

            } else if ("file:///android_asset/webkit/".equals(url)) {

                // The asset webkit directory URL is left to the WebView to load.
                bRet = false;

            } else if ("about:blank".equalsIgnoreCase(url)) {

                // A load of about:blank is replaced: if lastUrl had one of these external schemes,
                // that link is handled again, otherwise lastUrl itself is reloaded; e.g. lastUrl
                // "tel:123" opens the dialer again and returns true.
                Uri uriLast = Uri.parse(lastUrl);
                boolean bUseLast = false;

                if (uriLast != null) {
                    String schemeLast = uriLast.getScheme();

                    if ("mivorio".equals(schemeLast) ||
                            "tel".equals(schemeLast) ||
                            "mailto".equals(schemeLast) ||
                            "geo".equals(schemeLast) ||
                            "market".equals(schemeLast) ||
                            "vnd.youtube".equals(schemeLast) ||
                            "sms".equals(schemeLast) ||
                            "smsto".equals(schemeLast)) {
                        bUseLast = true;
                    }
                }

                if (bUseLast) {
                    // The replayed URL is not about:blank, so the nested call does not come back
                    // to this branch.
                    handleUrlOverride(view, uriLast);
                    bRet = true;
                } else {
                    view.loadUrl(lastUrl);
                    bRet = true;
                }

            } else {
                // In-app navigation (pass through)
                lastUrl = url;
                // Reached only with internalNavigation off, for any link none of the checks above
                // matched.
                bRet = false;
            }

            return bRet;
        }

		@Override
        @TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

			// The newer overload takes the URL from the request and shares the same logic.
			return handleUrlOverride(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bRet = false;
	    	
			// A null or empty URL is consumed, so nothing loads, and lastUrl stores it as given.
			if(url == null || url.equals("")) {
		        lastUrl = url;
		        bRet = true;
			} else {
				bRet = handleUrlOverride(view, Uri.parse(url));
			}
			
			return bRet;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag lets a menu created in the middle of a load still show the indicator.
			pageLoading = true;
			showLoadingIndicator();
		}
		
		@Override
		public void onLoadResource(WebView view, String resourceURL) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null)
			    android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			// Pushes cookies set by the finished page to storage.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}
	
	/**
	 * Uses the expanded action view of the refresh item as a loading indicator; before the menu
	 * exists this does nothing.
	 */
	protected final void showLoadingIndicator() {
		if (refreshItem != null)
		    android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}
	
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage334452_activity_title);
    }
    
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }		

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		// The parent screen is reachable only when the helper reports the "material" theme.
		return activityHelper.matchesTheme(this, "material");
	}
	
	@Override
	protected void setContentView() {
        setContentView(R.layout.webview_main);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Custompage334452_activity_title);
		
		// Must exist before onPageFinished, onResume and onPause call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this); 
		
		webView = (WebView) findViewById(R.id.webView1);
		// Both clients are installed before any URL is loaded, so the first navigation already
		// goes through them.
		webView.setWebChromeClient(new PageChromeClient());
		if (geolocationEnabled)
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Points the database store at the app's own data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        // On API 21 and above, mixed content uses compatibility mode and third-party cookies are
        // accepted for this view.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
		if (Build.VERSION.SDK_INT > 7)
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		{
			// Built-in zoom with the on-screen buttons hidden leaves pinch zoom only, when zoom is
			// enabled.
			webView.getSettings().setBuiltInZoomControls(zoomEnabled);
			webView.getSettings().setDisplayZoomControls(false);

			webView.getSettings().setSupportZoom(zoomEnabled);
			webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
			webView.getSettings().setUseWideViewPort(zoomEnabled);
		}

		// A download first goes to a viewer for its URL and MIME type, then to
		// IntentHelper.openUrl, and only if both find no activity does a toast appear.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

				final Intent intent = new Intent(Intent.ACTION_VIEW);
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

		String page = "";
		
		Intent intent = this.getIntent();
		if (intent != null)
		{
			// The extra is a path appended to the asset prefix below.
			page = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}		
		
		// With no page extra, a saved bundle restores the WebView history, e.g. after rotation;
		// otherwise the default content string is loaded.
		if (page == null || page.equals(""))
		{
		    if (savedInstanceState != null) {
		        webView.restoreState(savedInstanceState);
		    } else {
                webView.loadUrl(getString(R.string.Custompage334452_webview_content));
		    }
		}
		else
		{
			webView.loadUrl("file:///android_asset/Custompage334452" + page);
		}
        
		// Load any ads
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);		
	   }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resumes the WebView after the activity resumes, then restarts cookie syncing.
		callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result with no pending prompt, go to the superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else {
            boolean allowed = false;
            // An empty result array, as on a cancelled request, stays denied; e.g. [GRANTED,
            // DENIED] also gives false.
            if (grantResults.length > 0) {
                allowed = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }

            geoCallback.invoke(geoOrigin, allowed, false);
            // Clearing both fields makes a later, unrelated result fall through to the superclass.
            geoCallback = null;
            geoOrigin = null;
        }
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
	protected void onPause() {
		super.onPause();
		
		// Pauses the WebView and stops cookie syncing until the next resume.
		callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView history; onCreate restores it only when no page extra is present.
        webView.saveState(outState);
    }
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves the activity only from the first
		// page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so showLoadingIndicator and onPageFinished can expand and collapse its action view.
        refreshItem = menu.findItem(R.id.refresh);

		// A load that started before the menu existed shows its indicator now.
		if (pageLoading) {
			showLoadingIndicator();
		}
		
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			// The refresh item is reported as handled even when there is no WebView to reload.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onDelayedAdLoad() {
		// After the superclass hook, the content ad is loaded into the same layout that onCreate
		// uses.
		super.onDelayedAdLoad();
		
		// Load any ads
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);		
	}	
}
