/*
 * Shows one web page in a WebView inside a toolbar activity, with a refresh action that spins
 * while a page loads. The start page comes from an intent extra naming a bundled asset, else from
 * saved WebView state, else from a string resource. PageViewClient sends links with special
 * schemes to other apps through intents and lets the WebView load ordinary web links.
 * PageChromeClient turns the page's geolocation prompts into runtime permission requests. It parks
 * the WebView callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * or the rationale dialog answers.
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

public class Custompage334951 extends MivorioActivity {
    /**
     * Requested together under request code 1, the same code onRequestPermissionsResult checks for
     * before answering a pending geolocation prompt.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * One checker shared by all instances; isParentReachable asks it whether the current theme
     * matches "material".
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
	WebView webView;
    MenuItem refreshItem;
    /**
     * Starts at -1 and is filled from ThemeResolver on the first onCreate only.
     */
    int cachedState = -1;
	private int lastState = -1;
	private boolean useNativeHandlers = true;
	/**
	 * Set by PageViewClient when a page starts and cleared when it finishes. onCreateOptionsMenu
	 * reads it so a menu built mid-load still shows the spinner.
	 */
	private boolean pageLoading = false;
    /**
     * Held between a geolocation prompt and the permission result. Both must be non-null for
     * onRequestPermissionsResult to treat code 1 as a geolocation answer.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
	
	@SuppressWarnings("unchecked")
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Class webViewClass = WebView.class;
				Method method = webViewClass.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				//no-op
			} catch (IllegalAccessException e) {
				//no-op
			} catch (InvocationTargetException e) {
				//no-op
			}
		}
	}

    /**
     * Expands the refresh item's action view to show loading. Before the menu exists refreshItem
     * is null, so onCreateOptionsMenu repeats this call once the item is known.
     */
    protected final void startRefreshing() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334951_activity_title);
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
		return parentChecker.matchesTheme(this, "material");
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
		if (cachedState == -1) {
			cachedState = ThemeResolver.resolve(this);
		}

		this.setToolbarTitle(R.string.Custompage334951_activity_title);

		// Creates the CookieSyncManager instance that onPause, onResume and onPageFinished later
		// fetch with getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());
        // Geolocation is switched on in the WebView only when the activity flag is set;
        // onGeolocationPermissionsShowPrompt checks the same flag.
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Places WebView databases under the app's own data directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
        //enable mixed content on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content. Third-party cookies
            // are accepted for this WebView on the same API levels.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Let's accept cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download first goes to any app that views the URL with the given MIME type. If none
        // exists, IntentHelper.openUrl is tried, and a toast appears only when that also finds no
        // app.
        webView.setDownloadListener(new DownloadListener () {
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

		String navigationPage = "";
		Intent startIntent = getIntent();
		if(startIntent != null) {
			navigationPage = startIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("")) {
			String assetUrl = "file:///android_asset/Custompage334951" + navigationPage;
			webView.loadUrl(assetUrl);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage334951_webview_content));
		}
        // Loads the content ad into its layout slot; onDelayedAdLoad runs the same call again.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so startRefreshing and onPageFinished can expand and collapse the refresh item
        // later.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            this.startRefreshing();
        }
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; the activity's own back handling runs only when
		// there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The refresh item is reported as handled even when webView is null.
		case R.id.refresh:
			if (webView != null) {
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
		// call hidden onPause method if available
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grants only when there is at least one result and every result is granted. [GRANTED,
        // GRANTED] gives true, [GRANTED, DENIED] gives false, and an empty array gives false. The
        // third invoke argument false means the WebView does not remember the answer. The pending
        // pair is then cleared so a later result is not applied twice.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		//call hidden onResume method if available
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved WebView state is restored in onCreate only when no navigation page extra is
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
		setContentView(R.layout.webview_main);
	}
	
    private final class PageChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            // With geolocation off the prompt is denied at once. With it on, held permissions
            // allow at once, and otherwise the callback is parked and permission is requested,
            // after a rationale dialog when the system asks for one.
            boolean enabled = Custompage334951.this.geolocationEnabled;
            if (enabled) {
                // Both fine and coarse location must already be granted to skip the request.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334951.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334951.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any dialog or request, because both the dialog buttons and
                // onRequestPermissionsResult read these fields.
                Custompage334951.this.pendingGeoCallback = callback;
                Custompage334951.this.pendingGeoOrigin = origin;
                // A rationale dialog is shown when either permission calls for one.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334951.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334951.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String rationale = Custompage334951.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Cancel denies the page's request, and OK starts the runtime request
                            // whose answer arrives in onRequestPermissionsResult. Other button
                            // codes do nothing.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE /*-2*/:
                                    Custompage334951.this.pendingGeoCallback.invoke(Custompage334951.this.pendingGeoOrigin, false, false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE /*-1*/:
                                    ActivityCompat.requestPermissions(Custompage334951.this, Custompage334951.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Dismissing the dialog without a button, for example with back, denies the
                    // request just as Cancel does.
                    new android.support.v7.app.AlertDialog.Builder(Custompage334951.this).setMessage(rationale).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            Custompage334951.this.pendingGeoCallback.invoke(Custompage334951.this.pendingGeoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                }
                // With no rationale needed, the system permission dialog is requested directly.
                ActivityCompat.requestPermissions(Custompage334951.this, Custompage334951.locationPermissions, 1);
                return;
            }
            callback.invoke(origin, false, false);
        }
    }

    private final class PageViewClient extends WebViewClient {
        /**
         * The last URL this client routed or let load. After an "about:blank" load it is parsed
         * again to retry or reload that URL.
         */
        String lastUrl = "";

        /**
         * Records the URI and starts the intent IntentHelper builds for the scheme. Any exception
         * shows the "no app" toast and returns false.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                startActivity(IntentHelper.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage334951.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL was dealt with here and the WebView must not load it, and
         * false to let the WebView load it. The checks run in order: app links, tel, sms and
         * smsto (only without native handlers), mailto, geo, market and vnd.youtube, then the
         * native-handler or fallback branch.
         */
        private boolean handleUrl(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // App links are always consumed, whether or not opening them succeeds; a failure only
            // adds a toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentHelper.openAppLink(Custompage334951.this, uri)) {
                    Toast.makeText(Custompage334951.this.getApplicationContext(), Custompage334951.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Phone links open the dialer with a number to dial rather than placing the call.
                launchIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // SMS links are sent out here only when native handlers are off. With them on, sms
                // and smsto reach the native-handler branch below.
                if (!Custompage334951.this.useNativeHandlers && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
                if ("mailto".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                // With native handlers on, web URIs are left to the WebView to load. Every other
                // URI is turned into an external one and opened outside the WebView.
                if (Custompage334951.this.useNativeHandlers) {
                    Uri externalUri = null;
                    String externalUrl = null;
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = uriString;
                            return false;
                        }
                        externalUri = IntentFactory.toExternalUri(uri);
                        externalUrl = externalUri.toString();
                        IntentHelper.openUrl(webView.getContext(), externalUrl);
                        this.lastUrl = externalUrl;
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Custompage334951.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        this.lastUrl = externalUrl;
                        return true;
                    } catch (Exception e2) {
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(Custompage334951.this.getApplicationContext(), Custompage334951.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                            this.lastUrl = uriString;
                            return true;
                        } else if (externalUri != null) {
                            Toast.makeText(Custompage334951.this.getApplicationContext(), Custompage334951.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(externalUri)}), Toast.LENGTH_SHORT).show();
                            this.lastUrl = externalUrl;
                            return true;
                        } else {
                            Toast.makeText(Custompage334951.this.getApplicationContext(), Custompage334951.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                            this.lastUrl = uriString;
                            return true;
                        }
                    }
                } else if ("file:///android_asset/webkit/".equals(uriString)) {
                    return false;
                } else {
                    if ("about:blank".equalsIgnoreCase(uriString)) {
                        Uri parse = Uri.parse(this.lastUrl);
                        String scheme2;
                        if (parse != null) {
                            scheme2 = parse.getScheme();
                        } else {
                            scheme2 = "";
                        }
                        boolean knownScheme;
                        if ("mivorio".equals(scheme2) || "tel".equals(scheme2) || "mailto".equals(scheme2) || "geo".equals(scheme2) || "market".equals(scheme2) || "vnd.youtube".equals(scheme2) || "sms".equals(scheme2) || "smsto".equals(scheme2)) {
                            knownScheme = true;
                        } else {
                            knownScheme = false;
                        }
                        if (knownScheme && parse != null) {
                            handleUrl(webView, parse);
                            return true;
                        }
                        webView.loadUrl(this.lastUrl);
                        return true;
                    }
                    // Any other URL is recorded and loaded by the WebView.
                    this.lastUrl = uriString;
                    return false;
                }
            }
        }

        /**
         * Records the data URI, then starts an intent with the given action. A failure shows
         * errorString unless it is 0 and returns false, but handleUrl returns true either way.
         */
        private boolean launchIntent(String action, Uri data, int errorString) {
            this.lastUrl = data.toString();
            try {
                startActivity(new Intent(action, data));
                return true;
            } catch (Exception e) {
                if (errorString != 0) {
                    Toast.makeText(Custompage334951.this.getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView webView, String url) {
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Loading has ended: clears the flag, collapses the refresh indicator and writes
            // cookies to storage.
            Custompage334951.this.pageLoading = false;
            if (Custompage334951.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage334951.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // The flag is set before the indicator starts, so a menu built during the load also
            // shows it.
            Custompage334951.this.pageLoading = true;
            Custompage334951.this.startRefreshing();
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        /**
         * API 24 and later pass a request object; its URL goes through the same routing as the
         * string version.
         */
        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleUrl(webView, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(webView, Uri.parse(url));
        }
    }
}
