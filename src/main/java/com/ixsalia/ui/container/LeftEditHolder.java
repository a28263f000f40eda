/*
 * Binds a row with a text label and an edit field by id; after bindViews, editText.getView() gives
 * the field for reading or setting input.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * 左侧是TextView右侧是EditText
 */
public class LeftEditHolder extends ViewBinder<ViewGroup> {

    public ViewBinder<TextView> leftText = new ViewBinder<>(R.id.item_layout_tv_left);
    public ViewBinder<EditText> editText = new ViewBinder<>(R.id.item_layout_et_right);

    public LeftEditHolder(int layoutId) {
        super(layoutId);
    }
}
