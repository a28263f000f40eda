/*
 * Binds a row's left and right text views by id when bindViews is called on the row's root view.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

public class LeftRightTextHolder extends ViewBinder<ViewGroup> {
    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<TextView> rightText = new ViewBinder<>(R.id.item_layout_tv_right);
    public LeftRightTextHolder(int layoutId) {
        super(layoutId);
    }
}
