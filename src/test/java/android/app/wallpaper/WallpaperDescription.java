package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric's wallpaper shadow names this class, which SDK 35 lacks, so
 * WallpaperManager cannot load under Robolectric on SDK 35 without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
