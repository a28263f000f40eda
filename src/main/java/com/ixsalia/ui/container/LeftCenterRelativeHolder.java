/*
 * Binds a RelativeLayout item's left and center text views; only these two public fields take part
 * in bindViews.
 */
package com.ixsalia.ui.container;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

public class LeftCenterRelativeHolder extends ViewBinder<RelativeLayout>{
    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<TextView> centerText = new ViewBinder<>(R.id.item_layout_tv_center);
    public LeftCenterRelativeHolder(int layoutId) {
        super(layoutId);
        // 右侧图标的 binder 未保存为字段, 不参与绑定
        new ViewBinder<>(R.id.item_layout_iv_right);
    }
}
