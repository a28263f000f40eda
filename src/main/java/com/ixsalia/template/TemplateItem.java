package com.ixsalia.template;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * One element of a label template drawn by LabelView (text, barcode, image, line, rectangle): it
 * carries its TagLabel and its location in view pixels. Written from LabelView's and BaseItem's
 * calls (not in the first commit).
 */
public interface TemplateItem {
    TagLabel getData();

    PointF getLocation();

    /** Draws the element's content. */
    void draw(Canvas canvas);

    /** Draws what lies over the content under the same rotation: the selection frame. */
    void drawRotated(Canvas canvas);

    /** Turns the element by 90 degrees (LabelView.rotateSelected). */
    void select();

    void deselect();

    /** Takes the TagLabel's values again after an edit. */
    void refresh();

    void resize(float deltaWidth, float deltaHeight);

    /** Moves the element to this location in view pixels. */
    void moveBy(float x, float y);
}
