/*
 * Holds the checks that steer how a screen sets a wallpaper. Both checks always return false here,
 * and showMissingChooserHelp shows the no_wallpaper_app string as a long toast on the given
 * activity.
 */
package com.mivorio.dev894599.app1026377;

import android.app.Activity;
import android.widget.Toast;

/** How the screens set a wallpaper on this device. */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** Whether to set the wallpaper through the set-as intent even below API 9. */
    public static boolean supportsSetAsIntent() {
        return false;
    }

    /**
     * Whether to tell the user that no app takes the set-as chooser, rather than setting the
     * wallpaper directly.
     */
    public static boolean shouldShowMissingChooserHelp() {
        return false;
    }

    public static void showMissingChooserHelp(Activity activity) {
        Toast.makeText(activity, R.string.no_wallpaper_app, Toast.LENGTH_LONG).show();
    }
}
