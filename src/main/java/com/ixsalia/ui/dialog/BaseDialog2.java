package com.ixsalia.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the dialogs that set their own content view.
 */
public class BaseDialog2 extends Dialog {

    public BaseDialog2(Context context) {
        super(context);
    }

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }
}
