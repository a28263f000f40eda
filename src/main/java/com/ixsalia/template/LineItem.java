package com.ixsalia.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A line of the label's width; its stroke width (pixels) is kept in fontHeight, its direction in
 * rotation (0 or 90). Written from TagTemplatePresenter's and LabelView's calls (not in the first
 * commit).
 */
public class LineItem extends SelectableItemBase {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineItem(Context context, TagLabel data, LabelView view) {
        super(context, view);
        paint.setColor(Color.BLACK);
        bindData(data);
        refresh();
    }

    @Override
    protected void computeBounds(RectF bounds) {
        paint.setStrokeWidth(Math.max(1, getData().fontHeight));
        bounds.set(0, 0, getData().width * view.getScale(), Math.max(paint.getStrokeWidth(), view.getScale()));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float y = getBounds().height() / 2;
        canvas.drawLine(0, y, getBounds().width(), y, paint);
    }
}
