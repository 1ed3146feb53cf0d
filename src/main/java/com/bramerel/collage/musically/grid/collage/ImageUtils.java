package com.bramerel.collage.musically.grid.collage;

import android.content.Context;
import android.util.TypedValue;

public class ImageUtils {

    /**
     * Pixels on this screen for a value in a TypedValue unit (1 is dp).
     */
    public static int applyDimension(Context context, int unit, float value) {
        // Rounded to the nearest pixel: 8 dp at density 1.5 gives 12.
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }
}
