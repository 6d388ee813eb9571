/*
 * An Android activity that shows one page in a WebView. The page comes from a bundled asset named
 * by an intent extra, from saved state, or from a string resource. onCreate configures the WebView
 * and installs two inner clients. The chrome client grants database quota and answers geolocation
 * prompts, parking the callback and origin in fields until onRequestPermissionsResult or a dialog
 * answers them. The web view client routes each link by scheme, either to another app or back to
 * the WebView, and records lastUrl. onPageStarted expands the refresh item's action view and
 * onPageFinished collapses it, while pageLoading lets a menu built mid-load start it too.
 */
package com.mivorio.dev7644.app410631;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Custompage334451 extends MivorioActivity {
  /**
   * Request code that onRequestPermissionsResult matches to route an answer to the parked
   * geolocation callback instead of to super.
   */
  private static final int WEBVIEW_PERMISSIONS_REQUEST_LOCATION = 1;
  /**
   * Both permissions are requested together, and a grant counts only when every returned result is
   * granted.
   */
  private static final java.lang.String[] locationPermissions = {
    android.Manifest.permission.ACCESS_FINE_LOCATION,
    android.Manifest.permission.ACCESS_COARSE_LOCATION
  };
  /**
   * Static, so one instance serves every activity of this class; here it is read only by
   * isParentReachable.
   */
  private static com.mivorio.dev7644.app410631.MivorioActivity.ThemeChecker themeHelper = new ThemeChecker();

  WebView webView;
  android.view.MenuItem refreshMenuItem;
  /**
   * -1 marks the theme as unresolved, so onCreate calls ThemeResolver only when no theme is
   * already set.
   */
  int themeId = -1;

  private int pendingRequestCode = -1;
  /**
   * Picks the branch in handleUrlLoading: while true, non-web schemes are converted and handed to
   * other apps, and sms links go through that generic path rather than the dedicated sms check.
   */
  private boolean externalIntentsEnabled = true;
  /**
   * Written by onPageStarted and onPageFinished, and read by onCreateOptionsMenu so a menu created
   * during a load can start the refresh animation.
   */
  private boolean pageLoading = false;
  /**
   * While false, onCreate leaves WebView geolocation off and the chrome client denies every prompt
   * at once.
   */
  private boolean geolocationEnabled = false;
  /**
   * Drives five zoom and viewport settings in onCreate at once, so flipping it changes all of them
   * together.
   */
  private boolean zoomEnabled = true;

  // Permissions state
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  /**
   * Kept together with pendingGeoCallback; a permission result is delivered only while both are
   * non-null.
   */
  private String pendingGeoOrigin = null;

  /**
   * Calls a public no-argument WebView method by name through reflection. A missing method, an
   * access failure or an exception thrown inside it is swallowed, so the call does nothing rather
   * than crash. onPause and onResume pass "onPause" and "onResume".
   */
  private void invokeWebViewMethod(String methodName) {
    if (webView != null) {
      try {
        java.lang.reflect.Method m = WebView.class.getMethod(methodName);
      m.invoke(webView);
      } catch (java.lang.NoSuchMethodException e) {
      } catch (java.lang.IllegalAccessException e) {
      } catch (java.lang.reflect.InvocationTargetException e) {
      }
    }
  }

  /**
   * Expanding the refresh item's action view shows the loading state; before the menu exists, the
   * call does nothing.
   */
  protected final void startRefreshAnimation() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    }
  }

  @Override
  protected java.lang.String getActivityTitleForAnalytics() {
    return getString(R.string.Custompage334451_activity_title);
  }

  @Override
  protected java.lang.String getActivityTypeForAnalytics() {
    return "Custom Page";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public java.lang.String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // The parent screen is reachable only when the current theme matches "material".
    return themeHelper.matchesTheme(this, "material");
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
  public void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (themeId == -1) {
      themeId = ThemeResolver.resolve(this);
    }
    setToolbarTitle(R.string.Custompage334451_activity_title);
    // Initialize cookie sync manager
    android.webkit.CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);
    
    // Geolocation prompts reach PageChromeClient, but the setting itself is enabled only when the
    // flag is set.
    webView.setWebChromeClient(new PageChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    
    webView.setWebViewClient(new PageWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    // Enable the local web database
    webView.getSettings().setDatabaseEnabled(true);
    // The path is built from the package name; for example, package a.b gives
    // /data/data/a.b/databases/.
    webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);

    // Enable mixed CONTENT and accept third party cookies in Lollipop
    if (Build.VERSION.SDK_INT >= 21 ) {
      webView.getSettings().setMixedContentMode(2);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    // Only enable plugins above API level 7
    if (Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // Enable zooming if requested
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    // Zoom gestures follow zoomEnabled, but the on-screen zoom buttons stay hidden in every case.
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    
    // Hands the download URL and its MIME type to any app that can view it. If none exists, it
    // retries with the URL alone through IntentHelper, and if that also fails it shows a toast.
    DownloadListener dl = new DownloadListener() {
      @Override
      public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // No app handles the download; open the URL instead
          try {
            IntentHelper.openUrl(webView.getContext(), url);
          } catch (ActivityNotFoundException e2) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
        }
      }
    };
    webView.setDownloadListener(dl);

    // getStringExtra returns null when the extra is absent, so both null and empty fall through to
    // restoring state or loading the default page.
    java.lang.String pageFile = "";
    android.content.Intent i = getIntent();
    if (i != null) {
      pageFile = i.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    }
    if (pageFile != null && !pageFile.equals("")) {
      java.lang.String url = "file:///android_asset/Custompage334451" + pageFile;
      webView.loadUrl(url);
    } else {
    // Restore the state of the web view if necessary
      if (savedInstanceState != null) {
        // Saved history is restored only when no page extra is given, so an explicit page wins
        // over the previous session.
        webView.restoreState(savedInstanceState);
      } else {
        webView.loadUrl(getString(R.string.Custompage334451_webview_content));
      }
    }
    // Show the content ads
    LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
    // onDelayedAdLoad repeats this same load into the same layout.
    AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(android.view.Menu menu) {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // The item is stored so the page callbacks can animate it; if a load started before the menu
    // existed, pageLoading starts the animation now.
    refreshMenuItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      startRefreshAnimation();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    android.widget.LinearLayout layout = (android.widget.LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, layout, AdConfig.Placement.CONTENT);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    // The back key first steps through WebView history, and only when there is none does the
    // activity handle it.
    if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);    
  }

  @Override
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    switch (item.getItemId()) {
    case R.id.refresh:
      if (webView != null) {
        // The reload triggers onPageStarted and onPageFinished, which drive the refresh animation.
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
    // Pauses the WebView through reflection and then stops cookie syncing; onResume reverses both.
    invokeWebViewMethod("onPause");
    android.webkit.CookieSyncManager.getInstance().stopSync();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Handles only the location request while a geolocation prompt is waiting; any other code goes
    // to super.
    if (requestCode == WEBVIEW_PERMISSIONS_REQUEST_LOCATION && pendingGeoCallback != null && pendingGeoOrigin != null) {
      boolean granted = false;
      // An empty result array counts as denied. Otherwise every entry must be granted, so fine
      // granted with coarse denied gives false.
      if (grantResults.length > 0) {
        granted = true;
        for (int grantResult : grantResults) {
          if (grantResult != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            break;
          }
        }
      }

      // Passing false for retain means the WebView does not remember the answer, so the next
      // prompt asks again.
      pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
      // Clearing both fields stops a later result with the same code from reaching a stale
      // callback.
      pendingGeoCallback = null;
      pendingGeoOrigin = null;

      return;
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
    invokeWebViewMethod("onResume");
    android.webkit.CookieSyncManager.getInstance().startSync();
  }

  @Override
  public void onSaveInstanceState(android.os.Bundle outState){
    super.onSaveInstanceState(outState);
    // Stores the back and forward history in the bundle, which onCreate reads back through
    // restoreState.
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

  private final class PageChromeClient extends android.webkit.WebChromeClient {
    @Override
    public final void onExceededDatabaseQuota(java.lang.String url, java.lang.String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the page's estimate; for example, a 5 MB estimate yields a 10 MB quota.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      // With the flag off, the page is denied without asking the system at all.
      if (!geolocationEnabled) {
        callback.invoke(origin, false, false);
        return;
      }

      // If both permissions are already held, the page is allowed at once without any dialog.
      if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334451.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
          android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334451.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        callback.invoke(origin, true, false);
        return;
      }

      // Parked here until onRequestPermissionsResult, or a dialog button or cancel, answers the
      // page.
      pendingGeoCallback = callback;
      pendingGeoOrigin = origin;

      // When the system advises a rationale for either permission, a dialog explains first. OK
      // requests the permissions, while Cancel or dismissing the dialog denies the page.
      if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334451.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
          ActivityCompat.shouldShowRequestPermissionRationale(Custompage334451.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
        String message = getString(R.string.location_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int result) {
            switch (result) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Custompage334451.this, locationPermissions, WEBVIEW_PERMISSIONS_REQUEST_LOCATION);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                break;
              default:
                break;
            }
          }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(final DialogInterface dialog) {
            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
          }
        };
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage334451.this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok,listener).setNegativeButton(android.R.string.cancel,listener).setOnCancelListener(cancelListener).create().show();
      } else {
        ActivityCompat.requestPermissions(Custompage334451.this, locationPermissions, WEBVIEW_PERMISSIONS_REQUEST_LOCATION);
      }
    }
  }

  private final class PageWebViewClient extends android.webkit.WebViewClient {

    /**
     * The last URL handled or passed through; the about:blank branch uses it to replay or reload.
     */
    java.lang.String lastUrl = "";

    /**
     * Returns true when the app has dealt with the URL and the WebView must not load it, or false
     * to let the WebView load it. Checks run in this order: app links, tel, sms (only when
     * external intents are off), mailto, geo, market and vnd.youtube, then the external-intent
     * branch or the in-page branch.
     */
    private boolean handleUrlLoading(WebView view, Uri uri) {
      boolean handled = false;
      String scheme = uri.getScheme();
      String url = uri.toString();
      // App links are claimed even when opening fails; a failure only produces a toast.
      if (UriUtils.isAppLink(uri)) {
        handled = true;
        if (!IntentHelper.openAppLink(Custompage334451.this, uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }
        lastUrl = uri.toString();
        return handled;
      }
      if ("tel".equals(scheme)) {
      // tel links become dial URIs opened with ACTION_DIAL, which shows the dialer rather than
      // placing a call.
      launchActionIntent(android.content.Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
      return true;
      }
      // sms and smsto are handled here only when external intents are off; otherwise they reach
      // the generic external branch.
      if (!externalIntentsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
      launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
      return true;
      }
      if ("mailto".equals(scheme)) {
      launchActionIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
      return true;
      }
      if ("geo".equals(scheme)) {
      launchActionIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
      return true;
      }
      if ("market".equals(scheme)) {
      launchActionIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
      return true;
      }
      if ("vnd.youtube".equals(scheme)) {
      launchActionIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
      return true;
      }
      // Web URIs return false so the WebView loads them. Other URIs are converted by
      // IntentFactory.toExternalUri and opened, and an exception from either step skips to the
      // toasts below.
      if (externalIntentsEnabled) {
        Uri intentUri = null;
        try {
          if (UriUtils.isWebUri(uri)) {
            lastUrl = url;
            return false;
          }
          intentUri = IntentFactory.toExternalUri(uri);
          url = intentUri.toString();
          try {
            IntentHelper.openUrl(view.getContext(), url);
          } catch (ActivityNotFoundException e) {
           Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          lastUrl = url;
          return true;
        } catch (Exception e) {
        }
        // After a failure, the toast shows the formatted web URI, the converted URI if conversion
        // succeeded, or the raw URI. Every path here returns true.
        if (UriUtils.isWebUri(uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
        } else if (intentUri != null) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
          lastUrl = url;
          return true;
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }
        lastUrl = url;
        return true;
      } else {
      // In-page branch: the bundled webkit asset folder is left to the WebView.
      if ("file:///android_asset/webkit/".equals(url)) {
      return false;
    } else if ("about:blank".equalsIgnoreCase(url)) {
      Uri lastUri = Uri.parse(lastUrl);
      boolean validHandler = false;
      if (lastUri != null) {
        String lastScheme = lastUri.getScheme();
        if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) ||
            "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
            "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
            "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
        validHandler = true;
        }
    }
      if (validHandler) {
        handleUrlLoading(view, lastUri);
      handled = true;
    } else {
      // Reload the last URL
      view.loadUrl(lastUrl);
      handled = true;
    }
    return handled;
    } else {
      // Any other URL is recorded and passed to the WebView.
      lastUrl = url;
      return false;
    }
      }
    }

    /**
     * Records the URI as lastUrl before trying, so about:blank can replay it. Any exception shows
     * the toast unless the resource id is 0, and the return value tells whether an activity
     * started.
     */
    private boolean launchActionIntent(String action, Uri uri, int errorMessageResId) {
      lastUrl = uri.toString();
      try {
        Intent intent = new Intent(action, uri);
        startActivity(intent);
        return true;
      } catch (Exception e) {
        if (errorMessageResId != 0) {
          Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
        }
      }
      return false;
    }

    /**
     * Like launchActionIntent, but IntentHelper builds the intent from the URI and scheme, and
     * failure shows a generic toast.
     */
    private boolean launchUriIntent(Uri uri, String scheme) {
      lastUrl = uri.toString();
      try {
        Intent intent = IntentHelper.createIntent(uri, scheme);
        startActivity(intent);
        return true;
      } catch (Exception e) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    @Override
    public final void onLoadResource(android.webkit.WebView view, java.lang.String url) {
    }

    @Override
    public final void onPageFinished(android.webkit.WebView view, java.lang.String url) {
      // Clears the loading flag, collapses the refresh view and flushes cookies to storage.
      pageLoading = false;
      if (refreshMenuItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      android.webkit.CookieSyncManager.getInstance().sync();
    }

    @Override
    public final void onPageStarted(android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon) {
      // The flag is set before the animation starts, so a menu created during this load starts it
      // as well.
      pageLoading = true;
      startRefreshAnimation();
    }

    @Override
    public final void onReceivedError(android.webkit.WebView view, int errorCode, java.lang.String description, java.lang.String failingUrl) {
    }

    @Override
    public final android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, java.lang.String url) {
      return super.shouldInterceptRequest(view, url);
    }

    /**
     * Newer devices call this request-based overload; it uses the same routing as the string
     * overload.
     */
    @TargetApi(24)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrlLoading(view, request.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(android.webkit.WebView view, java.lang.String url) {
      // A null or empty URL is consumed, so the WebView loads nothing, and lastUrl takes that
      // value.
      if (url == null || url.equals("")) {
        lastUrl = url;
        return true;
      }
      return handleUrlLoading(view, Uri.parse(url));
    }
  }
}
