package com.ixsalia.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The selectable element of a template: its bounds in item pixels (computeBounds), the rotation
 * pivot at their centre (syncLocation), the hit test with the right and bottom edges as resize
 * handles, and the selection frame. Written from its subclasses' and LabelView's calls (not in the
 * first commit).
 */
public abstract class SelectableItemBase extends BaseItem implements SelectableItem {
    private final RectF bounds = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;
    private boolean widthHit;
    private boolean heightHit;

    public SelectableItemBase(Context context, LabelView view) {
        super(context, view);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.BLUE);
    }

    public TagLabel getTagLabel() {
        return getData();
    }

    public RectF getBounds() {
        return bounds;
    }

    /** Sets the element's bounds, in pixels from its location. */
    protected abstract void computeBounds(RectF bounds);

    /** Puts the rotation pivot at the centre of the bounds, in view coordinates. */
    public void syncLocation() {
        setPivotX(getLocation().x + bounds.centerX());
        setPivotY(getLocation().y + bounds.centerY());
    }

    public float getContentHeight() {
        return bounds.height();
    }

    /** Hit when (x, y) in view pixels falls in the bounds or within one unit of the right or bottom edge. */
    public boolean hitTest(float x, float y) {
        float[] point = {x, y};
        Matrix unrotate = new Matrix();
        unrotate.setRotate(-getRotation(), getPivotX(), getPivotY());
        unrotate.mapPoints(point);
        float localX = point[0] - getLocation().x;
        float localY = point[1] - getLocation().y;
        float handle = view.getScale();
        widthHit = localY >= bounds.top && localY <= bounds.bottom && Math.abs(localX - bounds.right) <= handle;
        heightHit = localX >= bounds.left && localX <= bounds.right && Math.abs(localY - bounds.bottom) <= handle;
        return widthHit || heightHit || bounds.contains(localX, localY);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void deselect() {
        selected = false;
    }

    @Override
    public boolean isWidthHit() {
        return widthHit;
    }

    @Override
    public boolean isHeightHit() {
        return heightHit;
    }

    @Override
    public void release() {
        widthHit = false;
        heightHit = false;
    }

    /** A drag on the right or bottom edge changes the width or height, in template units. */
    @Override
    public void resize(float deltaWidth, float deltaHeight) {
        float scale = view.getScale();
        if (widthHit) getData().width = Math.max(1, getData().width - deltaWidth / scale);
        if (heightHit) getData().height = Math.max(1, getData().height - deltaHeight / scale);
        computeBounds(bounds);
        syncLocation();
    }

    @Override
    public void refresh() {
        setRotation(getData().rotation);
        computeBounds(bounds);
        syncLocation();
    }

    @Override
    public void zoomIn() {
    }

    @Override
    public void zoomOut() {
    }

    @Override
    public void drawRotated(Canvas canvas) {
        if (view.getSelectedItem() != this) return;
        canvas.save();
        canvas.rotate(getRotation(), getPivotX(), getPivotY());
        canvas.translate(getLocation().x, getLocation().y);
        canvas.drawRect(bounds, framePaint);
        canvas.restore();
    }
}
