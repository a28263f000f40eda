package com.ixsalia.ui.dialog;

import android.content.Context;
import android.view.View;

/** A list of choices in a popup; picking one tells the listener its position. */
public class ListPopupDialog extends SpinnerDialog2<String> {
    public interface OnItemSelectListener extends SpinnerDialog2.SpinnerDialogListener {
    }

    private int width;

    public ListPopupDialog(Context context, String[] items, OnItemSelectListener listener) {
        super(context, items, listener);
    }

    public ListPopupDialog(Context context, String[] items, OnItemSelectListener listener, boolean dismissOnClick) {
        super(context, items, listener, dismissOnClick);
    }

    public void setWidth(int width) {
        this.width = width;
        setFixedWidth(width);
    }

    public void setHeight(int height) {
        setFixedHeight(height);
    }

    /** Leaves margin free on the left and right of the list (set after setWidth). */
    public void setHorizontalMargin(int margin) {
        setRootWidth(width - 2 * margin);
    }

    public void setSelectedPosition(int position) {
        setSelectedIndex(position);
    }

    /** The popup's view, where a follow-up popup is placed. */
    public View getAnchorView() {
        return getContentView();
    }
}
