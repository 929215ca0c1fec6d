package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * methods, and without it WallpaperManager can't load on SDK 35. Nothing here calls it.
 */
public final class WallpaperDescription {
}
