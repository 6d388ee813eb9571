/*
 * Shows a single web page in a WebView inside a toolbar activity and decides where every link
 * goes. onCreate picks the page from an intent extra, then from saved state, then from a string
 * resource. The nested WebViewClient sends each URL through handleUrl: web pages stay in the
 * WebView, while phone, mail, map, store, video, SMS and other links are handed to outside apps
 * through intents, with a toast when no app answers. The nested WebChromeClient answers
 * geolocation prompts, parking the callback and origin in two fields until a rationale dialog or
 * onRequestPermissionsResult settles them. The refresh menu item expands while a page loads and
 * collapses when it finishes, and pause and resume are forwarded to the WebView and the cookie
 * sync manager.
 */
package com.mivorio.dev7644.app410631;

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

import com.mivorio.dev7644.app410631.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage334265 extends MivorioActivity {
  /**
   * Both location permissions are requested together under request code 1, the code
   * onRequestPermissionsResult checks for.
   */
  private static String[] locationPermissions = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

  private final class CustomWebChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Each time storage runs out, the quota becomes twice the estimated size, so an estimate of
      // 5 MB yields a 10 MB quota.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      // When geolocationEnabled is false, which is its default and is never changed here, every
      // origin is denied at once.
      if (geolocationEnabled)
      {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334265.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
           android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334265.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          // Both permissions are already granted, so the origin is allowed; the final false asks
          // the WebView not to retain the decision.
          callback.invoke(origin, true, false);
        } else {
          // The answer arrives later, from the dialog or the permission result, so the callback
          // and origin are kept; a second prompt before then replaces the first.
          pendingGeoCallback = callback;
          pendingGeoOrigin = origin;

          if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334265.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
              ActivityCompat.shouldShowRequestPermissionRationale(Custompage334265.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String rationalText = getString(R.string.location_permission_request);
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int button) {
                // OK asks the system for the permissions, and Cancel denies the pending origin at
                // once.
                switch (button) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Custompage334265.this, locationPermissions, 1);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    break;
                }
              }
            };

            // Dismissing the dialog without a button, for example with the back key, also counts
            // as a denial.
            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
              }
            };

            new android.support.v7.app.AlertDialog.Builder(Custompage334265.this)
                .setMessage(rationalText)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel)
                .create()
                .show();
          } else {
            // No explanation is needed, so the request goes straight to the system and the answer
            // comes back through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(Custompage334265.this, locationPermissions, 1);
          }
        }
      }
      else
        callback.invoke(origin, false, false);
    }
  }

  private final class CustomWebViewClient extends WebViewClient {
    /**
     * Last URL that handleUrl or the start helpers dealt with; the about:blank case uses it to
     * repeat or reload the previous target.
     */
    String lastUrl = "";

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is swallowed by returning true, so the WebView loads nothing.
      if (url == null || url.equals(""))
      {
        // Nothing to load; only remember the URL.
        lastUrl = url;
        return true;
      }

      Uri uri = Uri.parse(url);
      // Both overloads end in handleUrl, so routing is the same on old and new API levels.
      return handleUrl(view, uri);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      Uri uri = request.getUrl();
      return handleUrl(view, uri);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // isPageLoading lets onCreateOptionsMenu restart the indicator if the menu is built in the
      // middle of a load.
      isPageLoading = true;
      startRefreshAnimation();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      isPageLoading = false;

      // refreshMenuItem stays null until the options menu has been created.
      if (refreshMenuItem != null)
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

      // Writes the cookies gathered during the page to storage once the page finishes.
      CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Returning true means the WebView does not load the URL itself. Returning false lets it load.
     * The checks run in order, so an app link is handled before any scheme test.
     */
    private boolean handleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String uriString = uri.toString();

      // A failed app link still returns true after the toast, so the WebView never tries to load
      // it.
      if (UriUtils.isAppLink(uri))
      {
        if (!IntentHelper.openAppLink(Custompage334265.this, uri))
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

        lastUrl = uri.toString();
        return true;
      }

      if ("tel".equals(scheme))
      {
        // tel links always open the dialer with ACTION_DIAL, whatever handleLinksInternally says,
        // so the user still confirms the call.
        startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
        return true;
      }

      // SMS links take this route only when handleLinksInternally is false; otherwise they reach
      // the internal block below, where they are converted and opened outside.
      if (!handleLinksInternally && ("sms".equals(scheme) || "smsto".equals(scheme)))
      {
        startExternalActivity(IntentFactory.prepareUri(uri, 5432), scheme);
        return true;
      }

      if ("mailto".equals(scheme))
      {
        // The result of startIntentWithFallback is ignored; true is returned even when no app
        // exists, and the helper shows the toast.
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
        return true;
      }

      if ("geo".equals(scheme))
      {
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      }

      if ("market".equals(scheme))
      {
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      }

      if ("vnd.youtube".equals(scheme))
      {
        startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      }

      // Every path inside this block returns, so the code after it runs only when
      // handleLinksInternally is false.
      if (handleLinksInternally)
      {
        String finalUriString = null;
        Uri finalUri = null;

        // Web pages load in the WebView; everything else is opened outside of it.
        try
        {
          // http and https style pages are recorded and left to the WebView by returning false.
          if (UriUtils.isWebUri(uri))
          {
            lastUrl = uriString;
            return false;
          }

          // If the conversion throws, finalUri stays null, and the catch below uses that to choose
          // its message.
          finalUri = IntentFactory.toExternalUri(uri);
          finalUriString = finalUri.toString();

          try
          {
              IntentHelper.openUrl(view.getContext(), finalUriString);
          }
          catch (ActivityNotFoundException e)
          {
            // Not finding an app is handled here, so it never reaches the outer catch; the link
            // still counts as handled.
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }

          lastUrl = finalUriString;
          return true;
        }
        catch (Exception e1)
        {
          // The message depends on how far the work got. A non-null finalUri means the conversion
          // succeeded and its form is shown.
          if (UriUtils.isWebUri(uri))
          {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
          }
          else if (finalUri != null)
          {
            // Here the conversion worked but opening failed with some other exception, so the
            // converted form is both shown and remembered.
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(finalUri)), Toast.LENGTH_SHORT).show();
            lastUrl = finalUriString;
            return true;
          }
          else
          {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
          }

          // In the other two failure cases the original string is remembered instead.
          lastUrl = uriString;
          return true;
        }
      }

      // This one asset folder URL is the only file URL let through before the about:blank check.
      if ("file:///android_asset/webkit/".equals(uriString))
        return false;

      // For a blank page the previous target decides: with lastUrl "tel:123" the tel link is
      // dispatched again, while a web lastUrl is simply reloaded.
      if ("about:blank".equalsIgnoreCase(uriString))
      {
        boolean goBack = false;
        Uri parsedUrl = Uri.parse(lastUrl);

        if (parsedUrl != null)
        {
          String lastUrlScheme = parsedUrl.getScheme();

          // These schemes match the ones sent to outside apps above, plus "mivorio".
          if ("mivorio".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme)
              || "geo".equals(lastUrlScheme) || "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme)
              || "sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme))
            goBack = true;
        }

        if (goBack) {
          // The nested result is ignored and true is returned, so the blank page itself is never
          // shown.
          handleUrl(view, parsedUrl);
          return true;
        }
        else
        {
          // Reload the last URL instead of the blank page.
          view.loadUrl(lastUrl);
          return true;
        }
      }
      else
      {
        // Reached only when links are not handled internally: the URL is recorded and the WebView
        // loads it.
        lastUrl = uriString;
        return false;
      }
    }

    /**
     * lastUrl is set before the attempt, so the about:blank logic sees the target even when
     * starting fails; any exception gives a toast and false.
     */
    private boolean startExternalActivity(Uri uri, String scheme) {
      lastUrl = uri.toString();

      try
      {
        Intent intent = IntentHelper.createIntent(uri, scheme);
        startActivity(intent);
        return true;
      }
      catch (Exception e)
      {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        return false;
      }
    }

    /**
     * A resourceForMessage of 0 starts the intent without a toast on failure; like
     * startExternalActivity it records lastUrl first.
     */
    private boolean startIntentWithFallback(String intentAction, Uri uri, int resourceForMessage) {
      lastUrl = uri.toString();

      try {
        Intent intent = new Intent(intentAction, uri);
        startActivity(intent);
        return true;
      } catch (Exception e) {
        if (resourceForMessage != 0)
          Toast.makeText(getApplicationContext(), resourceForMessage, Toast.LENGTH_SHORT).show();
      }

      return false;
    }
  }

  /**
   * Pending geolocation request; set together in the chrome client and cleared together once the
   * permission result arrives.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;

  WebView webView;

  /**
   * -1 means not yet resolved; onCreate fills it only while it still holds -1.
   */
  int configValue = -1;
  private int savedIndex = -1;
  /**
   * Chooses between the internal routing block in handleUrl and the older scheme-by-scheme
   * fallthrough.
   */
  private boolean handleLinksInternally = true;
  private boolean isPageLoading = false;
  private boolean geolocationEnabled = false;
  /**
   * Drives four WebView settings at once in onCreate: built-in zoom, zoom support, overview mode
   * and wide viewport.
   */
  private boolean zoomEnabled = true;

  MenuItem refreshMenuItem;

  /**
   * Static, so one checker is shared by every instance of this activity.
   */
  private static MivorioActivity.ThemeChecker reachabilityChecker = new MivorioActivity.ThemeChecker();

  // Calls a no-argument WebView method by reflection and ignores any failure.
  private void invokeWebViewMethod(String methodName) {
    // Does nothing while webView is null; getMethod finds public methods only, and any lookup or
    // call failure is dropped so the lifecycle goes on.
    if (webView != null) {
      try {
        Method method = WebView.class.getMethod(methodName);
        method.invoke(webView);
      }
      catch (NoSuchMethodException e) {
        return;
      }
      catch (IllegalAccessException e) {
        return;
      }
      catch (InvocationTargetException e) {
        return;
      }
    }
  }

  protected final void startRefreshAnimation() {
    // Uses the refresh item's action view as the loading indicator; nothing happens before the
    // menu exists.
    if (refreshMenuItem != null)
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // The parent is reachable only when the checker matches the "material" theme.
    return reachabilityChecker.matchesTheme(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean getHandleCustomWindowColor() { return false; }

  @Override
  protected boolean isToolbarEnabled() { return true; }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Custom Page";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(com.mivorio.dev7644.app410631.R.string.Custompage334265_activity_title);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.webview_main);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (configValue == -1) {
      configValue = ThemeResolver.resolve(this);
    }

    setToolbarTitle(R.string.Custompage334265_activity_title);

    // The sync manager must exist before onPageFinished, onResume and onPause call getInstance.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);

    // Both clients are set before any loadUrl below, so the very first page is already routed
    // through them.
    webView.setWebChromeClient(new CustomWebChromeClient());

    if (geolocationEnabled)
      webView.getSettings().setGeolocationEnabled(true);

    webView.setWebViewClient(new CustomWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);

    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      // From Lollipop on, mixed content uses compatibility mode and third-party cookies are
      // accepted for this WebView.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    if (Build.VERSION.SDK_INT > 7)
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);

    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    // Zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
    webView.getSettings().setDisplayZoomControls(false);

    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimetype,
                                  long contentLength) {
        // A download first goes to any app that can view the URL with its MIME type, then to
        // openUrl, and only then to a toast.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), mimetype);

        try
        {
          startActivity(i);
        }
        catch (android.content.ActivityNotFoundException e)
        {
          try
          {
            IntentHelper.openUrl(webView.getContext(), url);
          }
          catch (ActivityNotFoundException e2)
          {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });

    String pageToLoad = "";

    Intent intent = getIntent();
    // getStringExtra can give null, which the check below treats like an empty string.
    if (intent != null) {
      pageToLoad = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    }

    if (pageToLoad != null && !pageToLoad.equals(""))
      webView.loadUrl("file:///android_asset/" + "Custompage334265" + pageToLoad);
    else if (savedInstanceState != null)
      webView.restoreState(savedInstanceState);
    else
      webView.loadUrl(getString(R.string.Custompage334265_webview_content));

    // The same ad call is repeated in onDelayedAdLoad.
    AdLoader.loadAd(Custompage334265.this,(LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    // Kept so the WebViewClient's page callbacks can expand and collapse its action view.
    refreshMenuItem = menu.findItem(R.id.refresh);

    // A load that began before the menu existed gets its indicator here.
    if (isPageLoading)
      startRefreshAnimation();

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null)
          webView.reload();

        // The refresh item is consumed even when there is no WebView to reload.
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // WebView resume and cookie syncing start together here and stop together in onPause.
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
  }

  @Override
  protected void onPause() {
    super.onPause();
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdLoader.loadAd(Custompage334265.this,(LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The WebView's history goes into the same bundle; onCreate restores it only when no page
    // extra is given.
    webView.saveState(outState);
  }

  @Override
  public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
    // Only request code 1 with a pending prompt is handled here; anything else goes to the
    // superclass.
    if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    boolean allow = true;

    // Access is allowed only if every result is granted; an empty array, as from an interrupted
    // request, counts as a denial.
    if (grantResults.length > 0) {
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          allow = false;
          break;
        }
      }
    } else {
      allow = false;
    }

    // The origin is answered once, and both fields are cleared so a later result with code 1 falls
    // through to the superclass.
    pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
    pendingGeoCallback = null;
    pendingGeoOrigin = null;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through the WebView's history first and leaves the activity only when there is
    // none.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }
}
