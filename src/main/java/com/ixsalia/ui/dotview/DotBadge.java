/*
 * Draws a filled circular badge with an optional centered text label clipped to the badge's
 * square. Size, color, label and label style come from the host view's styled attributes. The
 * static defaults are copied from IconDotTextView's statics, so that view's constructor must load
 * them before a DotBadge is built. Width and height both equal the diameter; the host reads the
 * bounded sizes to place the badge.
 */
package com.ixsalia.ui.dotview;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;

public class DotBadge implements DotElement {
    /** 默认的背景颜色，正红色 */
    @ColorInt
    private static final int defaultDotColor = Color.rgb(211, 47, 47);
    /** 默认的小圆点的直径大小 */
    private static int defaultDotSize;
    /** 默认的小圆点文字大小 */
    private static int defaultDotTextSize;
    /** 小圆点大小 */
    private int dotSize;
    /** dot text and color */
    @Nullable
    TextLayer text;
    /** 背景颜色 */
    @ColorInt
    private int dotColor;
    /** Paint for the dot */
    private Paint paint;
    /**
     * Caps used by getBoundedWidth/getBoundedHeight; this class never assigns them, so the bounded
     * size always equals dotSize.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public DotBadge(TypedArray ta) {
        // These statics are shared by every instance and are overwritten on each construction with
        // whatever IconDotTextView last loaded from resources.
        defaultDotSize = IconDotTextView.defaultDotSize;
        defaultDotTextSize = IconDotTextView.defaultDotTextSize;
        // With a null array, dotSize and dotColor stay 0 and text stays null, so draw paints a
        // zero-radius circle and no label.
        if (ta != null) {
            dotSize = ta.getDimensionPixelSize(R.styleable.IconDotTextView_dot_size, defaultDotSize);
            dotColor = ta.getColor(R.styleable.IconDotTextView_dot_color, defaultDotColor);
            String label = ta.getString(R.styleable.IconDotTextView_dot_text);
            int textSize = ta.getDimensionPixelSize(R.styleable.IconDotTextView_dot_textSize, defaultDotTextSize);
            int textColor = ta.getColor(R.styleable.IconDotTextView_dot_textColor, Color.WHITE);
            text = new TextLayer(label, textSize, textColor);
            // Capping the label to the diameter in both directions keeps its bounded size inside
            // the dot's square, which draw relies on for centering.
            text.setMaxHeight(dotSize);
            text.setMaxWidth(dotSize);
        }
        // The paint is built after dotColor is read so it starts with the configured color;
        // anti-aliasing smooths the circle's edge.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getHeight() {
        return dotSize;
    }

    @Override
    public int getWidth() {
        return dotSize;
    }

    @Override
    public int getBoundedHeight() {
        return Math.min(getHeight(), maxHeight);
    }

    @Override
    public int getBoundedWidth() {
        return Math.min(getWidth(), maxWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        int radius = dotSize / 2;
        // Centers the circle in the bounded box; with the bound equal to dotSize the offset is 0,
        // and a bound of 16 with dotSize 20 would give (16 - 20) / 2 = -2.
        canvas.translate((getBoundedWidth() - dotSize) / 2, (getBoundedHeight() - dotSize) / 2);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.restore();

        if (text != null) {
            canvas.save();
            // Centers the label and clamps at 0 so a label wider than the dot starts at the dot's
            // left edge; dot 20 and label 12 give (20 - 12) / 2 = 4.
            final int translateX = Math.max(0, (getBoundedWidth() - text.getBoundedWidth()) / 2);
            final int translateY = Math.max(0, (getBoundedHeight() - text.getBoundedHeight()) / 2);
            canvas.translate(translateX, translateY);
            // Clips to the space left after the offset so any label overflow is cut at the dot's
            // square.
            canvas.clipRect(0, 0, getBoundedWidth() - translateX, getBoundedHeight() - translateY);
            text.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The paint is touched only on a real change; callers still have to invalidate the view to see
     * the new color.
     */
    public void setDotColor(@ColorInt final int color) {
        if (dotColor != color) {
            dotColor = color;
            paint.setColor(color);
        }
    }

    /**
     * The badge has no state-dependent look, so it never asks the host to redraw on a state
     * change.
     */
    @Override
    public boolean setState(final int[] stateSet) {
        return false;
    }

}
