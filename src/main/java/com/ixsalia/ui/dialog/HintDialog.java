package com.ixsalia.ui.dialog;

import android.content.Context;

/** A confirm dialog that asks before leaving (title, message, cancel and confirm labels). */
public class HintDialog extends ConfirmDialog {
    public HintDialog(Context context, ConfirmListener listener) {
        super(context, listener);
    }
}
