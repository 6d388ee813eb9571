package com.mivorio.dev7644.app410631;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts the screens and apps that links lead to.
 */
public final class IntentHelper {
    static final String NAVIGATION_PAGE = "com.mivorio.dev7644.app410631.NAVIGATION_PAGE";

    private IntentHelper() {
    }

    /**
     * Opens the screen that a mivorio://ClassName/page link names, passing the page in the
     * NAVIGATION_PAGE extra. Returns false when there is no such screen or it fails to start.
     */
    public static boolean openAppLink(Context context, Uri uri) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + uri.getHost());
        intent.putExtra(NAVIGATION_PAGE, uri.getPath());
        try {
            context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            context.startActivity(withTask(context, intent));
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /** An intent sending an sms or smsto link. */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /** Views the URL in another app; throws ActivityNotFoundException when none takes it. */
    public static void openUrl(Context context, String url) {
        context.startActivity(withTask(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    /** True when photos can't be set as the wallpaper on this device. */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }

    private static Intent withTask(Context context, Intent intent) {
        return context instanceof Activity ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
