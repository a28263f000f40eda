/*
 * setData replaces the amounts, colours and background and asks for a redraw; onDraw then scales
 * every column against the largest absolute amount.
 */
package com.ixsalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar (column) chart of amounts: one column each, side by side, its height the amount's share of the largest,
 * in the colours given in turn, on the given background.
 */
public class CylindricalSummaryView extends View {

    private double[] amounts = new double[0];
    private int[] colors = new int[]{0xFF888888};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CylindricalSummaryView(Context context) {
        super(context);
    }

    public CylindricalSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(double[] amounts, int[] colors, int backgroundColor) {
        this.amounts = amounts;
        this.colors = colors;
        setBackgroundColor(backgroundColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double max = 0;
        for (double amount : amounts) {
            // Negative amounts are measured by their size, so -50 draws like 50.
            max = Math.max(max, Math.abs(amount));
        }
        // Nothing is drawn for no amounts or all zeros, which also keeps the division below from
        // dividing by zero.
        if (amounts.length == 0 || max == 0) {
            return;
        }
        // The width is cut into 2n+1 equal slots, columns on the odd ones: 3 amounts over 700 px
        // give 100 px slots and columns starting at 100, 300 and 500.
        float width = (float) getWidth() / (amounts.length * 2 + 1);
        for (int i = 0; i < amounts.length; i++) {
            // Colours repeat in turn: two colours over three columns give first, second, first.
            paint.setColor(colors[i % colors.length]);
            float left = width * (i * 2 + 1);
            // With amounts 50 and 200 and a height of 400, the 50 column's top is 400 * (1 - 0.25)
            // = 300, so it stands 100 px tall.
            float top = (float) (getHeight() * (1 - Math.abs(amounts[i]) / max));
            canvas.drawRect(left, top, left + width, getHeight(), paint);
        }
    }
}
