package com.ixsalia.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size questions (not in the first commit; written from its caller, the submit-order settlement page,
 * which opens its scan pay dialog in the large form on a large screen).
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    /** Whether the device's screen is of Android's large or extra-large size class. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
