/*
 * Helpers for measuring a view before layout and for finding views with the result type inferred
 * at the call site.
 */
package com.ixsalia.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ViewUtils {
    /**
     * Afterwards the caller can read getMeasuredWidth/Height. With no layout params, the view is
     * treated as match-parent wide and wrap-content high.
     */
    public void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a zero parent spec, a width of zero or more becomes an exact size, while
        // MATCH_PARENT or WRAP_CONTENT gives an unspecified spec.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive height is exact; 0, MATCH_PARENT and WRAP_CONTENT all measure unbounded.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the result is
     * assigned.
     */
    public static <T extends View> T findView(View root, int id) {
        return root.findViewById(id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findView(Window window, int id) {
        return window.findViewById(id);
    }

    /**
     * android.R.id.content is the frame that holds the window's set content.
     */
    public static ViewGroup getContentView(Window window) {
        return (ViewGroup) window.findViewById(android.R.id.content);
    }
}
