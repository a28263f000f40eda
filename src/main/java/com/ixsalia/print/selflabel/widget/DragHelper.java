/*
 * Wraps an androidx ViewDragHelper built on a parent layout and passes settling, touch
 * interception, touch handling and edge tracking through to it unchanged. Callback is the androidx
 * callback plus getDraggedView, which gives null unless a subclass overrides it.
 */
package com.ixsalia.print.selflabel.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Drags a layout's children: androidx's ViewDragHelper under the name DragConstraintLayout calls
 * (not in the first commit); its Callback also tells the dragged view.
 */
public class DragHelper {
    private final ViewDragHelper helper;

    private DragHelper(ViewDragHelper helper) {
        this.helper = helper;
    }

    /**
     * The one callback both steers the drag inside ViewDragHelper and answers getDraggedView for
     * the caller.
     */
    public static DragHelper create(ViewGroup parent, Callback callback) {
        return new DragHelper(ViewDragHelper.create(parent, callback));
    }

    /**
     * Returns whatever ViewDragHelper reports for the current settle step.
     */
    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent event) {
        return helper.shouldInterceptTouchEvent(event);
    }

    public void processTouchEvent(MotionEvent event) {
        helper.processTouchEvent(event);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        helper.setEdgeTrackingEnabled(edgeFlags);
    }

    public abstract static class Callback extends ViewDragHelper.Callback {
        public View getDraggedView() {
            return null;
        }
    }
}
