package com.mivorio.dev7644.app410631;

import android.app.Application;
import android.content.Context;

/**
 * The application object, reachable from code that has no Context of its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }
}
