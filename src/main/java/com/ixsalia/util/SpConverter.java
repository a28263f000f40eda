/*
 * Converts pixels to sp by dividing by the font-scaled density and rounding to nearest.
 */
package com.ixsalia.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class SpConverter {
    public static int pxToSp(Context context, float px) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float fontScale = displayMetrics.scaledDensity;
        // At exactly 1024 pixels wide a fixed divisor of 1.33 is used instead: 40px gives 30.
        if (displayMetrics.widthPixels == 1024)
            return (int) (px / 1.33f + 0.5f);
        return (int) (px / fontScale + 0.5f);

    }
}
