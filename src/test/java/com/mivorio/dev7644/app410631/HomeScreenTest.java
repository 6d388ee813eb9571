/*
 * Robolectric tests that drive the home activity's WebView the way its page would. Each test takes
 * the WebViewClient, DownloadListener or WebChromeClient the activity installed, calls it
 * directly, and then reads the next intent the activity started or the latest toast. A new home
 * activity is built before each test. Checks of fallback toasts call noAppTakesIntents only after
 * the positive checks. From then on, startActivity throws ActivityNotFoundException for any intent
 * no registered activity takes, and the home screen is expected to turn that into a toast.
 */
package com.mivorio.dev7644.app410631;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** What the home screen does with the links, keys and prompts of its page. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Custompage205302 home;
    private WebView webView;

    @Before
    public void startHome() {
        // setup() drives the activity through create, start and resume to visible, so the WebView
        // and its clients exist before any test uses them.
        home = Robolectric.buildActivity(Custompage205302.class).setup().get();
        webView = home.findViewById(R.id.webView1);
    }

    /**
     * The return value is the WebViewClient's verdict: true means the activity dealt with the URL
     * itself, by starting an intent or showing a toast, and false means the WebView loads it.
     */
    private boolean click(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Each call removes one intent from the shadow's queue and returns null when none is left, so
     * a second call never sees the same intent again.
     */
    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Once this is on, no activity resolves any of the external intents these tests fire, so each
     * one fails inside startActivity.
     */
    private void noAppTakesIntents() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void appLinkToNoScreenToasts() {
        // The host of a mivorio link names a screen class. No class is named NoSuchScreen, so
        // nothing starts and the toast repeats the whole URL after "Failed to open".
        assertTrue(click("mivorio://NoSuchScreen/index.html"));
        assertNull(started());
        assertEquals("Failed to open mivorio://NoSuchScreen/index.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telOpensTheDialerWithTheNumber() {
        assertTrue(click("tel:0812345678"));
        Intent intent = started();
        // Tel links dial rather than call, and the number passes through unchanged as the intent
        // data.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0812345678", intent.getDataString());
    }

    @Test
    public void fixedSchemesOpenTheirViewIntentOrToast() {
        String[] urls = {"mailto:a@b.c", "geo:1,2", "market://details?id=x", "vnd.youtube:abc"};
        for (String url : urls) {
            assertTrue(click(url));
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // The second pass clicks the same URLs with activity checking on, so each one now ends in
        // its scheme's toast.
        noAppTakesIntents();
        // The messages line up with urls by index: mailto (i=0) expects the email message, and
        // vnd.youtube (i=3) gets the generic open-URL message.
        int[] messages = {R.string.no_email_clients_configured, R.string.no_app_found_to_open_map_location,
                R.string.no_app_found_to_open_market_link, R.string.no_app_found_to_open_url};
        for (int i = 0; i < urls.length; i++) {
            assertTrue(click(urls[i]));
            assertEquals(home.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webLinksStayInTheWebView() {
        assertFalse(click("https://example.com/a"));
        assertFalse(click("http://example.com/b"));
        // Web links start nothing, because the WebView loads them itself.
        assertNull(started());
    }

    @Test
    public void otherSchemesAndSmsAreHandedToAnotherApp() {
        for (String url : new String[]{"sms:0812345678", "whatsapp://send?text=hi"}) {
            assertTrue(click(url));
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        noAppTakesIntents();
        // Only the whatsapp link is rechecked, so its failure falls back to the generic open-URL
        // toast.
        assertTrue(click("whatsapp://send?text=hi"));
        assertEquals(home.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseToOpenUrl() {
        // The arguments are the URL, user agent, content disposition, MIME type and length. The
        // intent must carry both the type and the URL as its data.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/a.pdf", "ua", "", "application/pdf", 10);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("https://example.com/a.pdf", intent.getDataString());
    }

    @Test
    public void backWalksThePageHistoryFirst() {
        // With history reported, Back should call goBack once and leave the activity running
        // rather than finish it.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(home.isFinishing());
    }

    @Test
    public void refreshReloadsThePage() {
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void geolocationPromptIsDeniedWhileGeolocationIsOff() {
        // Both slots start true, so the asserts pass only if invoke actually ran with allow and
        // retain both false.
        final boolean[] answer = {true, true};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        answer[0] = allow;
                        answer[1] = retain;
                    }
                });
        assertFalse(answer[0]);
        assertFalse(answer[1]);
    }

    @Test
    public void homeShowsNoUp() {
        // The home screen must leave the Up bit of the display options clear.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);
    }
}
