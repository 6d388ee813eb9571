/*
 * An Android activity that shows one page in a WebView and sends links it cannot load itself to
 * other apps. onCreate sets up the WebView and picks what to load: an asset path from the intent
 * extra, the saved WebView state, or a URL from a string resource. PageWebViewClient decides for
 * each navigation whether the WebView loads it or an Intent is launched, and keeps the last
 * handled URL in lastUrl. PageChromeClient answers geolocation prompts, keeping the callback and
 * origin in fields until onRequestPermissionsResult answers request code 1. pageLoading and
 * refreshItem link page-load events to the refresh menu item.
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

import com.mivorio.dev7644.app410631.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334467 extends com.mivorio.dev7644.app410631.MivorioActivity {

	WebView webView;
	MenuItem refreshItem;

	/**
	 * Both location permissions are requested together with request code 1, which
	 * onRequestPermissionsResult matches in its case 1.
	 */
	private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	//---------- Theme Handling -----------
	int configValue = -1;
    /**
     * Shared by all instances; isParentReachable uses it to test the current theme against
     * "material".
     */
    private static MivorioActivity.ThemeChecker compatHelper = new MivorioActivity.ThemeChecker();
	private int lastValue = -1;

    /**
     * Chooses the branch at the end of handleUrl. While true, sms and smsto links skip their own
     * branch and go to the generic external-URI path, and the about:blank replay logic is not
     * reached.
     */
    private boolean useSystemHandlers = true;

	/**
	 * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it because the
	 * menu can be built after a page has already started loading.
	 */
	private boolean pageLoading = false;

    /**
     * Read in onCreate and in onGeolocationPermissionsShowPrompt. With its initial value of false,
     * every page prompt is answered with a denial and no permission is requested.
     */
    private boolean geolocationEnabled = false;

    /**
     * One flag drives all five zoom and viewport settings in onCreate.
     */
    private boolean zoomControlsEnabled = true;

	/**
	 * Looks up a public no-argument WebView method by name and calls it on the current WebView. If
	 * the lookup or the call fails, the exception is caught and ignored, so the call has no
	 * effect.
	 */
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method invokedMethod = WebView.class.getMethod(methodName);
				invokedMethod.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

    /**
     * Hold a pending geolocation request between the prompt and the permission result. Both must
     * be non-null for case 1 of onRequestPermissionsResult to answer the page.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it
     * again. Does nothing until onCreateOptionsMenu has stored the item.
     */
    protected final void updateRefreshMenuItem() {
        if (refreshItem != null) {
            final MenuItem refreshItemObj = refreshItem;
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItemObj);
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.mivorio.dev7644.app410631.R.string.Custompage334467_activity_title);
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
		return getResources().getStringArray(com.mivorio.dev7644.app410631.R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// True only when the helper reports that this activity matches the "material" theme.
		return compatHelper.matchesTheme(this, "material");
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
		//---------- Theme Handling -----------
		if (configValue == -1) {
			// Resolved once per instance; -1 marks the value as not yet resolved.
			configValue = com.mivorio.dev7644.app410631.ThemeResolver.resolve(this);
		}
		setToolbarTitle(com.mivorio.dev7644.app410631.R.string.Custompage334467_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        // set up web view
        webView = (WebView)findViewById(com.mivorio.dev7644.app410631.R.id.webView1);
        // The layout set in setContentView must contain webView1, or the calls below fail on a
        // null WebView.
        webView.setWebChromeClient(new PageChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, so each app gets its own directory,
        // for example /data/data/<package>/databases/.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setDomStorageEnabled(true);

        // The mixed-content mode and third-party cookie calls exist only from Lollipop on, so they
        // are guarded by the API level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is only set when the API level is above 7.
        if (android.os.Build.VERSION.SDK_INT > 7) {
            // Try calling a setPluginState
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        // The on-screen zoom buttons stay hidden, so pinch zoom still works when
        // zoomControlsEnabled is true.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);

        // A download is passed to another app instead of being saved by the WebView. The first try
        // is a VIEW intent with the reported MIME type. The second is IntentHelper.openUrl. If
        // both find no app, a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    try {
                        IntentHelper.openUrl(webView.getContext(), url);
                    }
                    catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    	String url = "";
		Intent queryIntent = getIntent();
		if (queryIntent != null) {
    		url = queryIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    	}
    	
    	// A null or empty extra falls through, so a recreated activity without the extra restores
    	// its earlier WebView history.
    	if (url != null && !url.equals("")) {
    		url = "file:///android_asset/" + "Custompage334467" + url;
    		webView.loadUrl(url);
    	}
    	else if (savedInstanceState != null) {
    		webView.restoreState(savedInstanceState);
    	}
		else {
			webView.loadUrl(getString(com.mivorio.dev7644.app410631.R.string.Custompage334467_webview_content));
		}

		// Load ad
		AdLoader.loadAd(this, (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
    	// Expected to contain the refresh item; if it does not, refreshItem is null and the
    	// loading-state updates do nothing.
    	inflater.inflate(com.mivorio.dev7644.app410631.R.menu.webview_options_menu, menu);

    	refreshItem = menu.findItem(com.mivorio.dev7644.app410631.R.id.refresh);

        // Re-applies the loading state when the menu is built after onPageStarted has already run.
        if (pageLoading) {
            updateRefreshMenuItem();
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Repeats the onCreate ad request into the same layout when the base activity triggers a
		// delayed load.
		AdLoader.loadAd(this, (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back walks the WebView history first and leaves the activity only when there is no earlier
	  // page.
	  if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		  if (webView.canGoBack()) {
			  webView.goBack();
			  return true;
		  }
	  }
	  return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case com.mivorio.dev7644.app410631.R.id.refresh:
			// The refresh item is consumed even when there is no WebView to reload; every other
			// item goes to the base class.
			if (item.getItemId() == com.mivorio.dev7644.app410631.R.id.refresh) {
				if (webView != null) {
					webView.reload();
				}
			}

            return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Goes through reflection so that a missing WebView.onPause does nothing; cookie syncing
		// stops while the activity is in the background.
		callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Answers the page only when a geolocation prompt is pending; otherwise the result
                // goes to the base class.
                if ((geoCallback != null) && (geoOrigin != null)) {
                    // If request is cancelled, the result arrays are empty.
                    boolean permissionGranted = false;
                    if ((grantResults.length > 0)) {
                        permissionGranted = true;
                        // All entries must be granted. For example, {GRANTED, DENIED} stops at
                        // index 1 and gives false. An empty array leaves the result false.
                        for (int i = grantResults.length - 1; i >= 0; i--) {
                            if ((grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                                permissionGranted = false;
                                break;
                            }
                        }
                    }

                    // The last argument false means the decision is not remembered, so the page
                    // asks again next time. The fields are cleared so a later result cannot answer
                    // the same callback twice.
                    geoCallback.invoke(geoOrigin, permissionGranted, false);
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Mirrors onPause: resumes the WebView by reflection and restarts cookie syncing.
		callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The WebView state is written here after the activity state. onCreate restores it only
        // when no navigation extra is present.
        super.onSaveInstanceState(outState);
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
        // The layout must provide webView1 and contentAdLayout, which onCreate looks up by id and
        // casts.
        setContentView(com.mivorio.dev7644.app410631.R.layout.webview_main);
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * The last URL handled or loaded. The about:blank branch reads it to replay a blocked
         * external link or to reload the previous page.
         */
        String lastUrl = "";

        /**
         * From API 24 the request-based overload is called and passes straight to handleUrl; older
         * versions use the string overload below.
         */
        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked by returning true, and lastUrl takes that value.
            if (!(url==null || url.equals(""))) {
                return handleUrl(view, Uri.parse(url));
            }
            else {
                lastUrl = url;
                return true;
            }
        }

        /**
         * Returns true when the URL has been dealt with here and the WebView must not load it.
         * Returns false to let the WebView load it in place. App links are checked before any
         * scheme.
         */
        private boolean handleUrl(final WebView view, Uri uri) {

            String scheme = uri.getScheme();
            String url = uri.toString();

            // app link
            if (UriUtils.isAppLink(uri)) {
                // An app link never loads in the WebView; if no app opens it, a toast shows its
                // display form.
                if (!IntentHelper.openAppLink(Custompage334467.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                String numberString = UriUtils.getPhoneNumber(uri);
                // The phone number is taken out of the URI and rebuilt by the factory. DIAL opens
                // the dialer with the number filled in and does not place the call.
                uri = IntentFactory.prepareUri(numberString, 5432);

                String action = "android.intent.action.DIAL";
                int resIdForErrorMessage = com.mivorio.dev7644.app410631.R.string.dialer_not_available;
                return launchIntentOrToast(action, uri, resIdForErrorMessage);
            }
            else if (!useSystemHandlers && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                uri = IntentFactory.prepareUri(uri, 5432);
                return openUriWithIntent(uri, scheme);
            }
            else if ("mailto".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5418);

                String action = "android.intent.action.VIEW";
                int resIdForErrorMessage = com.mivorio.dev7644.app410631.R.string.no_email_clients_configured;
                return launchIntentOrToast(action, uri, resIdForErrorMessage);
            }
            else if ("geo".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5418);

                String action = "android.intent.action.VIEW";
                int resIdForErrorMessage = com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_map_location;
                return launchIntentOrToast(action, uri, resIdForErrorMessage);
            }
            else if ("market".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5432);
                String action = "android.intent.action.VIEW";
                int resIdForErrorMessage = com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_market_link;
                return launchIntentOrToast(action, uri, resIdForErrorMessage);
            }
            else if ("vnd.youtube".equals(scheme)) {
                uri = IntentFactory.prepareUri(uri, 5383);
                String action = "android.intent.action.VIEW";
                int resIdForErrorMessage = com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url;
                return launchIntentOrToast(action, uri, resIdForErrorMessage);
            }
            else {
                // Web URLs return false and load inside the WebView. Any other scheme is turned
                // into an external URI and passed to IntentHelper.openUrl. That path returns true even
                // when no app is found.
                if (useSystemHandlers) {
                    Uri intentUri = null;
                    String intentUrl = null;
                    // The try covers isWebUri, toExternalUri and the toString call. If one of them
                    // throws, the catch below still returns true and shows a failure toast.
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            lastUrl = url;
                            return false;
                        }
                        else {
                            intentUri = IntentFactory.toExternalUri(uri);
                            intentUrl = intentUri.toString();
                            try {
                                IntentHelper.openUrl(view.getContext(), intentUrl);
                            } catch (ActivityNotFoundException ex1) {
                                Toast.makeText(getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }

                            lastUrl = intentUrl;
                            return true;
                        }
                    }
                    catch (Exception ex2) {
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        }
                        else if (intentUri != null) {
                            Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = intentUrl;
                            return true;
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = url;
                        return true;
                    }
                }
                else if (!"file:///android_asset/webkit/".equals(url)) {
                    if ("about:blank".equalsIgnoreCase(url)) {
                        // About:blank stands in for the last URL. If that URL has one of the
                        // listed external schemes, it is dispatched again through handleUrl.
                        // Otherwise the previous page is loaded again.
                        uri = Uri.parse(lastUrl);
                        if (uri != null) {
                            scheme = uri.getScheme();
                            if (("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme))) {
                                // The result of the recursive call is ignored; about:blank itself
                                // is always blocked.
                                handleUrl(view, uri);
                                return true;
                            }
                        }

                        view.loadUrl(lastUrl);
                        return true;
                    }
                    else {
                        lastUrl = url;
                        return false;
                    }
                }
            }

            return false;
        }

        /**
         * lastUrl is set before the launch, so it holds this URI even when the launch fails. A
         * false return on failure tells the WebView to load the URI itself. A resource id of 0
         * suppresses the toast.
         */
        private boolean launchIntentOrToast(String action, Uri uri, int resIdForErrorMessage) {
            lastUrl = uri.toString();
            boolean success = false;
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                success = true;
            }
            catch (Exception ex) {
                if (resIdForErrorMessage != 0) {
                    Toast.makeText(getApplicationContext(), resIdForErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            return success;
        }

        /**
         * Like launchIntentOrToast, but the Intent comes from IntentHelper with the given scheme,
         * and any failure shows the generic no-app toast.
         */
        private boolean openUriWithIntent(Uri uri, String schemeOverride) {
            lastUrl = uri.toString();
            try
            {
                Intent intent = IntentHelper.createIntent(uri, schemeOverride);
                startActivity(intent);
                return true;
            }
            catch (Exception intentError)
            {
                Toast.makeText(getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Ends the loading state started in onPageStarted and collapses the refresh item's
            // action view.
            pageLoading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // sync cookies for each page load
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading so a menu built later can show the state too.
            pageLoading = true;
            updateRefreshMenuItem();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    private final class PageChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each quota request is met with twice the estimated size. For example, an estimate of
            // 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
	    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both permissions must be granted for the page to be allowed at once; if either
                // is missing, a runtime request follows.
                int accessFineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334467.this, Manifest.permission.ACCESS_FINE_LOCATION);
                int accessCoarseLocation = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334467.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if ((accessFineLocation != PackageManager.PERMISSION_GRANTED) || (accessCoarseLocation != PackageManager.PERMISSION_GRANTED)) {
                    // Need location permissions
                    geoCallback = callback;
                    geoOrigin = origin;

                    // The rationale dialog is shown first if the system asks for a rationale for
                    // either permission; otherwise the request is made at once.
                    final boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Custompage334467.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334467.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (showRationale) {
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334467.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // A negative button or a cancel answers the stored request
                                        // with a denial and no runtime request is made.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        String rationaleMessage = getString(com.mivorio.dev7644.app410631.R.string.location_permission_request);

                        AlertDialog permissionDialog = new AlertDialog.Builder(Custompage334467.this)
                                .setMessage(rationaleMessage)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener)
                                .create();

                        permissionDialog.show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage334467.this, locationPermissions, 1);
                    }
                } else {
                    // Allowed for this prompt only; retain is false, so the page is asked about
                    // again on its next request.
                    callback.invoke(origin, true, false);
                }
            } else {
                // Geolocation is disabled
                callback.invoke(origin, false, false);
            }
        }
    }
}
