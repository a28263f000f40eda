/*
 * Draws a rotating 270-degree arc centred in the view and redraws itself about every 16 ms while
 * visible. The constructor takes the arc colour from the layout's background attribute, either a
 * colour resource or a "#" literal, and then clears the background so only the arc shows. onDraw
 * sizes the stroke from the smaller side and moves the start angle 10 degrees each frame.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A spinning arc that shows work in progress. It draws only while visible; its colour is the
 * background colour set in the layout (white when none).
 */
public class ProgressBarCircularIndeterminate extends RelativeLayout {

    private static final int SWEEP = 270;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int angle;

    public ProgressBarCircularIndeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // RelativeLayout skips onDraw by default; without this call the arc is never drawn.
        setWillNotDraw(false);
        int color = 0xFFFFFFFF;
        if (attrs != null) {
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
            if (resId != 0) {
                try {
                    // A background that is a drawable rather than a colour throws here and leaves
                    // the arc white.
                    color = context.getResources().getColor(resId, context.getTheme());
                } catch (RuntimeException notAColor) {
                    // a drawable background keeps the default colour
                }
            } else {
                String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
                if (value != null && value.startsWith("#")) {
                    color = android.graphics.Color.parseColor(value);
                }
            }
            // Cleared so that the background colour only tints the arc instead of filling the box
            // behind it.
            setBackground(null);
        }
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the smaller side, at least 2 px: a 60 px view gets a 6 px
        // stroke.
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        // Inset by the stroke so the round-capped line stays inside the view; for 60 by 60 the
        // oval spans 6 to 54 on both axes.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(oval, angle, SWEEP, false, paint);
        // Ten degrees per frame gives 36 frames per turn, roughly 0.6 s at 16 ms each.
        angle = (angle + 10) % 360;
        // The redraw loop stops once the view is no longer visible.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(16);
        }
    }
}
