/*
 * Starts the app the way a launcher would: it asks the package manager for this package's
 * MAIN/LAUNCHER activity and builds that class with the same intent. It prints the screen, title,
 * loaded URL and a PNG of the window, then asserts the home title and asset URL. Native graphics
 * mode makes drawing into the bitmap render real pixels.
 */
package com.mivorio.dev7644.app410631;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/** Starts the app as the launcher would, and shows what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void launcherStartsTheHomeScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is used. An empty result throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // Setting the component makes the intent explicit, as the launcher's own intent would be.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        String url = Shadows.shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
        System.out.println("Screen: " + info.activityInfo.name);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("WebView loaded: " + url);
        System.out.println("Picture: " + savePicture(activity.getWindow().getDecorView(), "target/home.png"));
        assertEquals("Home", activity.getTitle().toString());
        assertEquals("file:///android_asset/Custompage205302/index.html", url);
    }

    /**
     * The bitmap takes the view's laid-out size, and createBitmap rejects a zero width or height.
     * The path is relative to the working directory, so its folder must already exist. PNG is
     * lossless, so the quality of 100 is ignored.
     */
    private static String savePicture(View view, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
