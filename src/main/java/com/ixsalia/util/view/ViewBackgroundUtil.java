package com.ixsalia.util.view;

import android.view.View;

/**
 * Setting a background drawable replaces the view's padding with the drawable's; these keep the
 * padding across such a change.
 */
public final class ViewBackgroundUtil {
    private ViewBackgroundUtil() {
    }

    /** left, top, right, bottom */
    public static int[] savePadding(View view) {
        return new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
    }

    public static void restorePadding(View view, int[] padding) {
        if (padding != null && padding.length == 4) view.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    public static int[] saveBackgroundPadding(View view) {
        return savePadding(view);
    }

    public static void restoreBackgroundPadding(View view, int[] padding) {
        restorePadding(view, padding);
    }
}
