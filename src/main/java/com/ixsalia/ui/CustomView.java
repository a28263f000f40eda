/*
 * A RelativeLayout whose setEnabled switches the background between enabledColor and a fixed light
 * gray, and which keeps redrawing itself for as long as a view animation is running.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout {

    final int disabledColor = Color.parseColor("#E2E2E2");
    /**
     * Defaults to 0, which is transparent, unless a subclass or same-package code sets it before
     * setEnabled(true).
     */
    int enabledColor;
    boolean animating = false;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating from onDraw asks for another frame after every draw, until onAnimationEnd
        // clears the flag.
        if (animating)
            this.invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled)
            setBackgroundColor(enabledColor);
        else
            setBackgroundColor(disabledColor);

        this.invalidate();
    }
}
