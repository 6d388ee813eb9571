/*
 * Shows a web page in a WebView inside a toolbar activity. The page is an asset path named by an
 * intent extra, or else saved WebView state, or else a URL from a string resource.
 * CustomWebViewClient decides for each navigation whether the WebView loads the URL or hands it to
 * another app through an intent, and it records the last URL so an about:blank navigation can be
 * replayed. Page start and finish switch the shared loading flag and expand or collapse the
 * refresh item's action view. CustomWebChromeClient answers geolocation prompts and parks the
 * callback until onRequestPermissionsResult gets the runtime result for request code 1.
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

/**
 * Activity hosting a single WebView; its fields are shared between the lifecycle callbacks and the
 * two inner client classes.
 */
public class Custompage334454 extends MivorioActivity {
	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * rely on onCreate having run first.
	 */
	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs, so every user checks it before use.
	 */
	MenuItem refreshMenuItem;
	
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334454_activity_title);
	}
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
	protected boolean isDetailActivity() {
		return false;
	}
	
	/**
	 * -1 means the style is not resolved yet; onCreate fills it once from ThemeResolver.
	 */
	int styleId = -1;
	
	/**
	 * Requested together under request code 1; onRequestPermissionsResult grants location only if
	 * every entry in this array is granted.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
	
	private int pendingRequestId = -1;
	@Override
	protected void setContentView()
	{		
		setContentView(R.layout.webview_main);
	}
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	protected boolean isParentReachable()
	{
		// The parent is reachable only when the theme check for "material" matches this activity.
		return activityHelper.matchesTheme(this, "material");
	}
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	/**
	 * When true, URLs not caught by the earlier scheme checks in handleUrl are either left to the
	 * WebView or sent out as intents; when false, sms and smsto links go through launchUriIntent
	 * and other URLs reach the later branches.
	 */
	private boolean intentHandlingEnabled = true;
	
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because a
     * page can start loading before the menu exists.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
	private boolean zoomControlsEnabled = true;
    /**
     * The callback and origin are set as a pair; onRequestPermissionsResult answers the prompt
     * only when both are non-null and then clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    // Calls a no-argument WebView method by name, ignoring any failure
    private void invokeWebViewMethod(String methodName) {
        if (webView == null) {
            return;
        }
        try {
            WebView.class.getMethod(methodName).invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Expanding the refresh item's action view shows the progress state; onPageFinished collapses
     * it again.
     */
    protected final void showLoadingIndicator() {
        if (refreshMenuItem == null) {
            return;
        }
        MenuItemCompat.expandActionView(refreshMenuItem);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);		
		refreshMenuItem = (MenuItem)menu.findItem(R.id.refresh);

		boolean val = false;		
		
		// Show the loading indicator if a page started loading before the menu was created
		if(loading) {
			showLoadingIndicator();
		}
		
		// val starts false, so the result is just what the superclass returns.
		val |= super.onCreateOptionsMenu(menu);
		return val;
	}
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Reloads the current page and consumes the event even when webView is null.
			case R.id.refresh:
			{
				if(webView != null)
					webView.reload();
				
				return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if(styleId == -1) {
			styleId = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Custompage334454_activity_title);			
		
		// The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
		// call getInstance, so it is created before the WebView is set up.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomWebChromeClient());		
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new CustomWebViewClient());
		
		// Enables javascript in webview
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		// Enables database functionality
		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's own data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        // Enable Web Storage
        webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookies require API 21 or later, so older devices
		// skip both.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if(Build.VERSION.SDK_INT > 7){			
			// Enables plugins
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);		    
	    }
		
		// One flag drives pinch zoom, overview mode and wide viewport together; the on-screen zoom
		// buttons stay hidden whatever the flag is.
		webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomControlsEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
		webView.getSettings().setUseWideViewPort(zoomControlsEnabled);
		// A download is first offered to any app that views the URL with its MIME type. If none
		// exists, IntentHelper.openUrl is tried, and a toast appears only when that also finds no
		// app.
		webView.setDownloadListener(new DownloadListener() {
             public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                 Intent intent = new Intent(Intent.ACTION_VIEW);  
                 intent.setDataAndType(Uri.parse(url), mimetype);
	               try	{
	                 	Custompage334454.this.startActivity(intent);
	               } catch (ActivityNotFoundException ex) {
	              	 try {
	              	     IntentHelper.openUrl(webView.getContext(), url);
	              	 } catch (ActivityNotFoundException e2) {
	              	     Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	              	 }
	               }
             }
        });	

		String webPage = "";
		
		Intent intent = getIntent();
		String linkPath = null;
		// getStringExtra returns null when the extra is absent, so both null and the empty default
		// fall through to the later branches.
		if (intent != null)
			webPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
				
		if (webPage != null && !webPage.equals("")) {
			linkPath = "file:///android_asset/Custompage334454" + webPage;
			webView.loadUrl(linkPath);
		} else if(savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {			
			webView.loadUrl(getString(R.string.Custompage334454_webview_content));
		}
		
		 AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);			
	}
	
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		 // Loads into the same content ad layout that onCreate uses.
		 AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);		 
	}
	@Override
	protected void onDestroy() {		
        super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, and the activity handles the key only when there
		// is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches both requestPermissions calls in CustomWebChromeClient; any other code,
        // or no parked prompt, goes to the superclass.
        if ((requestCode == 1) &&
                (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
            boolean anyDenied = false;
            if (grantResults.length > 0) {
                for (int result: grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        anyDenied = true;
                        break;
                    }
                }
            } else {
                anyDenied = true;
            }
            // For example, results [GRANTED, DENIED] set anyDenied, so the origin is refused; the
            // last argument false means the decision is not retained.
            pendingGeoCallback.invoke(pendingGeoOrigin, !anyDenied, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	@Override
	protected void onPause() {
		super.onPause();

        // The WebView is paused before cookie syncing stops; onResume undoes both in the same
        // order.
        invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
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
		// Writes into the same bundle that onCreate restores from when no page extra is given.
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
	
    /**
     * Routes every navigation through handleUrl, which returns true when the WebView must not load
     * the URL itself and false when it may.
     */
    private final class CustomWebViewClient extends WebViewClient {

        /**
         * The last URL loaded or sent out; an about:blank navigation replays it.
         */
        String lastUrl = "";

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            Uri url = request.getUrl();
            return handleUrl(webView, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
            // A null or empty URL is consumed so nothing loads, and it is stored as lastUrl.
            if (urlString == null || urlString.equals("")) {
                lastUrl = urlString;
                return true;
            }

            Uri url = Uri.parse(urlString);
            return handleUrl(webView, url);
        }

        /**
         * The checks run in a fixed order: app links first, then specific schemes, so the
         * intentHandlingEnabled branch only sees the remaining URLs. For example, "tel:555" goes
         * to the dialer and returns true.
         */
        private boolean handleUrl(WebView webView, Uri url) {
            String scheme = url.getScheme();
            String urlStr = url.toString();
            if (UriUtils.isAppLink(url)) {
                if (!IntentHelper.openAppLink(Custompage334454.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The number is extracted with UriUtils.getPhoneNumber before the dial URI is
                // built.
                launchIntentAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneNumber(url), 5432), R.string.dialer_not_available);
                return true;
            } else if (!intentHandlingEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.prepareUri(url, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (intentHandlingEnabled) {
                Uri intentUri = null;
                String intentUrlStr = null;
                try {
                    // URLs that UriUtils.isWebUri accepts are left for the WebView to load.
                    // Everything else is converted to an intent URI and opened outside the
                    // WebView.
                    if (UriUtils.isWebUri(url)) {
                        lastUrl = urlStr;
                        return false;
                    }
                    intentUri = IntentFactory.toExternalUri(url);
                    intentUrlStr = intentUri.toString();
                    try {
                        IntentHelper.openUrl(webView.getContext(), intentUrlStr);
                    } catch (android.content.ActivityNotFoundException je) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = intentUrlStr;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(url)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                    } else if (intentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrlStr;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = urlStr;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(urlStr)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                // about:blank is never shown. If the previous URL had one of the listed external
                // schemes, it is dispatched again; any other previous URL is reloaded in the
                // WebView.
                url = Uri.parse(lastUrl);
                boolean hasMfpUrl = false;
                if (url != null) {
                    scheme = url.getScheme();
                    if ("mivorio".equals(scheme) || "tel".equals(scheme)
                            || "mailto".equals(scheme) || "geo".equals(scheme)
                            || "market".equals(scheme) || "vnd.youtube".equals(scheme)
                            || "sms".equals(scheme) || "smsto".equals(scheme)) {
                        hasMfpUrl = true;
                    }
                }
                if (hasMfpUrl) {
                    // The nested result is ignored; the about:blank navigation is consumed either
                    // way.
                    handleUrl(webView, url);
                } else {
                    webView.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Plain navigation: the URL is remembered and the WebView loads it.
                lastUrl = urlStr;
                return false;
            }
        }

        /**
         * lastUrl is set before the attempt, so it is recorded even when no app is found;
         * handleUrl ignores the boolean result.
         */
        private boolean launchUriIntent(Uri url, String scheme) {
            lastUrl = url.toString();
            try {
                Intent intent = IntentHelper.createIntent(url, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * A messageId of 0 suppresses the toast on failure; lastUrl is recorded first, as in
         * launchUriIntent.
         */
        private boolean launchIntentAction(String action, Uri uri, int messageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if(messageId != 0) {
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {

        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            loading = false;
            if (refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Flushes cookies to storage once each page finishes loading.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView webView, String url,
                Bitmap favicon) {
            // Shows the indicator now if the menu exists; otherwise onCreateOptionsMenu shows it
            // later from the loading flag.
            loading = true;
            showLoadingIndicator();
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode,
                String description, String url) {

        }
    }

    private final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url,
                String databaseIdentifier, long currentQuota,
                long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Check to see if geolocation is enabled before trying to prompt for location access
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Custompage334454.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage334454.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // The prompt is parked until onRequestPermissionsResult, the dialog's Cancel
                // button or a dismissal answers it.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // If either permission warrants a rationale, a dialog explains first: OK requests
                // both permissions, while Cancel or dismissing denies the origin directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334454.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334454.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    final String msg = getString(R.string.location_permission_request);
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Custompage334454.this);
                    DialogInterface.OnClickListener okCancelDialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage334454.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    dialogBuilder.setMessage(msg).setPositiveButton(android.R.string.ok, okCancelDialogListener).setNegativeButton(android.R.string.cancel, okCancelDialogListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                } else {
                    // With no rationale needed, both permissions are requested at once under code
                    // 1.
                    ActivityCompat.requestPermissions(Custompage334454.this, locationPermissions, 1);
                }
            }
        }
    }
}
