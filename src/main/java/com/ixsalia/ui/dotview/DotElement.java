package com.ixsalia.ui.dotview;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

/**
 * One drawn part of an IconDotTextView (icon, text, badge dot). Its natural size may be capped by
 * the view (the bounded size); setState returns true when the new drawable state changes its look.
 */
interface DotElement {
    int getWidth();

    int getHeight();

    int getBoundedWidth();

    int getBoundedHeight();

    void draw(@NonNull Canvas canvas);

    boolean setState(int[] stateSet);
}
