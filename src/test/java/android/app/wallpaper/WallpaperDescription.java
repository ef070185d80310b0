package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which SDK 35 lacks; without it
 * WallpaperManager cannot load in tests. Test class path only.
 */
public final class WallpaperDescription {
}
