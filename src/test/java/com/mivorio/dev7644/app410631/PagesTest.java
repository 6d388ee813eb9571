/*
 * Walks the home page's own HTML asset and opens every mivorio link it finds. Each matched anchor
 * is clicked through the home WebViewClient, and the activity named by the resulting intent is
 * built with that intent. The test then checks the page's title, the asset URL it loaded, its Up
 * flag and where Up leads. savesStateAndSurvivesDownload runs first on the home screen and then on
 * each page. The number of matched links must equal the asserted count.
 */
package com.mivorio.dev7644.app410631;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every page opens from its link on the home page, with its title, its page and Up to home; each
 * saves its base state and survives a download that no app takes.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Test
    public void everyHomeLinkOpensItsPage() throws Exception {
        ActivityController<Custompage205302> homeController = Robolectric.buildActivity(Custompage205302.class).setup();
        Custompage205302 home = homeController.get();
        savesStateAndSurvivesDownload(homeController);
        WebView homeView = home.findViewById(R.id.webView1);
        String index;
        try (InputStream in = home.getAssets().open("Custompage205302/index.html")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            index = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("<a href=\"(mivorio://(Custompage\\d+)[^\"]*)\">([^<]*)</a>").matcher(index);
        int pages = 0;
        while (link.find()) {
            assertTrue(shadowOf(homeView).getWebViewClient().shouldOverrideUrlLoading(homeView, link.group(1)));
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertNotNull(link.group(1), intent);
            String screen = link.group(2);
            // The started component must be the package name plus the screen taken from the link
            // host.
            assertEquals(home.getPackageName() + "." + screen, intent.getComponent().getClassName());
            // Loading the class by name checks it exists. asSubclass throws if the class is not a
            // MivorioActivity. The intent is passed so the page sees the same data the click
            // produced.
            ActivityController<? extends MivorioActivity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(MivorioActivity.class), intent)
                    .setup();
            MivorioActivity page = controller.get();
            savesStateAndSurvivesDownload(controller);
            assertEquals(link.group(3), page.getTitle().toString());
            WebView view = page.findViewById(R.id.webView1);
            assertEquals(screen, "file:///android_asset/" + screen + "/index.html", shadowOf(view).getLastLoadedUrl());
            ActionBar bar = page.getSupportActionBar();
            assertEquals(screen, ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            // android.R.id.home is the Up item, which must start the home class.
            assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = shadowOf(page).getNextStartedActivity();
            assertNotNull(screen, up);
            assertEquals(Custompage205302.class.getName(), up.getComponent().getClassName());
            pages++;
        }
        // The count of matched links, so adding or removing a mivorio anchor in index.html changes
        // the number expected here.
        assertEquals(93, pages);
    }

    private static void savesStateAndSurvivesDownload(ActivityController<? extends MivorioActivity> controller) {
        MivorioActivity page = controller.get();
        String screen = page.getClass().getSimpleName();
        Bundle saved = new Bundle();
        // Activity.onSaveInstanceState writes android:viewHierarchyState, so the key is present
        // only if the page's save path reaches the base implementation.
        controller.saveInstanceState(saved);
        assertTrue(screen, saved.containsKey("android:viewHierarchyState"));
        WebView view = page.findViewById(R.id.webView1);
        // The finally block turns activity checking off again; otherwise the link clicks that
        // follow in the caller's loop would throw instead of queuing intents.
        shadowOf(page.getApplication()).checkActivities(true);
        try {
            // A blob URL with an unknown type has no app to take it, so the download must end in
            // the generic open-URL toast rather than an exception.
            shadowOf(view).getDownloadListener().onDownloadStart("blob:file", "", "", "application/x-unknown", 0);
        } finally {
            shadowOf(page.getApplication()).checkActivities(false);
        }
        assertEquals(screen, page.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
        // Resetting keeps a later page from passing on this page's toast, because
        // getTextOfLatestToast then returns null unless a new toast appears.
        ShadowToast.reset();
    }
}
