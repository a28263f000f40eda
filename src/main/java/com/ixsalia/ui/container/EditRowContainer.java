package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.diamond.R;

/** A settings row: a label on the left, an input, and a unit on the right. */
public class EditRowContainer extends ViewContainer<ViewGroup> {
    public ViewContainer<TextView> tvLeft = new ViewContainer<>(R.id.tv_left);
    public ViewContainer<EditText> etInput = new ViewContainer<>(R.id.et_input);
    public ViewContainer<TextView> tvRight = new ViewContainer<>(R.id.tv_right);

    public EditRowContainer(int rowId) {
        super(rowId);
    }
}
