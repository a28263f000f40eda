/*
 * Draws a sample of label paper with black marks. It draws a 1-pixel border whose top and bottom
 * edges are dashed and whose sides are solid, then filled black bands placed according to
 * paperStyle. paperStyle is read from the layout attributes at construction. onMeasure falls back
 * to 200 pixels on any side given as AT_MOST, and onDraw paints the border first and the bands
 * over it.
 */
package com.ixsalia.print.selflabel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixsalia.diamond.R;

/**
 * 黑标纸
 */
public class BlackLinePaperPicView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint;
    /**
     * Chooses the bands: 0 gives one top band, 1 gives one bottom band, and 2 gives a thin band at
     * both top and bottom; any other value draws no band.
     */
    private int paperStyle;

    public BlackLinePaperPicView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor reads attributes. The one-argument form reaches it with null attrs,
     * but calling the three-argument form directly skips loadAttributes and leaves paperStyle at
     * 0.
     */
    public BlackLinePaperPicView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        loadAttributes(context, attrs);
    }

    public BlackLinePaperPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDashedBorder(canvas);
        drawBands(canvas);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BlackLinePaperPicView, 0, 0);
        try {
            // Index 0 of the styleable array, defaulting to 0, the top band, when the attribute is
            // unset.
            paperStyle = typedArray.getInt(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only AT_MOST sides are replaced; EXACTLY and UNSPECIFIED sides keep what super.onMeasure
        // set. For example, an AT_MOST width with an EXACTLY 300 height gives 200 by 300.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(200, 200);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(200, height);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, 200);
        }
    }

    private void drawBands(Canvas canvas) {
        RectF rect = new RectF();
        switch (this.paperStyle) {
            case 1:
                // With the stroke width of 1 and a height of 200, the band spans y 175 to 198 and
                // x 1.5 to width minus 1.5, so it stays inside the border lines.
                rect.set(strokePaint.getStrokeWidth() + 0.5f, getMeasuredHeight() - strokePaint.getStrokeWidth() - 24, getMeasuredWidth() - strokePaint.getStrokeWidth() - 0.5f, getMeasuredHeight() - strokePaint.getStrokeWidth() - 1);
                canvas.drawRect(rect, fillPaint);
                break;
            case 2:

                // The top band spans y 2 to 12 and the bottom band spans height minus 13 to height
                // minus 2, both thinner than the single bands of styles 0 and 1.
                rect.set(strokePaint.getStrokeWidth() + 0.5f, strokePaint.getStrokeWidth() + 1, getMeasuredWidth() - strokePaint.getStrokeWidth() -0.5f, 12);
                canvas.drawRect(rect, fillPaint);
                rect.set(strokePaint.getStrokeWidth() + 0.5f, getMeasuredHeight() - strokePaint.getStrokeWidth() - 12, getMeasuredWidth() - strokePaint.getStrokeWidth() -0.5f , getMeasuredHeight() - strokePaint.getStrokeWidth() - 1);
                canvas.drawRect(rect, fillPaint);

                break;
            case 0:
                rect.set(strokePaint.getStrokeWidth() + 0.5f, strokePaint.getStrokeWidth() + 1, getMeasuredWidth() - strokePaint.getStrokeWidth()  - 0.5f, 24);
                canvas.drawRect(rect, fillPaint);


        }
    }


    // 绘制边框，上下两边为虚线
    private void drawDashedBorder(Canvas canvas) {
        // Dashes are 5 pixels on and 5 off. The effect is set only for the top and bottom lines
        // and cleared before the side lines.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        strokePaint.setPathEffect(pathEffect);
        canvas.drawLine(0, 0, getMeasuredWidth(), 0, strokePaint);
        strokePaint.setPathEffect(null);
        canvas.drawLine(0, 0, 0, getMeasuredHeight(), strokePaint);
        strokePaint.setPathEffect(null);
        canvas.drawLine(getMeasuredWidth(), 0, getMeasuredWidth(), getMeasuredHeight(), strokePaint);
        strokePaint.setPathEffect(pathEffect);
        canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), strokePaint);
    }
}
