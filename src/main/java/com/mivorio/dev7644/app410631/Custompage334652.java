/*
 * Hosts a single WebView screen that loads either a bundled asset page named by an intent extra, a
 * saved WebView state, or a default page from a string resource. onCreate configures the WebView
 * and attaches two inner clients: PageChromeClient handles storage quota and geolocation prompts,
 * and UrlWebViewClient decides, link by link, whether the WebView loads a URL or hands it to
 * another app. The pending geolocation callback and origin are kept on the activity so that
 * onRequestPermissionsResult can answer a prompt after the system permission dialog returns. Page
 * load state drives the refresh menu item, and lifecycle methods pause, resume and sync the
 * WebView and cookies.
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

public class Custompage334652 extends MivorioActivity {
	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 marks the theme as not yet resolved; onCreate resolves it only in that case.
	 */
	int themeId = -1;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage334652_activity_title);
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
	protected boolean isDetailActivity() {
		return false;
	}

	private final static ThemeChecker helper = new ThemeChecker();

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only when the helper reports a match for the "material" theme.
		return helper.matchesTheme(this, "material");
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (themeId == -1)
			themeId = ThemeResolver.resolve(this);

		this.setToolbarTitle(R.string.Custompage334652_activity_title);

		// The sync manager must exist before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);			

		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new PageChromeClient());

		// Geolocation is turned on in the settings only when the flag is set; PageChromeClient
		// checks the same flag and denies every prompt otherwise.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new UrlWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are stored under the app's own data directory, built from the package
		// name.
		webView.getSettings().setDatabasePath(
				"/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and third-party cookies exist only from API 21, so older devices keep
		// their defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance()
					.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > 7)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// One flag drives all the zoom-related settings; the on-screen zoom buttons stay hidden in
		// every case, so zooming is by gesture only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are not saved by the WebView: the URL is first offered to any app that views
		// its MIME type, then to a generic URL opener, and a toast is shown only if both find no
		// app.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Starts empty so that a missing intent falls into the same branch as a missing or empty
		// extra.
		String pageUrl = "";
		Intent intent = this.getIntent();
		if (intent != null)
			pageUrl = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		// Without an extra, a saved bundle wins over the default page, so rotation keeps the
		// current page and history instead of reloading the start page.
		if (pageUrl == null || pageUrl.equals("")) {
			if (savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(getString(R.string.Custompage334652_webview_content));
		} else {
			pageUrl = "file:///android_asset/Custompage334652" + pageUrl;
			webView.loadUrl(pageUrl);
		}
		
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
    @Override
    protected void setContentView() {
    	setContentView(R.layout.webview_main);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        
        // The menu can be created after a page has already started loading, so the loading state
        // is re-applied here.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
        	updateRefreshIcon();
        		
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Expanding the refresh item's action view is the loading indicator; it is a no-op until the
     * menu exists.
     */
    protected final void updateRefreshIcon() {
    	if (refreshItem != null)
    		MenuItemCompat.expandActionView(refreshItem);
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
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// Reload is skipped if the WebView is missing, but the item still counts as handled.
			if (webView != null)
				webView.reload();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();		
		// WebView.onPause is called by name through reflection, and any lookup or call failure is
		// ignored.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Request code 1 matches the requestPermissions calls in PageChromeClient. Location is allowed
	 * only if every result is granted; an empty result array, as when the request is interrupted,
	 * counts as denied. The stored callback and origin are cleared after answering, and if none is
	 * pending the call falls through to the superclass.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (geoCallback != null && geoOrigin != null) {
					boolean allowed = true;
					if (grantResults.length > 0) {
						for (int i : grantResults) {
							if (i != PackageManager.PERMISSION_GRANTED) {
								allowed = false;
								break;
							}
						}
					} else {
						allowed = false;
					}
				    geoCallback.invoke(geoOrigin, allowed, false);
					geoCallback = null;
					geoOrigin = null;
					return;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Looks up a public no-argument WebView method by name and invokes it on the current view.
	 */
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method pause = WebView.class.getMethod(name);
		        pause.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e1) {
				// ignore
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView state goes into the same bundle that onCreate passes to restoreState.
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
	
	private int lastId = -1;
	/**
	 * When true, non-web links are opened outside the app and sms links take the external path;
	 * when false, sms links use launchIntentForUri and web links go through the later branches of
	 * handleUrl.
	 */
	private boolean openExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to restore
	 * the indicator.
	 */
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	private final class PageChromeClient extends WebChromeClient {
		/**
		 * Grants twice the estimated size, for example a 5 MB estimate yields a 10 MB quota.
		 */
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // double the estimated size
                quotaUpdater.updateQuota(estimatedSize * 2);
        }

		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Both fine and coarse location must already be granted for the origin to be
				// allowed at once, without storing anything.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334652.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334652.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// The callback and origin are kept so the answer can be given later, from the
					// dialog buttons or onRequestPermissionsResult.
					geoCallback = callback;
					geoOrigin = origin;
					// A rationale dialog is shown first when the system says either permission
					// warrants one; OK then requests the permissions, while Cancel or dismissing
					// the dialog denies the origin directly.
					if (
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage334652.this,
							Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334652.this,
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String msg = Custompage334652.this.getString(R.string.location_permission_request);
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage334652.this,
												locationPermissions,
												1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage334652.this);
						AlertDialog dialog = builder
							.setMessage(msg)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create();
						dialog.show();
					} else {
						ActivityCompat.requestPermissions(Custompage334652.this,
								locationPermissions,
								1);
					}
				}
			} else
				callback.invoke(origin, false, false);
		}
	};
	
	/**
	 * Requested together under code 1; onRequestPermissionsResult needs every entry granted.
	 */
	private final static String locationPermissions[] = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	private final class UrlWebViewClient extends WebViewClient {
		/**
		 * Remembers the last URL this client handled or opened, so an about:blank navigation can
		 * replay it.
		 */
		String lastUrl = "";
						
		/**
		 * Returns whether an activity was started; a zero resource id suppresses the failure
		 * toast.
		 */
		private boolean launchActivity(String action, Uri uri, final int resourceForErrorMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;		
			} catch (Exception e) {
				if (resourceForErrorMessage != 0)
					Toast.makeText(getApplicationContext(), resourceForErrorMessage, Toast.LENGTH_SHORT).show();
				return false;
			}			
		}
		
		private boolean launchIntentForUri(Uri uri, String action) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, action);
				startActivity(intent);
				return true;		
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}			
		}
		
		/**
		 * Returning true means the WebView must not load the URI itself; returning false lets it
		 * load normally. Branches are tried in order, so a scheme matched earlier never reaches
		 * the openExternally check.
		 */
		private boolean handleUrl(WebView view, Uri uri) {			
			String scheme = uri.getScheme();
			String lastUri = uri.toString();

			// App links are always handed to openAppLink and never loaded in the WebView, whether
			// or not opening succeeds.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentHelper.openAppLink(Custompage334652.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// Dial links open the dialer with the number rather than calling directly.
				launchActivity(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (openExternally) {
				Uri externalUri = null;
				String externalUrl = null;
				try {
					// Web links are left for the WebView to load itself by returning
					// false.
					if (UriUtils.isWebUri(uri)) {
						lastUrl = uri.toString();
						return false;
					}
					// Open in external browser
					externalUri = IntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = externalUrl;
					return true;
				} catch (Exception e) {	
					if (UriUtils.isWebUri(uri))
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					else if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
						return true;
					} else
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				// Reached after a failed web or unconverted URI; the original string is recorded
				// and loading is still blocked.
				lastUrl = lastUri;
				return true;
			} else if ("file:///android_asset/webkit/".equals(lastUri))
				return false;
			else if ("about:blank".equalsIgnoreCase(lastUri)) {
				Uri last = Uri.parse(lastUrl);			
				String lastScheme = null;
				if (last != null) {
					lastScheme = last.getScheme();
				}
				boolean handled = false;
				if ("mivorio".equals(lastScheme) ||
					"tel".equals(lastScheme) ||
					"mailto".equals(lastScheme) ||
					"geo".equals(lastScheme) ||
					"market".equals(lastScheme) ||
					"vnd.youtube".equals(lastScheme) ||
					"sms".equals(lastScheme) ||
					"smsto".equals(lastScheme)) {
					handled = true;
				}
				if (handled)
					handleUrl(view, last);
				else
					view.loadUrl(lastUrl);
				return true;
			} else {
				// Any other URI is recorded and loaded by the WebView itself.
				lastUrl = lastUri;
				return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			// A null or empty URL is blocked outright, and lastUrl takes that value.
			if (urlStr == null || urlStr.equals("")) {
				lastUrl = urlStr;
				return true;
			}

			Uri uri = Uri.parse(urlStr);
			return handleUrl(view, uri);
		}
		
	    /**
	     * From API 24 the WebView calls this overload, which shares the same routing as the string
	     * version.
	     */
	    @TargetApi(Build.VERSION_CODES.N)
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
	    }
		 		
        @Override
        public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {

        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks loading before the menu may exist; updateRefreshIcon ignores a missing item.
			pageLoading = true;
        	updateRefreshIcon();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
			pageLoading = false;        	
			if (refreshItem != null)
	        	MenuItemCompat.collapseActionView(refreshItem);
        	// Cookies are flushed after each finished page so they persist between sessions.
        	CookieSyncManager.getInstance().sync();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                        String url) {
                return super.shouldInterceptRequest(view, url);
        }                               
	};
};
