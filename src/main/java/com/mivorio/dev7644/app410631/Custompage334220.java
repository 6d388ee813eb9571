/*
 * Hosts a web page inside the app's activity framework. onCreate configures the WebView and
 * attaches three helpers: a chrome client for geolocation prompts and storage quota, a URL client
 * that decides which links stay in the WebView and which leave as intents, and a download
 * listener. The URL client's page start and finish callbacks drive pageLoading and the refresh
 * menu item's animation; that item exists only after onCreateOptionsMenu. Geolocation requests
 * that need OS permission park their callback and origin in two fields until
 * onRequestPermissionsResult answers them for request code 1. Lifecycle methods pause and resume
 * the WebView and cookie syncing.
 */
package com.mivorio.dev7644.app410631;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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

public class Custompage334220 extends MivorioActivity {
  /**
   * Shared by all instances and used only by isParentReachable to test the current theme.
   */
  private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
  /**
   * Both location permissions are requested together with request code 1, and
   * onRequestPermissionsResult grants the location only if every entry comes back granted.
   */
  private static String[] locationPermissions = new String[] {
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION
  };

  /**
   * Stays -1 until onCreate resolves it once through ThemeResolver; any other value skips that
   * lookup.
   */
  int appIndex = -1;
  WebView webView;
  MenuItem refreshItem;
  private int initialState = -1;
  /**
   * When true, URIs not matched by a specific scheme branch are converted and opened outside the
   * WebView unless they are web URIs; when false, sms and smsto links go out through
   * openExternalUri and most remaining URLs load in the WebView.
   */
  private boolean handleExternalSchemes = true;
  /**
   * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can start the
   * refresh animation if the menu is built while a page is still loading.
   */
  private boolean pageLoading = false;
  /**
   * Never set true in this class, so onCreate leaves WebView geolocation off and the chrome client
   * denies every prompt at once.
   */
  private boolean geolocationEnabled = false;
  /**
   * One switch for built-in zoom, zoom support, overview mode and wide viewport in onCreate.
   */
  private boolean zoomEnabled = true;
  /**
   * Held between asking the OS for location permission and the answer; onRequestPermissionsResult
   * clears both fields after invoking the callback.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  // Calls a no-argument WebView method by name, ignoring it if unavailable
  private void invokeWebViewMethod(String methodName) {
    // Reflection calls the WebView method by name; a missing method or an exception inside it is
    // swallowed, and nothing happens before onCreate sets webView.
    if (webView != null) {
      try {
        Method m = WebView.class.getMethod(methodName);
        m.invoke(webView);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
      }
    }
  }

  /**
   * Grows Web SQL quota on demand and decides geolocation prompts for pages in the WebView.
   */
  private final class ChromeWebViewClient extends  WebChromeClient{
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
      // Try increasing DB quota to approximately double the size needed
      quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (geolocationEnabled) {
        // Both fine and coarse location must already be granted; if either is missing the request
        // path below runs.
        boolean permissionsGranted =
            android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334220.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334220.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (permissionsGranted) {
          // Pre-grant to allow WebView components to access location info via HTML geolocation API
          callback.invoke(origin, true, false);
        } else {
          // Request OS permissions, then invoke callback
          pendingGeoCallback = callback;
          // Stored before any dialog or system prompt so the later answer from the dialog buttons,
          // its cancellation or onRequestPermissionsResult can reach this origin.
          pendingGeoOrigin = origin;

          // Breaking out of this labeled block skips the rationale dialog and falls through to the
          // direct system request; running to its end shows the dialog and returns.
          deniedLoop:
          {
            // Fine location is checked first, then coarse; either one needing a rationale shows
            // the explanation dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334220.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
              // User has previously denied permissions; provide them with additional rationale before re-requesting permissions
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334220.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
              // User has previously denied permissions; provide them with additional rationale before re-requesting permissions
            } else {
              // No rationale needed, so break from this block and ask for permission directly
              break deniedLoop;
            }

            String message = getString(R.string.location_permission_request);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // OK asks the system for both permissions; the answer arrives in
                    // onRequestPermissionsResult with request code 1.
                    ActivityCompat.requestPermissions(Custompage334220.this, locationPermissions, 1);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    // Cancel denies the stored origin, and the false third argument means the
                    // denial is not remembered by the WebView.
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    break;
                  default:
                    break;
                }
              }
            };

            // Cancelling by back press or outside tap also denies, so every way out of the dialog
            // except OK answers the prompt immediately.
            Dialog dialog = new android.support.v7.app.AlertDialog.Builder(Custompage334220.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                  @Override
                                  public void onCancel(DialogInterface dialog) {
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                  }
                                }).create();
            dialog.show();

            // Returning here keeps the direct permission request below from firing while the
            // dialog is open.
            return;
          }

          // User has not previously denied permission, so just post a system permission prompt
          ActivityCompat.requestPermissions(Custompage334220.this, locationPermissions, 1);
        }
      } else {
        callback.invoke(origin, false, false);
      }
    }
  }

  /**
   * Web URLs stay in the WebView, while app links, dialer, mail, map, store, video and other
   * schemes become intents; lastUrl records the most recent URL handled so about:blank can fall
   * back to it.
   */
  private final class UrlWebViewClient extends WebViewClient {
    /**
     * Starts empty and is updated on most branches of handleUrlOverride and by the string overload
     * for an empty or null URL.
     */
    String lastUrl = "";

    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
      // Clearing the flag and collapsing the refresh action view ends the loading animation;
      // cookies are then synced to storage.
      pageLoading = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }
      CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
      // If the refresh item does not exist yet, onCreateOptionsMenu checks pageLoading and starts
      // the animation later.
      pageLoading = true;
      startRefreshAnimation();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description,
                                String failingUrl) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
      return super.shouldInterceptRequest(webView, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
      // On Android N and later the request form is used; both overloads end in handleUrlOverride.
      return handleUrlOverride(webView, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
      // A null or empty URL is blocked by returning true and recorded as lastUrl without parsing.
      if (urlString != null && !urlString.equals("")) {
        Uri uri = Uri.parse(urlString);
        return handleUrlOverride(webView, uri);
      } else {
        lastUrl = urlString;
        return true;
      }
    }

    /**
     * Returns true only if startActivity succeeds; any exception shows the given toast unless the
     * id is 0 and returns false. lastUrl is set before trying, so it records the URI even on
     * failure, and callers in handleUrlOverride ignore the result and still report the URL as
     * handled.
     */
    private boolean openIntentWithFallback(String intentAction, Uri uri, int fallbackMsgId) {
      lastUrl = uri.toString();
      try {
        Intent intent = new Intent(intentAction, uri);
        startActivity(intent);
        return true;
      } catch (Exception e2) {
        if (fallbackMsgId != 0) {
          // Something went wrong; notify the user with a toast message.
          Toast.makeText(getApplicationContext(), fallbackMsgId,
              Toast.LENGTH_SHORT).show();
        }
        return false;
      }
    }

    /**
     * Like openIntentWithFallback, but the intent comes from IntentHelper.createIntent with the
     * scheme, and failure always shows the no-app toast.
     */
    private boolean openExternalUri(Uri uri, String scheme) {
      lastUrl = uri.toString();
      try {
        Intent intent = IntentHelper.createIntent(uri, scheme);
        startActivity(intent);
        return true;
      } catch (Exception e) {
        // Something went wrong; notify the user with a toast message.
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
            Toast.LENGTH_SHORT).show();
        return false;
      }

    }

    /**
     * Returns true when the WebView must not load the URL itself and false to let it load. Checks
     * run in order: app links, then the fixed schemes, then the handleExternalSchemes split.
     */
    private boolean handleUrlOverride(WebView webView, Uri uri) {
      String scheme = uri.getScheme();
      String urlString = uri.toString();

      // App links never load in the WebView, whether opening them succeeds or fails.
      if (UriUtils.isAppLink(uri)) {
        // Both outcomes return true; failure only adds a toast naming the link.
        if (IntentHelper.openAppLink(Custompage334220.this, uri)) {
          lastUrl = uri.toString();
          return true;
        } else {
          Toast.makeText(getApplicationContext(),
              getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
              Toast.LENGTH_SHORT).show();
          lastUrl = uri.toString();
          return true;
        }
      }

      if ("tel".equals(scheme)) {
        // tel links are rewritten to a dial URI and opened with ACTION_DIAL, which shows the
        // dialer with the number instead of placing the call.
        openIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
            R.string.dialer_not_available);
        return true;
      } else if (!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
        return true;
      } else if ("mailto".equals(scheme)) {
        openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
            R.string.no_email_clients_configured);
        return true;
      } else if ("geo".equals(scheme)) {
        openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
            R.string.no_app_found_to_open_map_location);
        return true;
      } else if ("market".equals(scheme)) {
        openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
            R.string.no_app_found_to_open_market_link);
        return true;
      } else if ("vnd.youtube".equals(scheme)) {
        openIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
            R.string.no_app_found_to_open_url);
        return true;
      } else if (handleExternalSchemes) {
        String newUrl = null;
        Uri newUri = null;
        try {
          if (UriUtils.isWebUri(uri)) {
            lastUrl = urlString;
            return false;
          }
          newUri = IntentFactory.toExternalUri(uri);
          newUrl = newUri.toString();
          try {
            IntentHelper.openUrl(webView.getContext(), newUrl);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                Toast.LENGTH_SHORT).show();
          }
          lastUrl = newUrl;
          return true;
        } catch (Exception e2) {
          if (UriUtils.isWebUri(uri)) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                Toast.LENGTH_SHORT).show();
            lastUrl = urlString;
            return true;
          } else {
            // newUri is non-null only if toExternalUri succeeded before the failure, so the
            // message then names the converted URI.
            if (newUri != null) {
              Toast.makeText(getApplicationContext(),
                  getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)),
                  Toast.LENGTH_SHORT).show();
              lastUrl = newUrl;
              return true;
            } else {
              Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                  Toast.LENGTH_SHORT).show();
              lastUrl = urlString;
              return true;
            }
          }
        }
      } else {
        if ("file:///android_asset/webkit/".equals(urlString)) {
          // Let the WebView load this asset page itself, don't intercept it.
          return false;
        } else if ("about:blank".equalsIgnoreCase(urlString)) {
          // On "about:blank", handle the last known url again: if it used an app scheme, it is
          // opened externally once more; otherwise the WebView goes back to that last url.
          boolean attemptToHandleLastValidUrl = false;
          Uri lastUri = Uri.parse(lastUrl);
          if (lastUri != null) {
            String lastScheme = lastUri.getScheme();
            // These are the schemes handled above plus the app's own mivorio scheme; running
            // handleUrlOverride on such a URI sends it out again instead of reloading it.
            attemptToHandleLastValidUrl =
                ("mivorio".equals(lastScheme)
                    || "tel".equals(lastScheme)
                    || "mailto".equals(lastScheme)
                    || "geo".equals(lastScheme)
                    || "market".equals(lastScheme)
                    || "vnd.youtube".equals(lastScheme)
                    || "sms".equals(lastScheme)
                    || "smsto".equals(lastScheme)
            );
          }

          if (attemptToHandleLastValidUrl) {
            // The result of the nested call is ignored, so this branch reports the URL as handled
            // either way.
            handleUrlOverride(webView, lastUri);
            return true;
          } else {
            webView.loadUrl(lastUrl);
            return true;
          }
        }

        // Any other URL is recorded and left for the WebView to load.
        lastUrl = urlString;
        return false;
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Custompage334220_activity_title);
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
    // Parent activity class names come from a string array resource, read on each call.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Parent navigation is offered only when the theme helper matches the material theme.
    return helper.matchesTheme(this, "material");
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
    if (appIndex == -1) {
      appIndex = ThemeResolver.resolve(this);
    }
    setToolbarTitle(R.string.Custompage334220_activity_title);

    // The cookie sync manager must exist before onPageFinished, onPause and onResume call
    // getInstance on it.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new ChromeWebViewClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    webView.setWebViewClient(new UrlWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Web SQL databases are kept in the app's private databases directory, built from the package
    // name.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);

    // Allow mixed content and third-party cookies on Lollipop and later
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Compatibility mode lets secure pages load some insecure subresources; third-party cookies
      // are enabled for this WebView.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    // Allow plugins in content
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // Configure zooming
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);

    // These zoom options make the page automatically fill the available device width
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, final String userAgent, String contentDisposition, final String mimetype, final long contentLength) {
        // As long as some app claims to be able to handle this mimetype, hand it off to that app. Otherwise open the url elsewhere.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The server's mimetype chooses the app; if none accepts it, the plain URL goes to
        // IntentHelper.openUrl, and a toast shows only if that also finds no activity.
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
          startActivity(intent);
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
    Intent intent = getIntent();
    if (intent != null) {
      // getStringExtra yields null when the extra is absent, which the check below treats the same
      // as an empty string.
      navigationPage = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    }
    if (navigationPage != null && !navigationPage.equals("")) {
      String assetURL = "file:///android_asset/Custompage334220" + navigationPage;
      webView.loadUrl(assetURL);
    } else {
      // A navigation page extra wins over saved state; without one the back/forward history is
      // restored, and a fresh start loads the URL from a string resource.
      if (savedInstanceState != null) {
        webView.restoreState(savedInstanceState);
      } else {
        webView.loadUrl(getString(R.string.Custompage334220_webview_content));
      }
    }

    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    // The content ad is requested here and again in onDelayedAdLoad.
    AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    // Kept so the page callbacks can expand or collapse its action view as the loading indicator.
    refreshItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      startRefreshAnimation();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first moves through the WebView history, and the activity handles the key only when
    // there is nothing to go back to; onCreate must have set webView.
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
          webView.reload();
        }
        // The refresh item is consumed even when webView is null.
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The WebView is paused after the base class, and cookie syncing stops until onResume restarts
    // it.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only results for request code 1 with a parked callback are answered here; anything else goes
    // to the base class.
    if (requestCode == 1 &&
        pendingGeoCallback != null &&
        pendingGeoOrigin != null) {
      // An empty result array counts as denied; otherwise every entry must be granted.
      boolean permissionGranted = grantResults.length > 0;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          permissionGranted = false;
          break;
        }
      }
      pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
      // Clearing both fields sends any later result for the same request code to the base class.
      pendingGeoCallback = null;
      pendingGeoOrigin = null;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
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
    webView.saveState(outState);
    // this lets the WebView save its back/forward history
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
   * Expanding the refresh item's action view shows the loading indicator, and onPageFinished
   * collapses it; this does nothing until the options menu exists.
   */
  protected final void startRefreshAnimation() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }

  @Override
  protected void setContentView() {
    // The layout must provide the webView1 and contentAdLayout views that onCreate looks up.
    setContentView(R.layout.webview_main);
  }
}
