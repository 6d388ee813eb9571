package com.mivorio.dev7644.app410631;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the screen the app runs on.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** True on large and extra large screens. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
