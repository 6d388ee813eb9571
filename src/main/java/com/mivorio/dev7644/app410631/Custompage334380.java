/*
 * Hosts a WebView page screen: onCreate configures the WebView and loads either a bundled asset
 * named by an intent extra, a restored history or a default URL, and lifecycle callbacks keep the
 * WebView and cookie syncing paused or running with the activity. Two inner clients split the
 * work. PageChromeClient answers storage-quota and geolocation prompts, and parks a location
 * callback in shared fields until onRequestPermissionsResult settles it. PageViewClient decides
 * per link whether the WebView loads it or an outside intent handles it, and drives the refresh
 * menu item through isLoading. The most recent URL is kept in lastUrl so an about:blank load can
 * be replayed as that URL.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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

/**
 * Supplies the hooks MivorioActivity asks for (title, analytics type, layout, toolbar, parent
 * classes) and adds the WebView behaviour on top.
 */
public class Custompage334380 extends MivorioActivity {

   /**
    * True, if external applications should be opened.
    */
   private boolean allowExternalApps = true;

   /**
    * True if we are loading a page ("busy" housekeeping)
    */
   private boolean isLoading = false;

   /**
    * True for pages with geolocation enabled
    */
   private boolean geolocationEnabled = false;

   /**
    * True for pages with zoom controls enabled
    */
   private boolean zoomEnabled = true;

   private int unusedState = -1;

   /**
    * WebView used as main content of the activity.
    */
   WebView webView;

   /**
    * The refresh action bar item. Keeping a reference to this will allow us to update the icon whenever
    * we load/stop loading pages.
    */
   MenuItem refreshItem;
   
   /**
    * Shows the loading state by expanding the refresh item's action view; onPageFinished collapses
    * it again. It does nothing until onCreateOptionsMenu has stored the item.
    */
   protected final void updateRefreshItem() {
      if (refreshItem!=null){
         MenuItemCompat.expandActionView(refreshItem);
      }
   }

   
   /**
    * A geolocation request waiting for the runtime permission answer. Both fields are set together
    * in onGeolocationPermissionsShowPrompt and read by onRequestPermissionsResult, which needs
    * both to be non-null.
    */
   private GeolocationPermissions.Callback pendingGeoCallback = null;
   private String pendingGeoOrigin = null;
   
   
   /**
    * Fine and coarse location are always requested together, with request code 1, which
    * onRequestPermissionsResult matches.
    */
   private static String[] LOCATION_PERMISSIONS = {
           Manifest.permission.ACCESS_FINE_LOCATION,
           Manifest.permission.ACCESS_COARSE_LOCATION };
   
   
   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }
   
   @Override
   protected boolean isParentReachable() {
      // The parent screen is reported reachable only when the helper says this activity uses the
      // "material" theme.
      return navigationHelper.matchesTheme(this, "material");
   }
   
   /**
    * -1 means not yet resolved; onCreate resolves it only in that case, so a value set beforehand
    * is kept.
    */
   int themeColor = -1;
   
   private static ThemeChecker navigationHelper = new ThemeChecker();
   
   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Custompage334380_activity_title);
   }
   
   /**
    * Additional housekeeping for analytics
    */
   @Override
   protected String getActivityTypeForAnalytics() {
      return "Custom Page";
   }
   
   @Override
   public String[] getParentClassNamesArray(){
      return getResources().getStringArray(R.array.activity_000_classes);
   }
   
   @Override
   protected boolean isDetailActivity() {
      return false;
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
   protected void setContentView() {
      setContentView(R.layout.webview_main);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      
      if (themeColor == -1) {
    	  themeColor = ThemeResolver.resolve(this);
      }
      
      setToolbarTitle(R.string.Custompage334380_activity_title);
      
      // The CookieSyncManager singleton has to exist before onResume, onPause and onPageFinished
      // call getInstance() on it.
      CookieSyncManager.createInstance(this);

      // retrieve the user interface elements from the layout
      webView = (WebView) findViewById(R.id.webView1);
      // The chrome client goes on before the geolocation setting, so geolocation prompts reach
      // PageChromeClient, which checks geolocationEnabled again.
      webView.setWebChromeClient(new PageChromeClient());

      if (geolocationEnabled) {
         webView.getSettings().setGeolocationEnabled(true);
      }

      // Set webview client
      webView.setWebViewClient(new PageViewClient());

      // Change webview settings
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      webView.getSettings().setLightTouchEnabled(true);
      webView.getSettings().setDatabaseEnabled(true);
      // Database storage is placed under the app's own data folder, built from the package name.
      webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webView.getSettings().setDomStorageEnabled(true);

      // Mixed-content mode and third-party cookie settings only exist from API 21, so older
      // devices skip them.
      if (android.os.Build.VERSION.SDK_INT >= 21) {
         webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
         android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
      }
      if (android.os.Build.VERSION.SDK_INT > 7) {
         webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }
      
      // With zoomEnabled true, pages get pinch zoom without the on-screen buttons and start zoomed
      // out to fit the wide viewport. With it false, all four options are off.
      webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      webView.getSettings().setDisplayZoomControls(false);
      webView.getSettings().setSupportZoom(zoomEnabled);
      webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      webView.getSettings().setUseWideViewPort(zoomEnabled);
      
         // Downloads are handed off rather than saved. A VIEW intent carrying the URL and MIME
         // type is tried first, then IntentHelper.openUrl, and a toast appears only if both throw
         // ActivityNotFoundException.
         webView.setDownloadListener(new DownloadListener() {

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

      // We may have to load page content passed in via an intent extra
      String content = "";
         Intent intent = getIntent();
      // The extra is read only when there is an intent. A missing extra gives null, which is
      // treated the same as an empty string below.
      if (intent != null) {
         content = intent.getStringExtra("com.mivorio.dev7644.app410631.NAVIGATION_PAGE");
      }

      if (content == null || content.equals("")) {

         if (savedInstanceState !=null) {
            // Restored history from onSaveInstanceState takes priority over the default URL, but
            // only when no asset page was requested.
            webView.restoreState(savedInstanceState);
         } else {
            webView.loadUrl(getString(R.string.Custompage334380_webview_content));
         }
      } else {
         String contentUrl = "file:///android_asset/" + "Custompage334380" + content;
         webView.loadUrl(contentUrl);
      }
      
      // The content ad is loaded here and again in onDelayedAdLoad into the same layout.
      LinearLayout pageContentAdLayout =(LinearLayout) findViewById(R.id.contentAdLayout);
      AdLoader.loadAd(this, pageContentAdLayout, AdConfig.Placement.CONTENT);
      
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      
      getMenuInflater().inflate(R.menu.webview_options_menu, menu);
      refreshItem = menu.findItem(R.id.refresh);
      // A page may have started loading before the menu existed, so the refresh item is put into
      // its loading state as soon as it is found.
      if (isLoading) {
         updateRefreshItem();
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      
      LinearLayout pageContentAdLayout =(LinearLayout) findViewById(R.id.contentAdLayout);
      AdLoader.loadAd(this, pageContentAdLayout, AdConfig.Placement.CONTENT);
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Back walks the WebView history first and consumes the key. Only when there is no earlier
      // page does the activity's normal back handling run.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

         // Back key pressed and we can back in history
         webView.goBack();

         return true;
      }

      return super.onKeyDown(keyCode, event);
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.refresh:
         if ( webView != null ) {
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
      // The WebView lifecycle methods are called by name through reflection, so a runtime without
      // them is silently skipped.
      invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
   }
   
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      
      // Only results for request code 1 with a parked callback are handled here; any other result
      // goes to the superclass.
      if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null){
         boolean granted = false;
         // Location counts as granted only when there is at least one result and every result is
         // granted. An empty array, for example when the request was interrupted, counts as
         // denied.
         if (grantResults.length > 0) {
            granted = true;
            for (int r : grantResults) {
               if (r!=PackageManager.PERMISSION_GRANTED){
                  granted = false;
                  break;
               }
            }
         }
         
         // The final false asks WebView not to remember the decision, so the origin is asked again
         // next time.
         pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
         // Clearing both fields stops a later result with code 1 from reusing this callback.
         pendingGeoCallback = null;
         pendingGeoOrigin = null;
      }else {
         // We have nothing waiting 
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      invokeWebViewMethod("onResume");
      // Cookie syncing runs only while the activity is in the foreground; onPause stops it.
      CookieSyncManager.getInstance().startSync();
   }
   
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saves the WebView history in the same bundle that onCreate restores from when no asset
      // extra is given.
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

   private final class PageChromeClient extends WebChromeClient {

      /**
       * Allows each database twice its estimated size; an estimate of 1,048,576 bytes yields a
       * quota of 2,097,152 bytes.
       */
      @Override
      public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
         // Grant twice the estimated database size
         quotaUpdater.updateQuota(estimatedSize * 2);
      }
      
      @Override
      public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

         // With geolocation disabled, every origin is refused immediately and no permission is
         // requested.
         if (geolocationEnabled) {
             
            // Both fine and coarse location must already be granted for the origin to be allowed
            // straight away.
            if ( ContextCompat.checkSelfPermission(Custompage334380.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
               && ContextCompat.checkSelfPermission(Custompage334380.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
               callback.invoke(origin, true, false);
               
            } else {
               
               //Store the call back and origin for later
               pendingGeoCallback = callback;
               // The callback must be parked before any dialog or request, because the answer
               // arrives asynchronously in onRequestPermissionsResult or the dialog listeners.
               pendingGeoOrigin = origin;

               //Should we show a rationale?
               if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage334380.this,
                       Manifest.permission.ACCESS_FINE_LOCATION) ||
                       ActivityCompat.shouldShowRequestPermissionRationale(Custompage334380.this,
                               Manifest.permission.ACCESS_COARSE_LOCATION)) {

                  String message = getString(R.string.location_permission_request);
                  // The rationale dialog uses this one listener for both buttons. OK starts the
                  // permission request, and Cancel denies the parked origin at once without asking
                  // the system.
                  DialogInterface.OnClickListener purchaseButtonListener = new DialogInterface.OnClickListener(){

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                           // Request permission
                           ActivityCompat.requestPermissions(Custompage334380.this, LOCATION_PERMISSIONS, 1);
                        break;
                     
                        case DialogInterface.BUTTON_NEGATIVE:
                           // Denying from the dialog leaves pendingGeoCallback and
                           // pendingGeoOrigin set, because only onRequestPermissionsResult clears
                           // them.
                           pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        break;
                  
                        default:
                        break;
                        }
                     }
                  };

                  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                     public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without pressing a button is treated as a denial.
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                     }
                  };

                  AlertDialog.Builder ask = new AlertDialog.Builder(Custompage334380.this).setMessage(message).setPositiveButton(android.R.string.ok, purchaseButtonListener)
                        .setNegativeButton(android.R.string.cancel, purchaseButtonListener).setOnCancelListener(cancelListener);
                  ask.create().show();
               } else {
                  // When granting permission to web pages, we treat coarse and fine the same
                  ActivityCompat.requestPermissions(Custompage334380.this, LOCATION_PERMISSIONS, 1);
               }
            }
         } else {
            // The third argument false keeps this refusal from being stored for the origin.
            callback.invoke(origin, false, false);
         }
      }
   }

   /**
    * Looks up a public no-argument WebView method by name and calls it on the current WebView.
    * Missing or inaccessible methods and exceptions they throw are ignored, and nothing happens
    * when the WebView is null.
    */
   private void invokeWebViewMethod(String name) {

      if ( webView != null )
      {
         try {

            Class<?> class_WebView = WebView.class;
            Method myMethod = class_WebView.getMethod(name);
            myMethod.invoke(webView);

         } catch (NoSuchMethodException e) {
            // No need to do anything
         } catch (IllegalAccessException e) {
            // No need to do anything
         } catch (InvocationTargetException e) {
            // No need to do anything
         }
      }
   }

   /**
    * Routes link loads. The overrides return true when the link was consumed here (an intent
    * started, a toast shown or another URL loaded) and false when the WebView should load it
    * itself.
    */
   private final class PageViewClient extends WebViewClient {

      /**
       * The most recently processed URL value.
       */
      String lastUrl = "";

      /**
       * Start an activity to handle a URI.
       * @return true if an activity was started, false otherwise.
       */
      private boolean startIntentForUri(Uri uri, String scheme) {

         // lastUrl is recorded before the attempt, so it holds the URI even when no activity can
         // open it.
         lastUrl = uri.toString();

         try {
            Intent i = IntentHelper.createIntent(uri, scheme);
            startActivity(i);
            return true;
         } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),
               R.string.no_app_found_to_open_url,
               Toast.LENGTH_SHORT).show();
            return false;
         }
      }
      
      private boolean startActivityForAction(String action, Uri number,
            int noActivityToast) {
         lastUrl = number.toString();

         try {
            
            Intent callIntent = new Intent(action, number);
            startActivity(callIntent);
            
            return true;
         } catch (Exception ex) {
            // A zero resource id means failures stay silent; otherwise the given message is shown
            // as a toast.
            if (noActivityToast != 0)
               Toast.makeText(getApplicationContext(), noActivityToast, Toast.LENGTH_SHORT).show();
            
            return false;
         }
      }

      /**
       * From API 24 the request-based callback is used, and older versions call the String
       * overload. Both end in handleUrlLoading.
       */
      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         Uri uri = request.getUrl();
         return handleUrlLoading(view,uri);
      }
      
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
         // Null or empty URLs are consumed so the WebView loads nothing, and lastUrl takes that
         // empty value.
         if (urlString == null || urlString.equals("")) {
            // Ignore empty urls
            lastUrl = urlString;
            return true;
         }

         Uri uri = Uri.parse(urlString);
         return handleUrlLoading(view,uri);
      }
      
      /**
       * Schemes are checked in a fixed order. App links come first, then tel, then sms or smsto
       * only when external apps are off, then mailto, geo, market and vnd.youtube, and last the
       * allowExternalApps branch. Every scheme case returns true whether or not an activity was
       * found.
       */
      private boolean handleUrlLoading(WebView view, Uri uri){

         String scheme = uri.getScheme();

         String urlString = uri.toString();
         
         // App links are always handled here, whatever allowExternalApps is, and are consumed
         // even when opening fails.
         if (UriUtils.isAppLink(uri)) {
            
            // An app link that cannot be opened only produces a toast. It is still consumed and
            // never falls back to the WebView.
            if (!IntentHelper.openAppLink(Custompage334380.this, uri)) {
                  Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url,UriUtils.toDisplayString(uri)),
                        Toast.LENGTH_SHORT).show();
            }
            
            lastUrl = uri.toString();
            return true;
         }
         
         
         // tel links always open the dialer with ACTION_DIAL, which fills in the number without
         // placing a call, whatever allowExternalApps says.
         if ("tel".equals(scheme)) {
            startActivityForAction(Intent.ACTION_DIAL,
                  IntentFactory.prepareUri(UriUtils.toDialUri(uri),5432),
                  R.string.dialer_not_available);
            return true;
         }
         else if (!allowExternalApps && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            // With external apps allowed, sms and smsto skip this case and reach the external-app
            // branch below.
            startIntentForUri(IntentFactory.prepareUri(uri,5432), scheme);
            return true;
         }
         else if ("mailto".equals(scheme)) {
            // Don't load in here, as we want to permit other applications to email
            startActivityForAction(Intent.ACTION_VIEW,
                  IntentFactory.prepareUri(uri,5418),
                  R.string.no_email_clients_configured);
            return true;
         }
         else if ("geo".equals(scheme)) {
            //Show location in Maps, if maps is available
            startActivityForAction(Intent.ACTION_VIEW,                  
                  IntentFactory.prepareUri(uri,5418),
                  R.string.no_app_found_to_open_map_location);
            return true;
         }
         else if ("market".equals(scheme)) {
            // Handle Google Play / Android Market links
            startActivityForAction(Intent.ACTION_VIEW,
                  IntentFactory.prepareUri(uri,5432),
                  R.string.no_app_found_to_open_market_link);
            return true;
         }
         else if ("vnd.youtube".equals(scheme)) {
            // Handle Youtube app links
            startActivityForAction(Intent.ACTION_VIEW,
                  IntentFactory.prepareUri(uri,5383),
                  R.string.no_app_found_to_open_url);
            return true;
         }

         // Web URIs go back to the WebView. Every other URI is converted by
         // IntentFactory.toExternalUri and passed to IntentHelper.openUrl, and every path through
         // this branch except the web case returns true.
         if (allowExternalApps) {
           // If external apps are permitted we should give them as many links as we can.
         
            Uri specificUri;
            String specificUriString = null;
           try {
               // For example, an http or https link returns false here, so the WebView loads it
               // itself and it is never handed to another app.
               if (UriUtils.isWebUri(uri)) {
               lastUrl = urlString;
               return false;
               }

               // If the conversion throws, specificUri stays null and the throw below sends
               // control to the outer catch, which reports the original URI.
               specificUri = IntentFactory.toExternalUri(uri);
              specificUriString = specificUri.toString();
           }
           catch (Exception e) {
              // Probably an illegal URI
              specificUri = null;
           }
           
            try {
               if (specificUri != null) {
                  // We have been constructed a more specific Uri, test it first
                  try {
                        // If no activity handles the converted URI, the inner catch shows a toast
                        // and control falls through to the final return, which still consumes the
                        // link.
                        IntentHelper.openUrl(view.getContext(), specificUriString);

                     // We have directed a more specific, so we can return at this point.
                     lastUrl = specificUriString;
                     return true;
                  }
                  catch (ActivityNotFoundException ex) {
                     Toast.makeText(getApplicationContext(),
                           R.string.no_app_found_to_open_url,
                           Toast.LENGTH_SHORT).show();
                  }
               }
               else
               {
                  // We need to move on to the next stage
                  throw new Exception();
               }
            }
            catch (Exception ex) {
               // Report that the link could not be opened
               if (UriUtils.isWebUri(uri)) {
                  Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                        Toast.LENGTH_SHORT).show();
               }
               else if(specificUri!=null)
               {
                  // A converted URI that fails is reported using the converted form, and that form
                  // becomes lastUrl.
                  Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(specificUri)),
                        Toast.LENGTH_SHORT).show();
                  lastUrl = specificUriString;
                  // We have failed to the load the modified uri.
                  return true;
               }
               else
               {
                  Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                        Toast.LENGTH_SHORT).show();
               }
               // Both remaining failure cases record the original URL and consume the link, so the
               // WebView does not load it.
               lastUrl = urlString;
               return true;
            }
            // Reached after the inner ActivityNotFoundException toast, so lastUrl holds the
            // converted URI even though nothing opened it.
            lastUrl = specificUriString;
            return true;

         } else {

            // Try to handle links internally
            if ("file:///android_asset/webkit/".equals(urlString)) {
               // Display a non-standard url that is handled internally
               return false;
            }
            else if ("about:blank".equalsIgnoreCase(urlString)) {
               // Re-handle the last url instead of loading the blank page
               boolean handledInternally = false;

               // about:blank is not loaded itself. The previous URL is examined instead, so a page
               // that goes blank after a handed-off link triggers that link again.
               Uri lastUri = Uri.parse(lastUrl);
               if (lastUri != null) {
                  String lastScheme = lastUri.getScheme();
                  // Last URLs with these schemes are routed back through handleUrlLoading; any
                  // other last URL is loaded straight into the WebView.
                  if ("mivorio".equals(lastScheme)
                        || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme)
                        || "geo".equals(lastScheme)
                        || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme)
                        || "sms".equals(lastScheme)
                        || "smsto".equals(lastScheme))
                  {
                     handledInternally = true;
                  }
               }
               
               // The recursive call receives lastUri, which is not about:blank, so it takes one of
               // the other branches.
               if (handledInternally) {
                  // We attempted to handle this link internally, force handling again
                  handleUrlLoading(view, lastUri);
                  return true;
               } else {
                  // This is some other type of url that can be handled in WebView
                  view.loadUrl(lastUrl);
                  // lastUrl is not updated here, so it keeps pointing at the replayed URL.
                  return true;
               }
            }
            else {
               // Every other URL is loaded by the WebView and becomes the URL that a later
               // about:blank replays.
               lastUrl = urlString;
               return false;
            }
         }

      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         // Clearing isLoading keeps a menu created after this point from showing the loading
         // state.
         isLoading = false;
         if (refreshItem!=null){
            MenuItemCompat.collapseActionView(refreshItem);
         }
         // Cookies are written out after each finished page, in addition to the background syncing
         // started in onResume.
         CookieSyncManager.getInstance().sync();
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         // The flag is set before updating the item, so a menu built while the page loads still
         // shows the loading state.
         isLoading = true;
         updateRefreshItem();
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

      }

   }

}
