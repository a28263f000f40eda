/*
 * Binds a label and an icon-font toggle button by id; read or change the toggle through
 * toggleButton.getView() only after bindViews has run on the row.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

/**
 * 左侧是TextView右侧是IconFontToggleButton
 */
public class LeftToggleHolder extends ViewBinder<ViewGroup> {
    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<IconFontToggleButton> toggleButton = new ViewBinder<>(R.id.item_layout_cb_right);

    public LeftToggleHolder(int layoutId) {
        super(layoutId);
    }
}
