package com.ixsalia.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A rectangle outline of width x height template units; its stroke width (pixels) is kept in
 * fontHeight. Written from TagTemplatePresenter's and LabelView's calls (not in the first commit).
 */
public class RectangleItem extends SelectableItemBase {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangleItem(Context context, TagLabel data, LabelView view) {
        super(context, view);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        bindData(data);
        refresh();
    }

    @Override
    protected void computeBounds(RectF bounds) {
        paint.setStrokeWidth(Math.max(1, getData().fontHeight));
        bounds.set(0, 0, getData().width * view.getScale(), getData().height * view.getScale());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        RectF bounds = getBounds();
        canvas.drawRect(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, paint);
    }
}
