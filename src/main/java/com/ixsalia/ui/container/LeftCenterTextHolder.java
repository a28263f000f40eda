/*
 * Binds a row's left and center text views; their getView() calls return null until bindViews is
 * called on the row.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * 左侧TextView, 中间TextView
 */
public class LeftCenterTextHolder extends ViewBinder<ViewGroup> {
    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<TextView> centerText = new ViewBinder<>(R.id.item_layout_tv_center);
    public LeftCenterTextHolder(int layoutId) {
        super(layoutId);
    }
}
