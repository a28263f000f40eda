package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.diamond.R;

/** A settings row that is a label to press (it opens what it names). */
public class LabelRowContainer extends ViewContainer<ViewGroup> {
    public ViewContainer<TextView> tvLeft = new ViewContainer<>(R.id.tv_left);

    public LabelRowContainer(int rowId) {
        super(rowId);
    }
}
