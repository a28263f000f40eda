/*
 * Binds a label, a right text, an edit field and a unit label from one row; each id is looked up
 * on its own under the bound root, so their order in the layout does not matter here.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * 左侧是TextView, 右侧是TextView和EditText, 最右侧是一个单位的TextView
 */
public class LeftRightEditUnitHolder extends ViewBinder<ViewGroup> {

    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<TextView> rightText = new ViewBinder<>(R.id.item_layout_tv_right);
    public ViewBinder<EditText> editText = new ViewBinder<>(R.id.item_layout_et_right);
    public ViewBinder<TextView> unitText = new ViewBinder<>(R.id.item_layout_tv_unit);

    public LeftRightEditUnitHolder(int layoutId) {
        super(layoutId);
    }
}
