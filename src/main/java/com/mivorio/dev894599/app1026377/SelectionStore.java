/*
 * Reads the index selection that the default shared preferences keep under KEY_SELECTED_INDEX;
 * callers must treat the -1 result as no selection.
 */
package com.mivorio.dev894599.app1026377;

import android.content.Context;
import android.preference.PreferenceManager;

/** The photo index selection kept in the app's preferences. */
public final class SelectionStore {

    static final String KEY_SELECTED_INDEX = "selected_index";

    private SelectionStore() {
    }

    /** Returns the stored selection index, or -1 when none is stored. */
    public static int load(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_SELECTED_INDEX, -1);
    }
}
