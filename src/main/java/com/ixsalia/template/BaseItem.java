/*
 * Holds the position, rotation and pivot that template items share, and keeps the bound TagLabel
 * in step. location is in view pixels, while the data stores the same position divided by the view
 * scale. draw translates the canvas to the location, rotates it about the pivot, and lets the
 * subclass paint in item-local coordinates. bindData must run before any move or rotation, since
 * those write into the data.
 */
package com.ixsalia.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Log;

public abstract class BaseItem implements TemplateItem {
    private float rotation;
    private float pivotX, pivotY;
    private float offsetX, offsetY;
    private TagLabel data;
    /**
     * Top-left corner of the item in view pixels. The TagLabel holds the same point in template
     * units.
     */
    private PointF location = new PointF();

    protected LabelView view;
    protected Context context;
    public BaseItem(Context context, LabelView view) {
        this.context = context;
        this.view = view;
    }

    public void bindData(TagLabel data) {
        this.data = data;
        rotation = data.rotation;
        // The pivot is not shifted here, because this is the first placement rather than a move.
        setLocation2(data.x * view.getScale(), data.y * view.getScale(), false);
    }

    @Override
    public void deselect() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void resize(float deltaWidth, float deltaHeight) {
    }

    @Override
    public void moveBy(float deltaX, float deltaY) {
        // The arguments are used as the new absolute position, not as a distance. LabelView passes
        // the current location minus the drag distance.
        setLocation2(deltaX, deltaY, true);
    }

    @Override
    public TagLabel getData() {
        return data;
    }

    protected abstract void drawContent(Canvas canvas);

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        location = getLocation();
        canvas.translate(location.x, location.y);

        // The pivot is stored in view coordinates, so it is made relative to the translated origin
        // before rotating.
        float rx = pivotX - location.x, ry = pivotY - location.y;
        Log.d("BaseItem", "draw() called with: rotate = [" + rotation + "]-px[" + rx + "]-py[" + ry + "]");
        canvas.rotate(rotation, rx, ry);

        drawContent(canvas);
        canvas.restore();
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    @Override
    public void select() {
        // Each call adds 90 degrees, and 270 wraps to 0. Only an exact 360 is wrapped, so a
        // rotation of 315 would become 405.
        float newRotation = getRotation() + 90;
        if (newRotation == 360) {
            newRotation = 0;
        }
        setRotation(newRotation);
    }

    @Override
    public PointF getLocation() {
        return location;
    }

    public float getRotation() {
        return rotation;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    LabelView getView() {
        return view;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setLocation2(float x, float y, boolean offsetPivot) {
        float diffX = x - location.x, diffY = y - location.y;
        location.x = x;
        location.y = y;
        // Dividing by the scale stores the position in template units. At scale 8, x = 80 px is
        // saved as 10.
        data.x = location.x / getView().getScale();
        data.y = location.y / getView().getScale();

        if (offsetPivot) {
            // Shifting the pivot by the same delta keeps the rotation centre fixed relative to the
            // item while it moves.
            pivotX += diffX;
            pivotY += diffY;
            Log.d("BaseItem", "setLocation() called with changePivot: mPivotX = ["
                    + pivotX + "],mPivotY = [" + pivotY  + "]" +", diffX = [" + diffX + "]--diffY = [" + diffY + "]");
        }
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        data.rotation = this.rotation;
    }
}
