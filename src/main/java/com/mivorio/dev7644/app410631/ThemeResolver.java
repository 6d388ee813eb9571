package com.mivorio.dev7644.app410631;

import android.content.Context;

/**
 * Resolves the theme a screen runs under.
 */
public final class ThemeResolver {
    private ThemeResolver() {
    }

    /** Returns the resource id of the application's theme. */
    public static int resolve(Context context) {
        return context.getApplicationInfo().theme;
    }
}
