/*
 * Gives each item the same fixed inset on all four sides, in pixels with no density conversion.
 * Neighbouring items therefore sit bottom + top apart, and the items at the list's edges keep
 * their outer insets too.
 */
package com.ixsalia.ui.recycleview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same space (in pixels) around every item of a list.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public SpacesItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The whole rect is overwritten each time, so the offsets never depend on the item's
        // position.
        outRect.set(left, top, right, bottom);
    }
}
