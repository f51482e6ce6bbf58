/*
 * Test host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this class of
 * Android 16 in a method signature, and Android 15, the SDK that the tests run on, lacks it, so
 * that no WallpaperManager call could run. An empty class lets the shadow load.
 */
package android.app.wallpaper;

/**
 * Declares no members: the shadow needs only the type to resolve when its signature loads, and no
 * test constructs it.
 */
public final class WallpaperDescription {
}
