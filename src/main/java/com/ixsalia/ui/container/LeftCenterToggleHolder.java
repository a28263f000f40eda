/*
 * Binds an item layout with left and center text views and an icon-font toggle button on the
 * right; bindViews finds each of them by id under the root.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

public class LeftCenterToggleHolder extends ViewBinder<ViewGroup>{
    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<TextView> centerText = new ViewBinder<>(R.id.item_layout_tv_center);
    public ViewBinder<IconFontToggleButton> toggleButton = new ViewBinder<>(R.id.item_layout_cb_right);

    public LeftCenterToggleHolder(int layoutId) {
        super(layoutId);
    }
}
