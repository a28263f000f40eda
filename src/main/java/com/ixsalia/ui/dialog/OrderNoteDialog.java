package com.ixsalia.ui.dialog;

import android.app.Activity;

/**
 * The order note input of an opened table (the table info pane's note row): the app's input dialog, showing the
 * note given and handing the confirmed text back (no note colour is picked here: 0).
 */
public class OrderNoteDialog extends SoftInputDialog {

    public interface IOrderNoteDialogCallback {
        void onConfirm(String orderNote, int color);
    }

    public OrderNoteDialog(Activity activity) {
        super(activity);
    }

    public void setCallback(IOrderNoteDialogCallback callback) {
        setConfirmListener((view, content) -> {
            callback.onConfirm(content, 0);
            return true;
        });
    }

    /** The note as the input shows it: trimmed, none as empty. */
    public String prepare(String orderNote) {
        return orderNote == null ? "" : orderNote.trim();
    }

    public void setNoteContent(String orderNote) {
        setDefaultText(orderNote);
    }
}
