package com.mivorio.dev7644.app410631;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for an ad network: no ad network is part of this code and none is configured, so the
 * ad area is collapsed and stays empty. Calling it again for the same layout changes nothing.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
