package com.mivorio.dev7644.app410631;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's own screens.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /** Starts an explicit intent for one of the app's activities. */
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
