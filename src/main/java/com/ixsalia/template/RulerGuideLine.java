package com.ixsalia.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Holds the label designer's LabelView with a ruler in its padding: one tick per template unit
 * (one unit = the label padding in pixels, the LabelView's scale), a longer one every five. The
 * range is 0..width by 0..height units. Written from the designer's and LabelView's calls (not in
 * the first commit).
 */
public class RulerGuideLine extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int labelPadding;
    private int maxX = 40;
    private int maxY = 30;

    public RulerGuideLine(Context context) {
        this(context, null);
    }

    public RulerGuideLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void setLabelPadding(int labelPadding) {
        this.labelPadding = labelPadding;
        setPadding(labelPadding, labelPadding, labelPadding, labelPadding);
    }

    public void setSize(int height, int width) {
        maxY = height;
        maxX = width;
        requestLayout();
        invalidate();
    }

    public int getMinX() {
        return 0;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMinY() {
        return 0;
    }

    public int getMaxY() {
        return maxY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int unit = labelPadding;
        if (unit <= 0) return;
        for (int x = 0; x <= maxX; x++) {
            canvas.drawLine(unit + x * unit, x % 5 == 0 ? 0 : unit / 2f, unit + x * unit, unit, paint);
        }
        for (int y = 0; y <= maxY; y++) {
            canvas.drawLine(y % 5 == 0 ? 0 : unit / 2f, unit + y * unit, unit, unit + y * unit, paint);
        }
    }
}
