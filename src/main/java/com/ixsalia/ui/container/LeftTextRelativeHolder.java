/*
 * Binds the left text view of a RelativeLayout item; it is the holder's only public binder field,
 * so it is the only one bindViews fills.
 */
package com.ixsalia.ui.container;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

public class LeftTextRelativeHolder extends ViewBinder<RelativeLayout>{
    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public LeftTextRelativeHolder(int layoutId) {
        super(layoutId);
        // 右侧图标的 binder 未保存为字段, 不参与绑定
        new ViewBinder<>(R.id.item_layout_iv_right);
    }
}
