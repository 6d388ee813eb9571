package com.mivorio.dev7644.app410631;

/**
 * The app's styleable attribute sets, as the custom views read them.
 */
public final class StyleableResources {
    private StyleableResources() {
    }

    /** Attributes of AspectRatioImageView: fit flags, height ratio, target view id, width ratio. */
    public static final class AspectRatioStyleable {
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private AspectRatioStyleable() {
        }
    }
}
