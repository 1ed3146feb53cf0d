package com.bramerel.collage.musically.grid.util;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Tells whether ads are to be left out. Only a recorded ad-free purchase does that; nothing in this
 * app records one, since it holds no billing.
 */
public class AdPolicy {
    public static final String KEY_AD_FREE = "ad_free_purchased";

    public static boolean isAdFree(Activity activity) {
        // False when the key was never written, so ads show by default.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_AD_FREE, false);
    }
}
