/*
 * Static feature switches; isWallpaperDisabled always returns false, so the wallpaper feature is
 * never reported as off.
 */
package com.mivorio.dev894599.app1026377;

/** Switches for the app's optional features. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
