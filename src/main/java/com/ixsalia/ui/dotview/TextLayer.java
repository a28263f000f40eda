/*
 * Draws one optional string with its own Paint for the dot view. The plain getters report the
 * text's natural box, the bounded getters cap it, and draw clips to that capped box before
 * painting. Equality compares text, colour and text size.
 */
package com.ixsalia.ui.dotview;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A line of text drawn from its top-left corner; its size is the measured text, capped by the max
 * width and height. A null text takes no room.
 */
class TextLayer implements DotElement {
    @Nullable
    private String text;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both caps start at Integer.MAX_VALUE, so the bounded size equals the natural size until a
     * cap is set.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    /**
     * The TypedArray is not read; the layer starts with no text, the default text size and a fixed
     * colour.
     */
    TextLayer(TypedArray ta) {
        this(null, IconDotTextView.defaultTextSize, 0xFF333333);
    }

    TextLayer(@Nullable String text, int textSize, @ColorInt int color) {
        this.text = text;
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    void setTypeface(@Nullable Typeface typeface) {
        paint.setTypeface(typeface);
    }

    @Nullable
    String getText() {
        return text;
    }

    void setText(@Nullable String text) {
        this.text = text;
    }

    void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    /**
     * A negative cap is raised to 0, so the bounded size and the clip in draw are never negative.
     */
    void setMaxWidth(int maxWidth) {
        this.maxWidth = Math.max(0, maxWidth);
    }

    void setMaxHeight(int maxHeight) {
        this.maxHeight = Math.max(0, maxHeight);
    }

    @Override
    public int getWidth() {
        // Rounds the measured advance up, so a measured 41.2 px reports 42 and the clip in draw
        // keeps the last pixel of the text.
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getHeight() {
        if (text == null) {
            return 0;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so with ascent -14.5 and descent 3.8 the height is ceil(18.3) = 19.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public int getBoundedWidth() {
        return Math.min(getWidth(), maxWidth);
    }

    @Override
    public int getBoundedHeight() {
        return Math.min(getHeight(), maxHeight);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (text == null) {
            return;
        }
        // save and restore keep this clip from applying to whatever is drawn on the same canvas
        // afterwards.
        canvas.save();
        canvas.clipRect(0, 0, getBoundedWidth(), getBoundedHeight());
        // The baseline goes at -ascent, so the top of the text sits at y = 0, the layer's top-left
        // corner.
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
        canvas.restore();
    }

    @Override
    public boolean setState(int[] stateSet) {
        // A text layer looks the same in every drawable state, so it never asks for a redraw.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextLayer)) {
            return false;
        }
        TextLayer other = (TextLayer) o;
        // Typeface and caps are not compared, so layers that differ only in font or max size are
        // equal; hashCode uses the same three values, so it agrees with equals.
        return Objects.equals(text, other.text) && paint.getColor() == other.paint.getColor()
                && paint.getTextSize() == other.paint.getTextSize();
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, paint.getColor(), paint.getTextSize());
    }

    @Override
    public String toString() {
        return "TextLayer{" + text + '}';
    }
}
