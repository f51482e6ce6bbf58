/*
 * Stand-in for the ad service: no ad network can be reached here, so no ad is requested and the
 * ad container is left empty and hidden.
 */
package com.mivorio.dev894599.app1026377;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {

    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout container, AdSettings.Placement placement) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
