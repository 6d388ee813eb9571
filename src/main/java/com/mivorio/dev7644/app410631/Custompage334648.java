/*
 * Shows one web page inside an activity with a toolbar, a refresh menu item and a content ad
 * layout, and decides which links stay in the WebView and which are handed to other apps. onCreate
 * configures the WebView and installs two inner clients: ExternalUrlClient routes each navigation
 * and drives the loading indicator, and PermissionChromeClient answers geolocation prompts and
 * storage quota requests. The pageLoading flag and refreshItem are shared between the page
 * callbacks and menu creation, so the indicator is right whichever happens first. The pending
 * geolocation callback and origin carry a prompt from the chrome client to
 * onRequestPermissionsResult while the runtime permission request is open.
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

public class Custompage334648 extends MivorioActivity   {

	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * rely on onCreate having run.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs; showLoadingIndicator and onPageFinished both check for
	 * null before touching it.
	 */
	MenuItem refreshItem;
    // Theme id, resolved on the first onCreate; -1 until then.
    int themeId = -1;
    /**
     * Both location permissions are requested together, and the result counts as granted only if
     * every entry in grantResults is granted.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to super.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Set with pendingGeoOrigin when a geolocation prompt must wait for the runtime permission
     * answer; onRequestPermissionsResult invokes it and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback;
    private String pendingGeoOrigin;

	/**
	 * Static, so one checker is shared by every instance; isParentReachable is its only user here.
	 */
	private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    private int lastState = -1;
    /**
     * Not reassigned in this class; while it is true, the sms and smsto branch of handleUrl is
     * skipped and those schemes go through the external block instead.
     */
    private boolean handleUrlsExternally = true;


	/**
	 * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it so a menu
	 * created mid-load still shows the indicator.
	 */
	private boolean pageLoading = false;
	/**
	 * With this value onCreate does not enable geolocation, and the chrome client denies every
	 * prompt at once.
	 */
	private boolean geolocationEnabled = false;
    /**
     * One flag drives four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Expanding the refresh item's action view serves as the loading indicator; before the menu
     * exists this does nothing, and onCreateOptionsMenu calls it again later.
     */
    protected final void showLoadingIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView; nothing
     * happens when webView is null, and lookup or invocation errors are swallowed so onPause and
     * onResume go on.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                java.lang.reflect.Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Ignore—the platform may not expose the method on older API levels.
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // The layout must be set by the time findViewById runs below; otherwise webView would be
        // null and the next call would throw.
        super.onCreate(savedInstanceState);


		// The theme is resolved only while themeId still holds -1.
		if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
		}

        setToolbarTitle(com.mivorio.dev7644.app410631.R.string.Custompage334648_activity_title);

        // getInstance in onPause, onResume and onPageFinished needs an instance created first,
        // which is done here before any of them can run.
        CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(com.mivorio.dev7644.app410631.R.id.webView1);
		webView.setWebChromeClient(new PermissionChromeClient());

		if (geolocationEnabled) {
			//noinspection deprecation
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ExternalUrlClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name; for a package "a.b" it becomes
		// "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/"+this.getPackageName()+"/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        // These two settings exist only from API 21; they allow mixed content in compatibility
        // mode and third-party cookies for this WebView.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        // With zoomEnabled true: pinch zoom is on, the on-screen zoom buttons stay hidden, pages
        // open zoomed out to fit, and the viewport meta tag is honoured.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        //noinspection deprecation
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download first tries ACTION_VIEW with the URL and its mimetype, then
        // IntentHelper.openUrl, and only if both throw ActivityNotFoundException shows a toast.
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Stays false only when startActivity threw ActivityNotFoundException, which
				// triggers the fallback below.
				boolean success = false;
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(viewIntent);
					success = true;
				} catch (android.content.ActivityNotFoundException ex) {


				}

				if (!success) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (android.content.ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});


		Intent  mIntent = this.getIntent();
		// getStringExtra returns null when the extra is absent; the check below covers both null
		// and empty.
		String page = "";
		if (mIntent != null) {
			page = mIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		if ( page != null && !page.equals("")) {
			webView.loadUrl("file:///android_asset/Custompage334648"+page);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(com.mivorio.dev7644.app410631.R.string.Custompage334648_webview_content));
		}
		// The same layout and placement are loaded again in onDelayedAdLoad.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev7644.app410631.R.string.Custompage334648_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    /**
     * Repeats the content ad load from onCreate into the same layout after the base class's
     * delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev7644.app410631.R.menu.webview_options_menu, menu);

        // Kept so page callbacks can expand and collapse the indicator later.
        refreshItem = menu.findItem(com.mivorio.dev7644.app410631.R.id.refresh);

        // Covers a page that began loading before the menu existed.
        if (pageLoading) {
            showLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
        // Reloads the current page and consumes the event; other items go to the base class.
        if (item.getItemId() == com.mivorio.dev7644.app410631.R.id.refresh) {//refresh
        	if (webView!=null) {
        		webView.reload();
        	}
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
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Just delegates; WebView history is handled earlier in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the WebView history in the bundle; onCreate restores it only when no
		// NAVIGATION_PAGE extra is present.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

    @Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing; onResume reverses both in the mirrored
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
	protected void setContentView() {
 		// This layout must contain webView1 and contentAdLayout, both looked up by id in onCreate
 		// and onDelayedAdLoad.
 		setContentView(com.mivorio.dev7644.app410631.R.layout.webview_main);
	}
 
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return getResources().getStringArray(com.mivorio.dev7644.app410631.R.array.activity_000_classes);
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
	protected boolean isParentReachable() {
		// True only when the static checker matches this activity against the "material" theme.
		return parentChecker.matchesTheme(this, "material");
	}


    /**
     * Decides for each navigation whether the WebView loads it (return false) or the activity
     * handles it (return true). lastUrl remembers the last URL it dealt with so an about:blank
     * navigation can be redirected back to it.
     */
    private final class ExternalUrlClient extends WebViewClient {

        String lastUrl = "";

        /**
         * lastUrl is set before the attempt, so it records the URI even when no app can open it;
         * any exception gives the generic toast and false.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent launchIntent = IntentHelper.createIntent(uri, scheme);
                startActivity(launchIntent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Passing 0 as noAppToast suppresses the toast on failure; lastUrl is set before
         * launching, as in launchUriIntent.
         */
        private boolean launchIntent(String action, Uri uri, int noAppToast) {
            lastUrl = uri.toString();

            try {
                Intent viewIntent = new Intent(action, uri);
                startActivity(viewIntent);
                return true;
            } catch (Exception e) {
                if (noAppToast != 0) {
                    Toast.makeText(getApplicationContext(), noAppToast, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Sets the flag before showing the indicator so a menu created later also shows it.
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload used from API 24 and the string overload below both
            // funnel into handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so the WebView loads nothing, and lastUrl takes that
            // value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Checks run in a fixed order: app links, tel, sms (only when not external), mailto, geo,
         * market, vnd.youtube, the external block, then the webkit asset and about:blank cases. A
         * true result keeps the navigation out of the WebView.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String orgUrl = uri.toString();

            // App links are consumed even when opening fails; the toast names the URI.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334648.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // Opens the dialer with the extracted number via ACTION_DIAL and returns true whether
            // or not a dialer exists.
            if ("tel".equals(scheme)) {
                String telString = UriUtils.getPhoneNumber(uri);
                Uri data = IntentFactory.prepareUri(telString, 5432);
                launchIntent(Intent.ACTION_DIAL, data, com.mivorio.dev7644.app410631.R.string.dialer_not_available);
                return true;
            }

            if (!handleUrlsExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri data = IntentFactory.prepareUri(uri, 5432);
                launchUriIntent(data, scheme);
                return true;
            }

            // Like tel, the mailto, geo, market and vnd.youtube branches return true even if
            // launchIntent fails, so the WebView never tries to load these schemes itself.
            if ("mailto".equals(scheme)) {
                Uri data = IntentFactory.prepareUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, data, com.mivorio.dev7644.app410631.R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                Uri data = IntentFactory.prepareUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, data, com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                Uri data = IntentFactory.prepareUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, data, com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                Uri data = IntentFactory.prepareUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, data, com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url);
                return true;
            }

            // Every path in this block returns, so the file and about:blank checks below run only
            // when handleUrlsExternally is false. Web URLs stay in the WebView; any other scheme
            // is converted to an external URI and handed to another app.
            if (handleUrlsExternally) {
                // Stays null unless toExternalUri succeeds; after the catch it selects which
                // failure message to show.
                Uri fallbackUri = null;
                try {
                    // Web URIs are left for the WebView to load.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = orgUrl;
                        return false;
                    }

                    // ActivityNotFoundException from openUrl is caught here and still returns
                    // true; any other exception, including from the conversion, jumps to the outer
                    // catch.
                    fallbackUri = IntentFactory.toExternalUri(uri);
                    orgUrl = fallbackUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), orgUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = orgUrl;
                    return true;
                } catch (Exception ignored) {
                }

                // Reached only after an exception. A web URI gets a formatted display string, a
                // converted URI shows the converted form, and anything else shows the raw URI.
                // Every case returns true with lastUrl set to orgUrl, which holds the converted
                // string if the conversion succeeded.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url,
                                    UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                } else if (fallbackUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(fallbackUri)),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = orgUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                lastUrl = orgUrl;
                return true;
            }

            // This asset path is loaded by the WebView as is.
            if ("file:///android_asset/webkit/".equals(orgUrl)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(orgUrl)) {
                Uri recovered = Uri.parse(lastUrl);
                boolean recover = false;
                if (recovered != null) {
                    String recScheme = recovered.getScheme();
                    if ("mivorio".equals(recScheme) || "tel".equals(recScheme) || "mailto".equals(recScheme)
                            || "geo".equals(recScheme) || "market".equals(recScheme)
                            || "vnd.youtube".equals(recScheme) || "sms".equals(recScheme)
                            || "smsto".equals(recScheme)) {
                        recover = true;
                    }
                }

                if (recover) {
                    handleUrl(view, recovered);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // Any remaining URL is loaded by the WebView and remembered.
            lastUrl = orgUrl;
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Cleared before collapsing the indicator so a later menu creation does not expand it
            // again.
            pageLoading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies from this page load to persistent storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

    }

    /**
     * Answers geolocation prompts from the page by checking the geolocationEnabled flag, the
     * granted permissions and, if needed, a runtime request. It also raises the database quota.
     */
    private final class PermissionChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Denied without retaining the decision, so later prompts come back here.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Both permissions already granted: allowed at once, again not retained.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334648.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334648.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Stored before any request so onRequestPermissionsResult or the dialog buttons can
            // answer the prompt later.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;

            // When the system asks for a rationale, a dialog explains it first: OK starts the
            // permission request, while Cancel or dismissing the dialog denies the prompt at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334648.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334648.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                new android.support.v7.app.AlertDialog.Builder(Custompage334648.this)
                        .setMessage(getString(com.mivorio.dev7644.app410631.R.string.location_permission_request))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage334648.this,
                                                LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        })
                        .create()
                        .show();
            } else {
                // No rationale needed, so the runtime request starts directly.
                ActivityCompat.requestPermissions(Custompage334648.this, LOCATION_PERMISSIONS,
                    LOCATION_PERMISSION_REQUEST);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a location request with a pending callback is answered here; once the fields are
        // cleared, a repeat result goes to super.
        if (requestCode == LOCATION_PERMISSION_REQUEST && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = false;
            // An empty grantResults, as when the request is interrupted, leaves granted false;
            // [GRANTED, DENIED] also gives false because any denial breaks the loop.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    

   
}
