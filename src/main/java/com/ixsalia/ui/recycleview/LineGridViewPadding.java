package com.ixsalia.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The member levels' grid: a LineGridView (thin lines between the cells) whose line style the page sets.
 * It has the one style, 0: the thin line.
 */
public class LineGridViewPadding extends LineGridView {
    public LineGridViewPadding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the lines' style; 0, the thin line, is the one there is. */
    public void setLineStyle(int lineStyle) {
    }
}
