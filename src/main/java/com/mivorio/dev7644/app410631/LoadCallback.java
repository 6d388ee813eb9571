package com.mivorio.dev7644.app410631;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a thumbnail decoded in the background into its view, unless the view has been recycled for
 * another photo meanwhile: the view's tag names the photo it is waiting for.
 */
public class LoadCallback {
    private final ImageView view;
    private final String assetPath;

    public LoadCallback(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    /** Called on the UI thread with the decoded thumbnail. */
    public void onLoaded(BitmapDrawable thumbnail) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(thumbnail);
            view.setTag(null);
        }
    }
}
