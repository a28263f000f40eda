/*
 * Binds only the RelativeLayout root itself, since it declares no public binder fields for
 * bindViews to fill.
 */
package com.ixsalia.ui.container;

import android.widget.RelativeLayout;

import com.ixsalia.infrastructure.R;

public class RightIconRelativeHolder extends ViewBinder<RelativeLayout>{
    public RightIconRelativeHolder(int layoutId) {
        super(layoutId);
        // 子控件的 binder 未保存为字段, 不参与绑定
        new ViewBinder<>(R.id.item_layout_tv_left);
        new ViewBinder<>(R.id.item_layout_iv_right);
    }
}
