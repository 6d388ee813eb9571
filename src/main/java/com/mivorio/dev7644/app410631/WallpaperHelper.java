package com.mivorio.dev7644.app410631;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Chooses how the gallery sets a photo as wallpaper: through another app ("set picture as"), the
 * system's wallpaper picker, or straight from the photo's stream.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** True when some app takes a picture through ACTION_ATTACH_DATA ("set picture as"). */
    public static boolean isSetAsSupported() {
        return canResolve(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True when the system has a wallpaper picker to open. */
    public static boolean canShowWallpaperDialog() {
        return canResolve(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /** Opens the system's wallpaper picker; does nothing when it cannot be started. */
    public static void showWallpaperDialog(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
        } catch (RuntimeException e) {
            // no picker after all: nothing is set
        }
    }

    private static boolean canResolve(Intent intent) {
        PackageManager packageManager = MivorioApplication.getInstance().getPackageManager();
        return intent.resolveActivity(packageManager) != null;
    }
}
