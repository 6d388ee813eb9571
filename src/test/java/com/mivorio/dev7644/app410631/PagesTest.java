package com.mivorio.dev7644.app410631;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every page opens from its link on the home page, with its title, its page and Up to home. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Test
    public void everyHomeLinkOpensItsPage() throws Exception {
        Custompage205302 home = Robolectric.buildActivity(Custompage205302.class).setup().get();
        WebView homeView = home.findViewById(R.id.webView1);
        String index;
        try (InputStream in = home.getAssets().open("Custompage205302/index.html")) {
            index = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("<a href=\"(mivorio://(Custompage\\d+)[^\"]*)\">([^<]*)</a>").matcher(index);
        int pages = 0;
        while (link.find()) {
            assertTrue(shadowOf(homeView).getWebViewClient().shouldOverrideUrlLoading(homeView, link.group(1)));
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertNotNull(link.group(1), intent);
            String screen = link.group(2);
            assertEquals(home.getPackageName() + "." + screen, intent.getComponent().getClassName());
            MivorioActivity page = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(MivorioActivity.class), intent)
                    .setup().get();
            assertEquals(link.group(3), page.getTitle().toString());
            WebView view = page.findViewById(R.id.webView1);
            assertEquals(screen, "file:///android_asset/" + screen + "/index.html", shadowOf(view).getLastLoadedUrl());
            ActionBar bar = page.getSupportActionBar();
            assertEquals(screen, ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = shadowOf(page).getNextStartedActivity();
            assertNotNull(screen, up);
            assertEquals(Custompage205302.class.getName(), up.getComponent().getClassName());
            pages++;
        }
        assertEquals(93, pages);
    }
}
