/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, a saved WebView
 * session, or a default URL from resources, and decides for each link whether the WebView or
 * another app opens it. onCreate configures the WebView and attaches an inner WebViewClient, which
 * routes navigations by URI scheme and records the last handled URL in lastUrl. An inner
 * WebChromeClient answers geolocation prompts by holding the WebView callback and origin in two
 * fields until onRequestPermissionsResult settles them under request code 1. Page start and finish
 * toggle the loading flag and the refresh action view. Lifecycle callbacks pause, resume and sync
 * the WebView and cookies.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334945 extends MivorioActivity {

  /**
   * Shared by all instances; isParentReachable asks it whether the current theme matches
   * "material".
   */
  private static ThemeChecker reachabilityChecker = new ThemeChecker();

  /**
   * Both location permissions are requested together under request code 1, and the result handler
   * treats the request as allowed only if every entry was granted.
   */
  private static String[] locationPermissions = {
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION
  };

  /**
   * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
   * built mid-load still starts the refresh animation.
   */
  private boolean loading = false;
  /**
   * Fixed at false, so onCreate leaves WebView geolocation off and the chrome client denies every
   * location prompt.
   */
  private boolean geolocationEnabled = false;
  /**
   * Drives four zoom settings in onCreate; the on-screen zoom controls stay hidden either way.
   */
  private boolean zoomEnabled = true;
  WebView webView;
  MenuItem refreshItem;

  /**
   * Does nothing until onCreateOptionsMenu has assigned refreshItem, so page callbacks that fire
   * before the menu exists are harmless.
   */
  protected final void startRefreshAnimation() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return this.getString(R.string.Custompage334945_activity_title);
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
    return reachabilityChecker.matchesTheme(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * -1 marks it as unresolved; onCreate resolves it once through ThemeResolver.
   */
  int configId = -1;
  private int lastIndex = -1;
  /**
   * When true, only web URIs load in the WebView and other schemes go to external apps; when
   * false, sms and smsto go through openIntentForUri and the about:blank replay logic applies.
   */
  private boolean handleExternally = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (configId == -1) {
      configId = ThemeResolver.resolve(this);
    }

    setToolbarTitle(R.string.Custompage334945_activity_title);
    

    // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished call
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
    webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
	// Mixed content mode and third-party cookie acceptance are API 21 calls, so they are skipped
	// on older devices.
	if (Build.VERSION.SDK_INT >= 21) {

		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

	}
    if (Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
	
	// Enable zoom
	webView.getSettings().setBuiltInZoomControls(zoomEnabled);
	webView.getSettings().setDisplayZoomControls(false);
	webView.getSettings().setSupportZoom(zoomEnabled);
	webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
	webView.getSettings().setUseWideViewPort(zoomEnabled);

    // A download is offered to another app as a VIEW intent with the server's MIME type; if no app
    // matches, the URL is opened instead, and a toast appears if that also fails.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
          startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
          try {
            IntentHelper.openUrl(webView.getContext(), url);
          } catch (android.content.ActivityNotFoundException e2) {
            android.widget.Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, android.widget.Toast.LENGTH_SHORT).show();
          }
        }
      }
    });

    String page = "";
    Intent i = getIntent();
    if (i != null){
      page = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    }

    if (page != null && !page.equals("")){
        String LOAD_PAGE = "file:///android_asset/Custompage334945" + page;
        webView.loadUrl(LOAD_PAGE);
    }else{
      if (savedInstanceState != null) {
        webView.restoreState(savedInstanceState);
      } else {
        webView.loadUrl(this.getString(R.string.Custompage334945_webview_content));
      }
    }

    // onDelayedAdLoad repeats this same call.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(android.view.Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    // Kept so page start and finish can expand and collapse its action view as the refresh
    // indicator.
    refreshItem = menu.findItem(R.id.refresh);
    if (loading) {
      startRefreshAnimation();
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
    // Back first steps through the WebView history; the activity handles it only when there is no
    // page left to go back to.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    if (itemId == R.id.refresh) {
      if (webView != null) {
        // Reloading fires onPageStarted, which sets loading and restarts the refresh animation.
        webView.reload();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Looks up a public no-argument WebView method by name and invokes it; a missing method or a
   * failed call is ignored, so the lifecycle call simply does nothing.
   */
  private void invokeWebMethod(String methodName) {
    if (webView != null) {
      try {
        Method webMethod = WebView.class.getMethod(methodName);
        webMethod.invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    invokeWebMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Handles the result only while a geolocation prompt is pending; any other request code goes
    // to the superclass.
    if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
      // An empty grant array counts as denied; otherwise every permission must be granted, so
      // granting fine but not coarse still denies.
      boolean allowed = grantResults.length > 0;
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          allowed = false;
          break;
        }
      }
      // Passing false for retain means the WebView asks again next time; clearing both fields
      // keeps a later result from being applied to the same prompt.
      pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
      pendingGeoCallback = null;
      pendingGeoOrigin = null;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    invokeWebMethod("onResume");
    CookieSyncManager.getInstance().startSync();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Pairs with restoreState in onCreate, which is used only when no page extra is present.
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
    public final void onExceededDatabaseQuota(String orignalUrl, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
        WebStorage.QuotaUpdater quotaUpdater) {
      // Each overflow grants double the page's estimate, e.g. an estimated 5 MB yields a 10 MB
      // quota.
      quotaUpdater.updateQuota(estimatedSize * 2L);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      if (geolocationEnabled) {
        // Allows at once only if both fine and coarse location are already granted.
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334945.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
            (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334945.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
          callback.invoke(origin, true, false);
        } else {
          // Held so onRequestPermissionsResult or the dialog below can answer the WebView after
          // the user decides.
          pendingGeoCallback = callback;
          pendingGeoOrigin = origin;
          // With no rationale to show, the system dialog appears directly; otherwise an
          // explanation dialog comes first, where OK requests the permissions and Cancel or back
          // denies.
          if (!(ActivityCompat.shouldShowRequestPermissionRationale(Custompage334945.this, Manifest.permission.ACCESS_FINE_LOCATION) 
              || ActivityCompat.shouldShowRequestPermissionRationale(Custompage334945.this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            ActivityCompat.requestPermissions(Custompage334945.this, locationPermissions, 1);
          } else {
            final String message = getString(R.string.location_permission_request);
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                  ActivityCompat.requestPermissions(Custompage334945.this, locationPermissions, 1);
                  break;

                case DialogInterface.BUTTON_NEGATIVE:
                  pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                  break;
                }
              }
            };

            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
              }
            };

            new android.support.v7.app.AlertDialog.Builder(Custompage334945.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
          }
        }
      } else {
        // Denied without retaining, so each prompt is refused again.
        callback.invoke(origin, false, false);
      }
    }
  }

  private final class PageWebViewClient extends WebViewClient {
    /**
     * Records the URI as lastUrl before launching; an errorMessageId of 0 suppresses the toast.
     * The boolean result tells whether an activity started, though shouldHandleUrl ignores it.
     */
    private boolean openIntentAction(String action, Uri uri, int errorMessageId) {
      lastUrl = uri.toString();
      try {
        Intent intent = new Intent(action, uri);
        startActivity(intent);
        return true;
      } catch (Exception ex) {
        if (errorMessageId != 0) {
          android.widget.Toast.makeText(getApplicationContext(), errorMessageId, android.widget.Toast.LENGTH_SHORT).show();
        }
      }
      return false;
    }

    /**
     * Last URI this client handled or passed on; the about:blank branch replays it.
     */
    String lastUrl = "";

    /**
     * Builds the intent through IntentHelper for the given scheme; any failure shows the generic
     * no-app toast.
     */
    private boolean openIntentForUri(Uri uri, String scheme) {
      lastUrl = uri.toString();
      try {
        Intent intent = IntentHelper.createIntent(uri, scheme);
        startActivity(intent);
        return true;
      } catch (Exception ex) {
        android.widget.Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, android.widget.Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    /**
     * Returns false to let the WebView load the URI itself and true when the URI is consumed here.
     * App links are checked first, then fixed schemes in order; every scheme branch returns true
     * even when no app could open the URI.
     */
    private boolean shouldHandleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String urlString = uri.toString();
      if (UriUtils.isAppLink(uri)) {
        if (!IntentHelper.openAppLink(Custompage334945.this, uri)) {
          android.widget.Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), android.widget.Toast.LENGTH_SHORT).show();
        }
        lastUrl = uri.toString();
        return true;

      } else if ("tel".equals(scheme)) {
        // Uses ACTION_DIAL, so the dialer opens with the number filled in rather than placing the
        // call.
        openIntentAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
        return true;

      } else if (!handleExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        // Reached only when handleExternally is false; when it is true, sms and smsto fall through
        // to the external branch below.
        openIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
        return true;

      } else if ("mailto".equals(scheme)) {
        openIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
        return true;

      } else if ("geo".equals(scheme)) {
        openIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;

      } else if ("market".equals(scheme)) {
        openIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;

      } else if ("vnd.youtube".equals(scheme)) {
        openIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
        return true;

      } else {
        // When URLs are handled externally, only web URIs load in the WebView. Everything
        // else is sent to another app. Every failure path still returns true, so the WebView never
        // loads the URL itself.
        if (handleExternally) {
          String targetURL = null;
          Uri newUri = null;
          try {
            // Web URIs are the only ones the WebView loads itself in this mode.
            if (UriUtils.isWebUri(uri)) {
              lastUrl = urlString;
              return false;
            }
            // A non-web URI is converted and opened in another app; a missing app only shows a
            // toast, and the URI is still consumed.
            newUri = IntentFactory.toExternalUri(uri);
            targetURL = newUri.toString();
            try {
              IntentHelper.openUrl(view.getContext(), targetURL);
            } catch (android.content.ActivityNotFoundException e) {
              android.widget.Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, android.widget.Toast.LENGTH_SHORT).show();
            }
            lastUrl = targetURL;
            return true;
          } catch (Exception ex) {
            // The toast names the original URI for web URIs, the converted URI if conversion
            // succeeded before the failure, and otherwise the original URI.
            if (UriUtils.isWebUri(uri)) {
              android.widget.Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), android.widget.Toast.LENGTH_SHORT).show();
              lastUrl = urlString;
              return true;
            }
            if (newUri != null) {
              android.widget.Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), android.widget.Toast.LENGTH_SHORT).show();
              lastUrl = targetURL;
              return true;
            }
            android.widget.Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), android.widget.Toast.LENGTH_SHORT).show();
            lastUrl = urlString;
            return true;
          }

        } else {
          // The asset webkit base URL always loads in the WebView unchanged.
          if ("file:///android_asset/webkit/".equals(urlString)) {
            return false;
          }

          // An about:blank navigation is replaced: if the last URL used one of these schemes it is
          // routed again through shouldHandleUrl, e.g. lastUrl "tel:123" reopens the dialer;
          // otherwise lastUrl reloads, so the blank page is never shown.
          if ("about:blank".equalsIgnoreCase(urlString)) {
            Uri lasturi = Uri.parse(lastUrl);
            if (lasturi != null) {
              String scheme2 = lasturi.getScheme();
              if ("mivorio".equals(scheme2) || "tel".equals(scheme2) ||
                  "mailto".equals(scheme2) || "geo".equals(scheme2) ||
                  "market".equals(scheme2) ||
                  "vnd.youtube".equals(scheme2) ||
                  "sms".equals(scheme2) || "smsto".equals(scheme2)) {

                shouldHandleUrl(view, lasturi);
                return true;

              }
            }
            view.loadUrl(lastUrl);
            return true;
          }
          // Any other URL loads in the WebView and becomes the replay target.
          lastUrl = urlString;
          return false;
        }
      }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
      loading = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }

      // Flushes cookies to storage after every finished page.
      CookieSyncManager.getInstance().sync();
    }

    @Override
    public final void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
      loading = true;
      startRefreshAnimation();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, java.lang.String url) {
      return super.shouldInterceptRequest(view, url);
    }

    /**
     * The request-based overload is used from API 24; both overloads route through
     * shouldHandleUrl.
     */
    @TargetApi(24)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return shouldHandleUrl(view, request.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String urlString) {
      // A null or empty URL is consumed without loading, and lastUrl takes that same value.
      if (urlString == null || urlString.equals("")) {
        lastUrl = urlString;
        return true;
      }
      return shouldHandleUrl(view, Uri.parse(urlString));
    }
  }
}
