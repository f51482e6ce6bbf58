/*
 * Routes screen starts through one static call that hands the intent to the starting activity's
 * own startActivity.
 */
package com.mivorio.dev894599.app1026377;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens of the app. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void startActivity(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
