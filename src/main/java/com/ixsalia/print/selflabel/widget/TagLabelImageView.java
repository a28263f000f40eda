/*
 * A plain image view with no behaviour of its own; DragConstraintLayout lets views of this type be
 * dragged.
 */
package com.ixsalia.print.selflabel.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TagLabelImageView extends AppCompatImageView {
    protected TagLabelImageView() {
        super(null);
    }

    public TagLabelImageView(Context context) {
        super(context);
    }

    public TagLabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
