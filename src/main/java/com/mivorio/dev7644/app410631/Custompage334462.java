/*
 * Hosts one web page in the app's activity shell: it sets up a WebView in onCreate, then loads an
 * asset page named by the launching intent, restores saved WebView state, or loads a default URL
 * from resources. PageWebViewClient sorts each navigation by scheme and the externalLinksEnabled
 * flag. App links, tel, mailto, geo, market, vnd.youtube and other non-web URLs go to outside apps
 * through intents, while web and asset URLs load in the WebView. It records lastUrl so that a
 * later about:blank load can replay or reload the last target. PageChromeClient answers
 * geolocation prompts and may ask for runtime location permission; it parks the callback and
 * origin in activity fields that onRequestPermissionsResult consumes under request code 1.
 * onPageStarted and onPageFinished drive pageLoading and the refresh item's expanded action view,
 * which acts as the loading indicator.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage334462 extends MivorioActivity
{
  /**
   * Both permissions are requested together under code 1, and the result counts as granted only
   * when every entry comes back granted.
   */
  private static String[] locationPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
  /**
   * Shared by all instances; isParentReachable asks it whether this activity uses the "material"
   * theme.
   */
  private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
  MenuItem refreshItem;
  /**
   * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds -1.
   */
  int windowColor;
  WebView webView;
  private int pendingState;
  /**
   * Geolocation answer held open while runtime permission is being requested;
   * onRequestPermissionsResult invokes it with locationOrigin and then clears both fields.
   */
  private GeolocationPermissions.Callback locationCallback;
  private String locationOrigin;
  /**
   * When true, non-web URLs that no earlier scheme check matched are sent to other apps. When
   * false, sms and smsto go through openExternalUri, and other unmatched URLs load in the WebView.
   */
  private boolean externalLinksEnabled;
  /**
   * Kept so onCreateOptionsMenu can show the progress view if a page began loading before the menu
   * existed.
   */
  private boolean pageLoading;
  /**
   * Starts false, so the WebView geolocation setting stays off and every location prompt is
   * denied.
   */
  private boolean geolocationEnabled;
  /**
   * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
   * onCreate.
   */
  private boolean zoomEnabled;
  
  public Custompage334462()
  {
    this.windowColor = -1;
    this.pendingState = -1;
    this.locationCallback = null;
    this.locationOrigin = null;
    
    this.externalLinksEnabled = true;
    this.pageLoading = false;
    this.geolocationEnabled = false;
    this.zoomEnabled = true;
  }
  
  /**
   * Calls a public no-argument WebView method by name through reflection. A missing method, access
   * failure or exception thrown inside it is swallowed, so the call simply does nothing; it also
   * does nothing while webView is null.
   */
  private void invokeWebViewMethod(String methodName)
  {
    if (this.webView != null) {
      try{ 
    	  WebView.class.getMethod(methodName).invoke(webView);
      }
      catch (NoSuchMethodException e)
      {
      }
      catch (IllegalAccessException e) {
    	  
      } catch (InvocationTargetException e) {
    	  
      }
    }
  }
  
  private static boolean isWithinAssetFolder(String url)
  {
    String path = Uri.parse(url).getPath();
    if (path == null) {
      return false;
    }
    for (String segment : path.split("[/\\\\]")) {
      if ("..".equals(segment)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Does nothing before the menu is built; onCreateOptionsMenu calls it again if a load is already
   * under way.
   */
  protected final void showRefreshProgress()
  {
    if (this.refreshItem != null) {
      MenuItemCompat.expandActionView(this.refreshItem);
    }
  }
  
  protected String getActivityTitleForAnalytics()
  {
    return getString(com.mivorio.dev7644.app410631.R.string.Custompage334462_activity_title);
  }
  
  protected String getActivityTypeForAnalytics()
  {
    return "Custom Page";
  }
  
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(com.mivorio.dev7644.app410631.R.array.activity_000_classes);
  }
  
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  protected boolean isParentReachable()
  {
    return parentChecker.matchesTheme(this, "material");
  }
  
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (this.windowColor == -1) {
      this.windowColor = ThemeResolver.resolve(this);
    }
    setToolbarTitle(com.mivorio.dev7644.app410631.R.string.Custompage334462_activity_title);
    
    // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished call
    // getInstance, so it is created here, ahead of any of them.
    CookieSyncManager.createInstance(this);
    

    // onKeyDown and onSaveInstanceState use this field without a null check, so the layout must
    // contain webView1.
    this.webView = ((WebView)findViewById(com.mivorio.dev7644.app410631.R.id.webView1));
    
    this.webView.setWebChromeClient(new PageChromeClient());
    // Geolocation is switched on only under the flag; otherwise the setting keeps its default.
    if (this.geolocationEnabled) {
      this.webView.getSettings().setGeolocationEnabled(true);
    }
    this.webView.setWebViewClient(new PageWebViewClient());
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    this.webView.getSettings().setLightTouchEnabled(true);
    this.webView.getSettings().setDatabaseEnabled(true);
    // The path is built from the package name, e.g. "/data/data/<package>/databases/".
    this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    this.webView.getSettings().setDomStorageEnabled(true);
    // The mixed content and third-party cookie calls exist only from API 21, so they are skipped
    // on older devices.
    if (Build.VERSION.SDK_INT >= 21)
    {
      this.webView.getSettings().setMixedContentMode(2);
      CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
    }
    if (Build.VERSION.SDK_INT > 7) {
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // Built-in zoom follows the flag, but the on-screen zoom buttons are always hidden, so zooming
    // is by gesture only.
    this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
    this.webView.getSettings().setDisplayZoomControls(false);
    this.webView.getSettings().setSupportZoom(this.zoomEnabled);
    this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
    this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
    

    // Downloads are not handled in the WebView. It first tries a VIEW intent carrying both URL and
    // MIME type, then IntentHelper.openUrl with the URL alone, and shows a toast if neither finds
    // an app.
    this.webView.setDownloadListener(new DownloadListener()
    {
      public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
      {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setDataAndType(Uri.parse(url), mimetype);
        try
        {
          Custompage334462.this.startActivity(i);
        }
        catch (ActivityNotFoundException e)
        {
          try
          {
            IntentHelper.openUrl(Custompage334462.this.webView.getContext(), url);
          }
          catch (ActivityNotFoundException e2)
          {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    String navigationPage = "";
    Intent runningIntent = getIntent();
    if (runningIntent != null) {
      navigationPage = runningIntent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
    }
    if ((navigationPage != null) && (!navigationPage.equals("")) && (isWithinAssetFolder("file:///android_asset/Custompage334462" + navigationPage))) {
      this.webView.loadUrl("file:///android_asset/Custompage334462" + navigationPage);
    } else if (savedInstanceState != null) {
      this.webView.restoreState(savedInstanceState);
    } else {
      this.webView.loadUrl(getString(com.mivorio.dev7644.app410631.R.string.Custompage334462_webview_content));
    }
    // The same ad placement is requested again in onDelayedAdLoad.
    AdLoader.loadAd(this, (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(com.mivorio.dev7644.app410631.R.menu.webview_options_menu, menu);
    // Held so that page start and finish can expand and collapse this item's action view as a
    // loading indicator.
    this.refreshItem = menu.findItem(com.mivorio.dev7644.app410631.R.id.refresh);
    if (this.pageLoading) {
      showRefreshProgress();
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)findViewById(com.mivorio.dev7644.app410631.R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is the back key. While the WebView has history, back navigates inside the page
    // and consumes the event; otherwise the activity handles it.
    if ((keyCode == 4) && (this.webView.canGoBack()))
    {
      this.webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == com.mivorio.dev7644.app410631.R.id.refresh)
    {
      if (this.webView != null) {
        this.webView.reload();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  protected void onPause()
  {
    super.onPause();
    // Forwards the pause to the WebView by name, then stops cookie syncing; onResume undoes both
    // in the same order.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Handles only code 1 with a geolocation prompt still pending; every other result goes to the
    // base class.
    if ((requestCode == 1) && (this.locationCallback != null) && (this.locationOrigin != null))
    {
      boolean granted = true;
      // An empty result array, as with an interrupted request, counts as denied, and so does any
      // entry other than 0, which is PERMISSION_GRANTED. For example, [0, -1] gives false.
      if (grantResults.length > 0) {
        for (int gr : grantResults) {
          if (gr != 0)
          {
            granted = false;
            break;
          }
        }
      } else {
        granted = false;
      }
      // The third argument, retain, is false, so the WebView does not remember the answer and will
      // prompt again on a later request.
      this.locationCallback.invoke(this.locationOrigin, granted, false);
      // Cleared so that a later code-1 result with no prompt pending falls through to the base
      // class instead of reusing this callback.
      this.locationCallback = null;
      this.locationOrigin = null;
    }
    else
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
  }
  
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Writes WebView history into the same bundle that onCreate restores from when no navigation
    // page is given.
    this.webView.saveState(outState);
  }
  
  protected void onStart()
  {
    super.onStart();
  }
  
  protected void onStop()
  {
    super.onStop();
  }
  
  protected void setContentView()
  {
    // The layout must supply the webView1 and contentAdLayout views that onCreate looks up.
    setContentView(com.mivorio.dev7644.app410631.R.layout.webview_main);
  }
  
  private final class PageChromeClient
    extends WebChromeClient
  {
    private PageChromeClient() {}
    
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
      // Grants twice the estimated size; e.g. an estimate of 5 MB yields a 10 MB quota.
      quotaUpdater.updateQuota(estimatedSize * 2L);
    }
    

    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
    {
      if (Custompage334462.this.geolocationEnabled)
      {
        // The prompt is answered at once only when both fine and coarse location are already
        // granted.
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334462.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage334462.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED))
        {
          callback.invoke(origin, true, false);
        }
        else
        {
          // Stored before asking so that the dialog listeners or onRequestPermissionsResult can
          // answer the prompt later.
          Custompage334462.this.locationCallback = callback;
          Custompage334462.this.locationOrigin = origin;
          // If either permission calls for a rationale, a dialog explains it first. OK then
          // requests the permissions, while Cancel or dismissing the dialog denies the prompt.
          if ((ActivityCompat.shouldShowRequestPermissionRationale(Custompage334462.this, "android.permission.ACCESS_FINE_LOCATION")) || (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334462.this, "android.permission.ACCESS_COARSE_LOCATION")))
          {
            String msg = Custompage334462.this.getString(com.mivorio.dev7644.app410631.R.string.location_permission_request);
            
            DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener()
            {
              public final void onClick(DialogInterface dialog, int which)
              {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE: 
                  ActivityCompat.requestPermissions(Custompage334462.this, Custompage334462.locationPermissions, 1);
                  break;
                case DialogInterface.BUTTON_NEGATIVE: 
                  Custompage334462.this.locationCallback.invoke(Custompage334462.this.locationOrigin, false, false);
                }
              }
            };
            DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener()
            {
              public final void onCancel(DialogInterface dialog)
              {
                Custompage334462.this.locationCallback.invoke(Custompage334462.this.locationOrigin, false, false);
              }
            };
            
            new AlertDialog.Builder(Custompage334462.this).setMessage(msg).setPositiveButton(android.R.string.ok, dialogButtonListener).setNegativeButton(android.R.string.cancel, dialogButtonListener).setOnCancelListener(dialogCancelListener).create().show();
          }
          else
          {
            ActivityCompat.requestPermissions(Custompage334462.this, Custompage334462.locationPermissions, 1);
          }
        }
      }
      else
      {
        // With geolocation off, every prompt is denied without retaining the answer.
        callback.invoke(origin, false, false);
      }
    }
  }
  
  private final class PageWebViewClient
    extends WebViewClient
  {
    /**
     * Last target this client routed or loaded; the about:blank branch reloads or replays it.
     */
    String lastUrl = "";
    
    private PageWebViewClient() {}
    
    /**
     * Checks run in a fixed order: app links, then fixed schemes, then the external-link policy,
     * then special URLs. It returns true when the URL was handled here and the WebView must not
     * load it, and false to let the WebView load it.
     */
    private boolean handleUrlOverride(WebView view, Uri uri)
    {
      String scheme = uri.getScheme();
      String urlString = uri.toString();
      // App links are tested before any scheme check. Even when opening fails, it returns true so
      // the WebView does not try to load the link itself.
      if (UriUtils.isAppLink(uri))
      {
        if (!IntentHelper.openAppLink(Custompage334462.this, uri))
        {
          String failedFormat = Custompage334462.this.getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) });
          Toast.makeText(Custompage334462.this.getApplicationContext(), failedFormat, Toast.LENGTH_SHORT).show();
        }
        this.lastUrl = uri.toString();
        return true;
      }
      if ("tel".equals(scheme))
      {
        // tel URIs are first rewritten by UriUtils.toDialUri and opened with DIAL, which shows the
        // number in the dialer without placing a call.
        launchIntent("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), com.mivorio.dev7644.app410631.R.string.dialer_not_available);
        
        return true;
      }
      // sms and smsto get this handling only when external links are off; when they are on, these
      // schemes reach the external branch below.
      if ((!Custompage334462.this.externalLinksEnabled) && (("sms".equals(scheme)) || ("smsto".equals(scheme))))
      {
        openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
        
        return true;
      }
      if ("mailto".equals(scheme))
      {
        launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), com.mivorio.dev7644.app410631.R.string.no_email_clients_configured);
        


        return true;
      }
      if ("geo".equals(scheme))
      {
        launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_map_location);
        

        return true;
      }
      if ("market".equals(scheme))
      {
        launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_market_link);
        

        return true;
      }
      if ("vnd.youtube".equals(scheme))
      {
        launchIntent("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url);
        

        return true;
      }
      // With external links on, every URL not matched above opens outside the app, except
      // web URIs, which load in the WebView.
      if (Custompage334462.this.externalLinksEnabled)
      {
        // Declared outside the try so the catch can tell whether conversion to an external URI had
        // already succeeded.
        Uri appUri = null;
        String url = null;
        try
        {
          if (UriUtils.isWebUri(uri))
          {
            this.lastUrl = urlString;
            return false;
          }
          appUri = IntentFactory.toExternalUri(uri);
          url = appUri.toString();
          try
          {
            IntentHelper.openUrl(view.getContext(), url);
          }
          catch (ActivityNotFoundException e)
          {
            Toast.makeText(Custompage334462.this.getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          this.lastUrl = url;
          return true;
        }
        catch (Exception e)
        {
          // The error toast shows the original URI if it is a web URI, the converted URI if
          // conversion had succeeded (also recording it as lastUrl), and otherwise the original
          // URI.
          if (UriUtils.isWebUri(uri)) {
            Toast.makeText(Custompage334462.this.getApplicationContext(), Custompage334462.this.getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] { UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)) }), Toast.LENGTH_SHORT).show();
          } else if (appUri != null) {
            Toast.makeText(Custompage334462.this.getApplicationContext(), Custompage334462.this.getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(appUri) }), Toast.LENGTH_SHORT).show();
            this.lastUrl = url;
            return true;
          } else {
            Toast.makeText(Custompage334462.this.getApplicationContext(), Custompage334462.this.getString(com.mivorio.dev7644.app410631.R.string.failed_to_open_url, new Object[] { UriUtils.toDisplayString(uri) }), Toast.LENGTH_SHORT).show();
          }
          this.lastUrl = urlString;
          return true;
        }
      }
      // This asset URL loads in the WebView without updating lastUrl.
      if ("file:///android_asset/webkit/".equals(urlString)) {
        return false;
      }
      if ("about:blank".equalsIgnoreCase(urlString))
      {
        // A blank page after an intent-handled link re-runs that link; otherwise reload the last page
        boolean shouldForceLoad = false;
        Uri lastUri = Uri.parse(this.lastUrl);
        if (lastUri != null)
        {
          String lastScheme = lastUri.getScheme();
          // Lists the intent-routed schemes from above plus "mivorio". Replay passes lastUri,
          // whose scheme is one of these, so it cannot fall back into this about:blank branch.
          shouldForceLoad = (("mivorio".equals(lastScheme)) || ("tel".equals(lastScheme)) || ("mailto".equals(lastScheme)) || ("geo".equals(lastScheme)) || ("market".equals(lastScheme)) || ("vnd.youtube".equals(lastScheme)) || ("sms".equals(lastScheme)) || ("smsto".equals(lastScheme)));
        }
        if (shouldForceLoad)
        {
          handleUrlOverride(view, lastUri);
        }
        else
        {
          view.loadUrl(this.lastUrl);
        }
        return true;
      }
      // Any other URL is recorded and left for the WebView to load.
      this.lastUrl = urlString;
      return false;
    }
    
    /**
     * lastUrl is recorded before the launch, so the about:blank branch can replay the target even
     * when no app handled it. Any launch failure shows the given message, unless its id is 0, and
     * returns false.
     */
    private boolean launchIntent(String action, Uri uri, int errorMessageResId)
    {
      this.lastUrl = uri.toString();
      try
      {
        Intent intent = new Intent(action, uri);
        Custompage334462.this.startActivity(intent);
        return true;
      }
      catch (Exception e)
      {
        if (errorMessageResId != 0) {
          Toast.makeText(Custompage334462.this.getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
        }
      }
      return false;
    }
    
    /**
     * Builds the intent through IntentHelper.createIntent from the URI and its scheme, and shows a
     * generic toast if starting it fails.
     */
    private boolean openExternalUri(Uri uri, String scheme)
    {
      this.lastUrl = uri.toString();
      try
      {
        Intent intent = IntentHelper.createIntent(uri, scheme);
        Custompage334462.this.startActivity(intent);
        return true;
      }
      catch (Exception e)
      {
        Toast.makeText(Custompage334462.this.getApplicationContext(), com.mivorio.dev7644.app410631.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return false;
    }
    
    public final void onLoadResource(WebView view, String url) {}
    
    /**
     * Clears the loading flag, collapses the indicator and flushes cookies to storage after each
     * finished page.
     */
    public final void onPageFinished(WebView view, String url)
    {
      Custompage334462.this.pageLoading = false;
      if (Custompage334462.this.refreshItem != null) {
        MenuItemCompat.collapseActionView(Custompage334462.this.refreshItem);
      }
      CookieSyncManager.getInstance().sync();
    }
    
    /**
     * Sets the flag before showing progress, so a menu created mid-load can still show the
     * indicator.
     */
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      Custompage334462.this.pageLoading = true;
      Custompage334462.this.showRefreshProgress();
    }
    
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
    
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
      return super.shouldInterceptRequest(view, url);
    }
    
    /**
     * The request-based callback used from API 24; both overloads end in handleUrlOverride.
     */
    @TargetApi(24)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
      return handleUrlOverride(view, request.getUrl());
    }
    
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // A null or empty URL is consumed without loading anything and is recorded as lastUrl.
      if ((url == null) || (url.equals("")))
      {
        this.lastUrl = url;
        return true;
      }
      return handleUrlOverride(view, Uri.parse(url));
    }
  }
}
