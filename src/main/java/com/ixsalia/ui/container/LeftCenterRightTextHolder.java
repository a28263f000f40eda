/*
 * Binds a row of three text views by id; each public ViewBinder field is found under the bound
 * root when bindViews runs, and its view is null before that.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * 左侧TextView, 中间TextView, 右侧TextView
 */
public class LeftCenterRightTextHolder extends ViewBinder<ViewGroup> {
    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<TextView> centerText = new ViewBinder<>(R.id.item_layout_tv_center);
    public ViewBinder<TextView> rightText = new ViewBinder<>(R.id.item_layout_tv_right);
    public LeftCenterRightTextHolder(int layoutId) {
        super(layoutId);
    }
}
