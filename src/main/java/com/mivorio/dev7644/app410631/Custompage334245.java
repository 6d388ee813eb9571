/*
 * Shows a single web page in a WebView inside a toolbar activity and sends links the WebView
 * should not load to other apps. onCreate configures the WebView, installs PageChromeClient
 * (storage quota and geolocation prompts) and PageWebViewClient (URL routing and the loading
 * indicator), then picks the start page from an intent extra, saved state or a string resource. A
 * geolocation prompt that needs runtime permission parks its callback and origin in fields;
 * onRequestPermissionsResult answers it under request code 1 and clears them. pageLoading and
 * refreshItem are shared between the client callbacks and the options menu, so the refresh
 * indicator appears whether the menu or the page load comes first. Pause and resume are forwarded
 * to the WebView, and cookie syncing is started and stopped alongside them.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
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

public class Custompage334245 extends MivorioActivity {
	/**
	 * Static and shared by every instance; read only by isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 means not yet resolved; onCreate resolves it once through ThemeResolver.
	 */
	int themeColor = -1;
	private int savedState = -1;
	/**
	 * When true, overrideUrl keeps web URIs in the WebView and opens any other unlisted scheme in
	 * an outside app. When false, sms and smsto go to openExternalUri and the remaining unlisted
	 * URIs load in the WebView.
	 */
	private boolean externalLinksInApp = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
	 * built during a load still shows the indicator.
	 */
	private boolean pageLoading = false;
	/**
	 * While false, the WebView geolocation setting stays off and every prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds one outstanding prompt between the permission request and its result; a newer prompt
	 * overwrites the older one.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Both permissions are requested together under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {
		"android.permission.ACCESS_FINE_LOCATION",
    	"android.permission.ACCESS_COARSE_LOCATION"
	};

	/**
	 * Calls a public no-argument WebView method by name through reflection. It does nothing while
	 * webView is null, and a missing, inaccessible or throwing method is silently skipped.
	 */
	private void callWebViewMethod(String methName) {
		try {
			if (webView != null) {
				Method meth = WebView.class.getMethod(methName);
				meth.invoke(webView);
			}

		} catch (NoSuchMethodException ex) {

		} catch (IllegalAccessException ex) {

		} catch (InvocationTargetException ex) {


		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored refreshItem; onPageFinished collapses the
	 * action view again.
	 */
	protected final void startRefreshIndicator() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Custompage334245_activity_title); }
	@Override
    protected String getActivityTypeForAnalytics() { return "Custom Page"; }
	@Override
    protected boolean isParentReachable() { return themeHelper.matchesTheme(this, "material"); }
	@Override
    protected boolean isDetailActivity() { return false; }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
    protected boolean isToolbarEnabled() {
		return true;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private final class PageChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(
			String url,
			String databaseIdentifier,
			long quota,
			long estimatedDatabaseSize,
			long totalQuota,
			WebStorage.QuotaUpdater quotaUpdater
		){
			// Grants twice the estimated size. For example, an estimate of 5 MB gives a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334245.this,
						Manifest.permission.ACCESS_FINE_LOCATION
				) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334245.this,
								Manifest.permission.ACCESS_COARSE_LOCATION
								) == PackageManager.PERMISSION_GRANTED) {
					// Allows the origin without retaining the decision, so the WebView prompts
					// again on later requests.
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// True when the user declined earlier, so an explanation dialog is shown
					// before asking again.
					if (
							ActivityCompat.shouldShowRequestPermissionRationale(
								Custompage334245.this, Manifest.permission.ACCESS_FINE_LOCATION
								)
								|| ActivityCompat.shouldShowRequestPermissionRationale(
									Custompage334245.this, Manifest.permission.ACCESS_COARSE_LOCATION
								)
						) {
						String msgMissing = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Custompage334245.this,
												locationPermissions,
												1
										);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Cancel denies right away; OK leads to
										// onRequestPermissionsResult, which answers the stored
										// callback.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dlgInterface) {
								// Dismissing the dialog by back or an outside touch also counts as
								// a denial, so the page's request still gets an answer.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Custompage334245.this);
						alertBuilder.setMessage(msgMissing).
								setPositiveButton(android.R.string.ok, dialogClickListener).
								setNegativeButton(android.R.string.cancel, dialogClickListener).
								setOnCancelListener(cancelListener);

						alertBuilder.create().show();
					} else {
						ActivityCompat.requestPermissions(
							Custompage334245.this,
							locationPermissions,
							1
						);
					}
				}
			} else {
				// Geolocation is switched off, so every origin is refused.
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URI routed or loaded; the about:blank branch of overrideUrl replays it.
		 */
		String lastUrl = "";

		@Override
		public final void onLoadResource(WebView view, String url) {}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Ends the loading state, collapses the indicator and syncs cookies to storage.
			Custompage334245.this.pageLoading = false;

			if (Custompage334245.this.refreshItem != null) {
				MenuItemCompat.collapseActionView(Custompage334245.this.refreshItem);
			}

			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			Custompage334245.this.pageLoading = true;
			Custompage334245.this.startRefreshIndicator();
		}

		@Override
		public final void onReceivedError(
			WebView view, int errorCode, String description, String failingUrl
		) {}

		/**
		 * Starts an activity for the action and URI and returns whether it started. On any
		 * exception it shows errorId as a toast unless errorId is 0. The callers in overrideUrl
		 * ignore the return value.
		 */
		private boolean openUriWithAction(String action, Uri uri, int errorId) {
			this.lastUrl = uri.toString();

			boolean success = false;

			try {
				android.content.Intent uriIntent = new android.content.Intent(action, uri);
				Custompage334245.this.startActivity(uriIntent);

				success = true;

			} catch (java.lang.Exception ex) {
				if (errorId != 0) {
					android.widget.Toast.makeText(
						Custompage334245.this.getApplicationContext(),
						errorId,
						android.widget.Toast.LENGTH_SHORT
					).show();
				}
			}

			return success;
		}

		/**
		 * Like openUriWithAction, but the intent comes from IntentHelper.createIntent and the
		 * failure toast is fixed.
		 */
		private boolean openExternalUri(Uri uri, String scheme) {
			this.lastUrl = uri.toString();

			boolean success = false;

			try {
				android.content.Intent uriIntent = IntentHelper.createIntent(uri, scheme);
				Custompage334245.this.startActivity(uriIntent);

				success = true;

			} catch (java.lang.Exception ex) {
				android.widget.Toast.makeText(
					Custompage334245.this.getApplicationContext(),
					R.string.no_app_found_to_open_url,
					android.widget.Toast.LENGTH_SHORT
				).show();
			}

			return success;
		}

		/**
		 * Returns true when the WebView must not load the URI itself and false to let it load.
		 * Checks run in order: app links, tel, sms/smsto (only when externalLinksInApp is false),
		 * mailto, geo, market and vnd.youtube. Because the externalLinksInApp branch catches
		 * everything left over, the asset-page and about:blank branches are reached only when that
		 * flag is false.
		 */
		private boolean overrideUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String uriString = uri.toString();
			boolean result = false;

			// App links are always consumed, even when opening them fails and a toast is shown.
			if (UriUtils.isAppLink(uri)) {
				boolean sent = IntentHelper.openAppLink(Custompage334245.this, uri);

				if (!sent) {
					android.widget.Toast.makeText(
						Custompage334245.this.getApplicationContext(),
						Custompage334245.this.getString(
							R.string.failed_to_open_url,
							UriUtils.toDisplayString(uri)
						),
						android.widget.Toast.LENGTH_SHORT
					).show();
				}

				this.lastUrl = uri.toString();
				result = true;
				} else if ("tel".equals(scheme)) {
				// Converted for ACTION_DIAL, which opens the dialer with the number without
				// placing a call.
				uri = UriUtils.toDialUri(uri);

				this.openUriWithAction(
					android.content.Intent.ACTION_DIAL,
					IntentFactory.prepareUri(uri, 5432),
					R.string.dialer_not_available
				);
				result = true;
			} else if (
				!externalLinksInApp && ("sms".equals(scheme) || "smsto".equals(scheme))
			) {
				uri = IntentFactory.prepareUri(uri, 5432);
				this.openExternalUri(uri, scheme);
				result = true;

			} else if ("mailto".equals(scheme)) {
				this.openUriWithAction(
					android.content.Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_email_clients_configured
				);
				result = true;
			} else if ("geo".equals(scheme)) {
				this.openUriWithAction(
					android.content.Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5418),
					R.string.no_app_found_to_open_map_location
				);
				result = true;
			} else if ("market".equals(scheme)) {
				this.openUriWithAction(
					android.content.Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5432),
					R.string.no_app_found_to_open_market_link
				);
				result = true;
			} else if ("vnd.youtube".equals(scheme)) {
				this.openUriWithAction(
					android.content.Intent.ACTION_VIEW,
					IntentFactory.prepareUri(uri, 5383),
					R.string.no_app_found_to_open_url
				);
				result = true;
			} else if (externalLinksInApp) {
				boolean useBrowser = false;
				String uString = null;
				Uri newUri = null;

				try
				{
					// Web URIs return false and load in the WebView; any other URI is converted
					// and handed to an outside app.
					useBrowser = UriUtils.isWebUri(uri);

					if (useBrowser) {
						this.lastUrl = uriString;
						result = false;
					} else {
						newUri = IntentFactory.toExternalUri(uri);
						uString = newUri.toString();

						// A missing handler only shows a toast; the URI is still consumed.
						try {
							IntentHelper.openUrl(view.getContext(), uString);

						} catch (android.content.ActivityNotFoundException actNotFound) {
							android.widget.Toast.makeText(
								Custompage334245.this.getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT
							).show();
						}

						this.lastUrl = uString;
						result = true;
					}
				} catch (java.lang.Exception ex) {
					if (UriUtils.isWebUri(uri)) {
						android.widget.Toast.makeText(
							Custompage334245.this.getApplicationContext(),
							Custompage334245.this.getString(
								R.string.failed_to_open_url,
								UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))
							),
							android.widget.Toast.LENGTH_SHORT
						).show();
						this.lastUrl = uriString;
					} else if (newUri != null) {
						result = true;
						android.widget.Toast.makeText(
							Custompage334245.this.getApplicationContext(),
							Custompage334245.this.getString(
								R.string.failed_to_open_url,
								UriUtils.toDisplayString(newUri)
							),
							android.widget.Toast.LENGTH_SHORT
						).show();
						this.lastUrl = uString;
					} else {
						android.widget.Toast.makeText(
							Custompage334245.this.getApplicationContext(),
							Custompage334245.this.getString(
								R.string.failed_to_open_url,
								UriUtils.toDisplayString(uri)
							),
							android.widget.Toast.LENGTH_SHORT
						).show();
						this.lastUrl = uriString;
					}

					result = true;
				}
			} else if ("file:///android_asset/webkit/".equals(uriString)) {
				result = false;
			} else if ("about:blank".equalsIgnoreCase(uriString)) {
				result = false;
				Uri lastUri = Uri.parse(lastUrl);

				// Is it a link that android can handle?
				boolean isHandledByAndroid = false;

				if (lastUri != null) {
					String lScheme = lastUri.getScheme();

					isHandledByAndroid = "mivorio".equals(lScheme) ||
							"tel".equals(lScheme) ||
							"mailto".equals(lScheme) ||
							"geo".equals(lScheme) ||
							"market".equals(lScheme) ||
							"vnd.youtube".equals(lScheme) ||
							"sms".equals(lScheme) ||
							"smsto".equals(lScheme);
				}

				if (isHandledByAndroid) {
					this.overrideUrl(view, lastUri);
					result = true;
				} else {
					view.loadUrl(this.lastUrl);
					result = true;
				}

			} else {
				// Anything else loads in the WebView and becomes lastUrl.
				result = false;
				this.lastUrl = uriString;
			}

			return result;
		}

		/**
		 * Request-based callback on API 24+; it uses the same routing as the String version.
		 */
		@TargetApi(24)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return this.overrideUrl(view, request.getUrl());
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;

			// A null or empty URL is consumed without loading and stored as lastUrl.
			if (url != null && !url.equals("")) {
				result = this.overrideUrl(view, Uri.parse(url));
			} else {
				this.lastUrl = url;
				result = true;
			}

			return result;
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String uri) {
			return super.shouldInterceptRequest(view, uri);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so the clients can expand and collapse its action view; if a page is already
		// loading, the indicator starts now.
		this.refreshItem = menu.findItem(R.id.refresh);

		if (this.pageLoading) {
			this.startRefreshIndicator();
		}

		return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh: {
				if (this.webView != null) {
					// Reloads the current page, which fires onPageStarted and the indicator.
					this.webView.reload();
				}

                return true;
            }

            default: {
				return super.onOptionsItemSelected(item);
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeColor == -1) {
            themeColor = ThemeResolver.resolve(this);
        }
		this.setToolbarTitle(R.string.Custompage334245_activity_title);
		// Must run before the CookieSyncManager.getInstance() calls in onPageFinished, onPause and
		// onResume.
		android.webkit.CookieSyncManager.createInstance(this);
		this.webView = (WebView)findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new PageChromeClient());

		// The chrome client is installed regardless, but the WebView only honours geolocation when
		// this setting is on.
		if (geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}

		this.webView.setWebViewClient(new PageWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		// Database storage goes under the app's private data directory, built from the package
		// name.
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		this.webView.getSettings().setDatabasePath(databasePath);
		this.webView.getSettings().setDomStorageEnabled(true);
		
		// setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled drives pinch zoom, overview mode and the wide viewport together; the
		// on-screen zoom buttons stay hidden.
		this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to an app that can view the URL with its MIME type, falling back to
		// IntentHelper.openUrl and then to a toast.
		this.webView.setDownloadListener(new DownloadListener() {
			public final void onDownloadStart(
				String url,
				String userAgent,
				String contentDisposition,
				String mimeType,
				long contentLength
				) {
				Intent sendTo = new Intent(Intent.ACTION_VIEW);

				sendTo.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(sendTo);
				} catch (android.content.ActivityNotFoundException ex) {
					try {
						IntentHelper.openUrl(webView.getContext(), url);
					} catch (android.content.ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		String navigationPage = "";
		Intent intent = getIntent();

		if (intent != null) {
			navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
		}

		if (navigationPage != null && !navigationPage.equals("")) {
			String contentAsset = "file:///android_asset/Custompage334245" + navigationPage;
			this.webView.loadUrl(contentAsset);
		} else if (savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		} else {
			this.webView.loadUrl(getString(R.string.Custompage334245_webview_content));
		}

		// The same layout is filled again in onDelayedAdLoad.
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void setContentView() {
		// The layout must contain webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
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
		// If it wasn't the Back key or there's no web page history, bubble up to
		// the default system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing; onResume reverses both.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults
	) {

		// Only answers when a geolocation prompt is pending. Empty grantResults, as from an
		// interrupted request, count as denial, and any single refusal denies. The fields are
		// cleared afterwards so a stale callback is not answered twice.
		if (
				requestCode == 1
						&& pendingGeoCallback != null
						&& pendingGeoOrigin != null
				) {
			boolean verified = false;

			if (grantResults.length > 0) {
				verified = true;

				for (int permissionCheck : grantResults) {
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						verified = false;
						break;
					}
				}
			}

			pendingGeoCallback.invoke(pendingGeoOrigin, verified, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
		// Saved into the bundle that onCreate restores from when no navigation extra is given.
		this.webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
