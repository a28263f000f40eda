/*
 * Binds an item layout holding a left icon view and a text view; both binder fields are public, so
 * bindViews reaches them.
 */
package com.ixsalia.ui.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

public class IconTextHolder extends ViewBinder<ViewGroup>{
    public ViewBinder<View> leftIcon = new ViewBinder<>(R.id.item_layout_tv_Left_Icon);
    public ViewBinder<TextView> text = new ViewBinder<>(R.id.item_layout_tv);
    public IconTextHolder(int layoutId) {
        super(layoutId);
    }
}
