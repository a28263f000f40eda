/*
 * Binds a label, an edit field and a unit label by id; all three are public ViewBinder fields,
 * which is what lets bindViews find them through reflection.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * 左侧是TextView右侧是EditText, 最右侧是一个单位的TextView
 */
public class LeftEditUnitHolder extends ViewBinder<ViewGroup> {

    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<EditText> editText = new ViewBinder<>(R.id.item_layout_et_right);
    public ViewBinder<TextView> unitText = new ViewBinder<>(R.id.item_layout_tv_unit);

    public LeftEditUnitHolder(int layoutId) {
        super(layoutId);
    }
}
