/*
 * Shows a toolbar screen holding one WebView, which loads an asset page named by an intent extra,
 * restored WebView state, or a default URL from resources. onCreate configures the view and
 * attaches two inner clients: PageChromeClient sets database quota and runs the location
 * permission flow, and UrlLoadingClient decides for each link whether the WebView loads it or
 * another app handles it. A geolocation prompt parks its callback and origin in fields that
 * onRequestPermissionsResult later answers and clears, so a prompt must be pending before a result
 * with code 1 is matched to it. Page start and finish toggle pageLoading and the refresh item's
 * expanded action view. Pause and resume are forwarded to the WebView and to cookie sync.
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
import android.support.v4.content.ContextCompat;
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

public class Custompage334379
  extends MivorioActivity
{
  /**
   * Assigned in onCreate; onSaveInstanceState and onKeyDown use it without a null check, so they
   * rely on onCreate having run first.
   */
  WebView webView;
  /**
   * Null until onCreateOptionsMenu runs; every user checks for null, so page events that arrive
   * before the menu exists only update pageLoading.
   */
  MenuItem refreshItem;
  /**
   * -1 means not yet resolved; onCreate fills it from ThemeResolver only in that case.
   */
  int appState = -1;
  private int pendingState = -1;
  private boolean externalLinksEnabled = true;
  /**
   * Covers a page that starts loading before the menu is built: onCreateOptionsMenu reads this
   * flag to show the indicator late.
   */
  private boolean pageLoading = false;
  /**
   * Gates both the WebView geolocation setting in onCreate and whether a prompt enters the
   * permission flow or is denied at once.
   */
  private boolean geolocationEnabled = false;
  private boolean zoomEnabled = true;
  /**
   * Holds one pending prompt between onGeolocationPermissionsShowPrompt and
   * onRequestPermissionsResult; a newer prompt overwrites an older one.
   */
  private GeolocationPermissions.Callback geoCallback = null;
  private String geoOrigin = null;
  

  @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.webview_main);
    
  }
  
  // Calls a WebView lifecycle method by reflection, ignoring any failure.
  private void invokeWebViewMethod(String name)
  {
    if (webView == null) {
      return;
    }
    
    try
    {
      // Looked up by name with no parameter types, so only public no-argument methods can match;
      // if none matches, the call is simply not made.
      Method m = WebView.class.getMethod(name, new Class[0]);
      m.invoke(webView, new Object[0]);
    } catch (NoSuchMethodException e) {
    	
    } catch (IllegalAccessException e) {
    	
    } catch (InvocationTargetException e) {
    	
    }
  }
  
  // Returns false if the path of the given URL contains a parent-folder segment.
  private static boolean hasNoParentSegments(String url)
  {
    String path = Uri.parse(url).getPath();
    if (path == null) {
      return false;
    }
    // Backslashes become slashes and segments are trimmed first, so "a\..\b" and "a/ .. /b" are
    // rejected too, while a name such as "..x" passes.
    for (String segment : path.replace('\\', '/').split("/")) {
      if ("..".equals(segment.trim())) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Called from onPageStarted and from onCreateOptionsMenu; it does nothing until the menu has
   * supplied refreshItem.
   */
  protected final void showRefreshIndicator()
  {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (appState == -1) {
      appState = ThemeResolver.resolve(this);
    }
    
    setToolbarTitle(R.string.Custompage334379_activity_title);
    
    // Creates the sync manager that onPause, onResume and onPageFinished later fetch with
    // getInstance, so it must run before those callbacks.
    CookieSyncManager.createInstance(this);
    
    webView = ((WebView)findViewById(R.id.webView1));
    webView.setWebChromeClient(new PageChromeClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    
    webView.setWebViewClient(new UrlLoadingClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    
    webView.getSettings().setDatabaseEnabled(true);
    // Puts WebView databases under the app's private data folder, built from the package name.
    String databasePath = "/data/data/" + getPackageName() + "/databases/";
    webView.getSettings().setDatabasePath(databasePath);
    webView.getSettings().setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT >= 21)
    {


      // 2 is WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE.
      webView.getSettings().setMixedContentMode(2);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    if (Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    
    // zoomEnabled drives the four zoom and viewport settings together, while the on-screen zoom
    // buttons stay hidden.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    
    webView.getSettings().setSupportZoom(zoomEnabled);
    
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    
    // Downloads go to another app: first a VIEW intent carrying the MIME type, then
    // IntentHelper.openUrl, then a toast if neither finds a handler.
    webView.setDownloadListener(new DownloadListener()
    {
      @Override
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
      {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
          Custompage334379.this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          try {
            IntentHelper.openUrl(webView.getContext(), url);
          } catch (ActivityNotFoundException e2) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    // getStringExtra returns null when the extra is absent, which the null check below covers.
    String startingUrl = "";
    Intent intent = getIntent();
    if (intent != null) {
      startingUrl = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    }
    
    if ((startingUrl != null) && (!startingUrl.equals("")) && hasNoParentSegments("file:///android_asset/Custompage334379" + startingUrl))
    {
      String url = "file:///android_asset/Custompage334379" + startingUrl;
      webView.loadUrl(url);
      
    } else if (savedInstanceState != null)
    {
      webView.restoreState(savedInstanceState);
    }
    else
    {
      webView.loadUrl(getString(R.string.Custompage334379_webview_content));
    }
    

    // onDelayedAdLoad repeats this same call into contentAdLayout.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Custompage334379_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Custom Page";
  }
  
  @Override
  public void onSaveInstanceState(Bundle saveState)
  {
    super.onSaveInstanceState(saveState);
    // Pairs with restoreState in onCreate, which is used only when no asset page is named in the
    // intent.
    webView.saveState(saveState);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    refreshItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      showRefreshIndicator();
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
    case R.id.refresh: 
      if (webView != null) {
        webView.reload();
      }
      return true;
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Code 1 matches both requestPermissions calls in PageChromeClient; results without a stored
    // prompt go to the superclass.
    if ((requestCode != 1) || (geoCallback == null) || (geoOrigin == null))
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    
    // Granted only for a non-empty array whose entries are all 0
    // (PackageManager.PERMISSION_GRANTED): [0, -1] gives false, and an empty array from an
    // interrupted request also gives false.
    boolean granted = grantResults.length > 0;
    for (int result : grantResults) {
      if (result != 0) {
        granted = false;
        break;
      }
    }
    // The final false means WebView does not retain the decision; clearing the fields afterwards
    // sends any later code-1 result to the superclass.
    geoCallback.invoke(geoOrigin, granted, false);
    geoCallback = null;
    geoOrigin = null;
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // WebView processing and cookie sync stop while the screen is in the background and restart in
    // onResume.
    invokeWebViewMethod("onPause");
    
    CookieSyncManager.getInstance().stopSync();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    invokeWebViewMethod("onResume");
    
    CookieSyncManager.getInstance().startSync();
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // 4 is KeyEvent.KEYCODE_BACK; Back walks WebView history first and reaches the activity only
    // when there is none.
    if ((keyCode == 4) && (webView.canGoBack()))
    {
      webView.goBack();
      return true;
    }
    
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();

    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  /**
   * Both permissions are requested together, matching the check that requires both to be granted.
   */
  private static String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
  private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
  
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isParentReachable() {
    // The parent counts as reachable only when helper reports the "material" theme for this
    // activity.
    return helper.matchesTheme(this, "material");
  }
  
  private final class PageChromeClient extends WebChromeClient
  {
    private PageChromeClient() {}
    
    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
      // Always grants double the estimate, e.g. an estimate of 3 MB yields a 6 MB quota; the
      // current and total quotas are not consulted.
      quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
    }
    
    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (Custompage334379.this.geolocationEnabled)
      {
        // With both permissions already held, the origin is allowed at once and nothing is stored.
        if ((ContextCompat.checkSelfPermission(Custompage334379.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Custompage334379.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED))
        {
          callback.invoke(origin, true, false);
        } else {
          // Stored before any dialog or request so the dialog listeners or
          // onRequestPermissionsResult can answer it later.
          geoCallback = callback;
          geoOrigin = origin;
          
          // When the system asks for a rationale for either permission, a dialog comes first: OK
          // makes the code-1 request whose result arrives in onRequestPermissionsResult, while
          // Cancel or dismissing the dialog denies the origin immediately.
          if ((ActivityCompat.shouldShowRequestPermissionRationale(Custompage334379.this, "android.permission.ACCESS_FINE_LOCATION")) || (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334379.this, "android.permission.ACCESS_COARSE_LOCATION")))
          {
            String message = getString(R.string.location_permission_request);
            
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface dialog, int which)
              {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE: 
                  ActivityCompat.requestPermissions(Custompage334379.this, Custompage334379.locationPermissions, 1); break;
                case DialogInterface.BUTTON_NEGATIVE: 
                  geoCallback.invoke(geoOrigin, false, false);
                }
                
              }
              
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
            {
              @Override
              public final void onCancel(DialogInterface dialog)
              {
                geoCallback.invoke(geoOrigin, false, false);
              }
            };
            new android.support.v7.app.AlertDialog.Builder(Custompage334379.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();

          }
          else
          {

            ActivityCompat.requestPermissions(Custompage334379.this, locationPermissions, 1);
          }
          
        }
      } else {
        // With geolocation off, every prompt is denied without asking the user.
        callback.invoke(origin, false, false);
      }
    }
  }
  
  private final class UrlLoadingClient extends WebViewClient
  {
    /**
     * The last URL loaded or handed off; the about:blank branch of shouldOverrideUri replays it.
     */
    String lastUrl = "";
    
    private UrlLoadingClient() {}
    
    /**
     * Records the URI as lastUrl before trying, so even a failed hand-off is remembered; any
     * exception is caught and a toast appears only when the message id is non-zero. Returns
     * whether an activity started.
     */
    private boolean startIntentWithFallback(String action, Uri uri, int fallbackMessageResId)
    {
      lastUrl = uri.toString();
      try {
        Intent intent = new Intent(action, uri);
        startActivity(intent);
        return true;
      } catch (Exception e) {
        if (fallbackMessageResId != 0) {
          Toast.makeText(getApplicationContext(), fallbackMessageResId, Toast.LENGTH_SHORT).show();
        }
      }return false;
    }
    
    /**
     * Like startIntentWithFallback, but builds the intent with IntentHelper.createIntent from the
     * scheme and always shows the generic message on failure.
     */
    private boolean startIntentForUri(Uri uri, String scheme)
    {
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
    @TargetApi(24)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
      // This overload receives a Uri directly; both overloads funnel into shouldOverrideUri so the
      // same rules apply.
      Uri uri = request.getUrl();
      return shouldOverrideUri(view, uri);
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // A null or empty URL is consumed and nothing loads; lastUrl takes that value.
      if ((url == null) || (url.equals("")))
      {
        lastUrl = url;
        return true;
      }
      
      Uri uri = Uri.parse(url);
      
      return shouldOverrideUri(view, uri);
    }
    



    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
      WebResourceResponse wr = super.shouldInterceptRequest(view, url);

      return wr;
    }
    
    @Override
    public final void onLoadResource(WebView view, String url) {}
    
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      
    }
    
    @Override
    public final void onPageFinished(WebView view, String url)
    {
      // Collapses the indicator expanded in onPageStarted and flushes cookies once the page is
      // done.
      pageLoading = false;
      if (refreshItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }
      
      CookieSyncManager.getInstance().sync();
    }
    
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      pageLoading = true;
      showRefreshIndicator();
    }
    
    /**
     * Returns true when this code handled the link (another app, or a toast on failure) and false
     * to let the WebView load it. App links come first, then tel, sms/smsto, mailto, geo, market
     * and vnd.youtube, then the external-link rules.
     */
    private boolean shouldOverrideUri(WebView view, Uri uri)
    {
      String scheme = uri.getScheme();
      String url = uri.toString();
      if (UriUtils.isAppLink(uri)) {
        if (!IntentHelper.openAppLink(Custompage334379.this, uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
        }
        lastUrl = uri.toString();
        return true;
      }
      if ("tel".equals(scheme))
      {
        // Opens the dialer with the number filled in rather than placing a call.
        startIntentWithFallback("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
        
        return true;
      }
      
      // sms and smsto are caught here only when external links are off; otherwise they fall
      // through to the external-link branch.
      if ((!Custompage334379.this.externalLinksEnabled) && (("sms".equals(scheme)) || ("smsto".equals(scheme))))
      {
        startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
        
        return true;
      }
      
      if ("mailto".equals(scheme))
      {
        // mailto, geo, market and vnd.youtube each go out as VIEW intents with their own failure
        // message and are consumed whether or not an app opened.
        startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
        
        return true;
      }
      
      if ("geo".equals(scheme))
      {
        startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        
        return true;
      }
      
      if ("market".equals(scheme))
      {
        startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        
        return true;
      }
      
      if ("vnd.youtube".equals(scheme))
      {
        startIntentWithFallback("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
        
        return true;
      }
      
      // Web URIs stay in the WebView; any other scheme is converted by IntentFactory.toExternalUri
      // and opened elsewhere, with a toast when no app handles it.
      if (externalLinksEnabled) {
        Uri openUri = null;
        String urlString = null;
        try {
          if (UriUtils.isWebUri(uri)) {
            lastUrl = url;
            return false;
          }
          openUri = IntentFactory.toExternalUri(uri);
          urlString = openUri.toString();
          try {
            IntentHelper.openUrl(view.getContext(), urlString);
          } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          lastUrl = urlString;
          return true;
        }
        catch (Exception e) {}
        
        // Reached only through the catch: the message shows the converted URI when conversion had
        // succeeded, otherwise the original, and the link is consumed in every case.
        if (UriUtils.isWebUri(uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[] { UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)) }), Toast.LENGTH_SHORT).show();
        }
        else if (openUri != null)
        {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(openUri) }), Toast.LENGTH_SHORT).show();
          lastUrl = urlString;
          return true;
        }
        else
        {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
        }
        lastUrl = url;
        return true;
      }
      

      // Everything from here on runs only with external links off.
      if ("file:///android_asset/webkit/".equals(url)) {
        return false;
      }
      // about:blank replays lastUrl: if its scheme is one handled above (e.g. "geo:0,0"), it is
      // dispatched again through this method; otherwise lastUrl is reloaded in the view.
      if ("about:blank".equalsIgnoreCase(url)) {
        Uri last = Uri.parse(lastUrl);
        if (last != null) {
          String lastScheme = last.getScheme();
          boolean isKnownScheme = "mivorio".equals(lastScheme);
          isKnownScheme |= "tel".equals(lastScheme);
          isKnownScheme |= "mailto".equals(lastScheme);
          isKnownScheme |= "geo".equals(lastScheme);
          isKnownScheme |= "market".equals(lastScheme);
          isKnownScheme |= "vnd.youtube".equals(lastScheme);
          isKnownScheme |= "sms".equals(lastScheme);
          isKnownScheme |= "smsto".equals(lastScheme);
          if (isKnownScheme) {
            shouldOverrideUri(view, last);
            return true;
          }
        }
        
        view.loadUrl(lastUrl);
        
        return true;
      }
      // Any other URL is recorded and loaded by the WebView itself.
      lastUrl = url;
      
      return false;
    }
  }
}
