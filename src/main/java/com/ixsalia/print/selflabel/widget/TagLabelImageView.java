package com.ixsalia.print.selflabel.widget;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image child type that DragConstraintLayout allows to be dragged.
 */
public class TagLabelImageView extends AppCompatImageView {
    protected TagLabelImageView() {
        super(null);
    }
}
