package com.ixsalia.template;

/**
 * A template element that can be picked, dragged and resized on LabelView; written from LabelView's
 * and TagTemplatePresenter's calls (not in the first commit).
 */
public interface SelectableItem extends TemplateItem {
    void setSelected(boolean selected);

    /** The last hit landed on the right edge: a drag changes the width. */
    boolean isWidthHit();

    /** The last hit landed on the bottom edge: a drag changes the height. */
    boolean isHeightHit();

    /** Ends a drag or resize. */
    void release();

    void zoomIn();

    void zoomOut();
}
