package com.ixsalia.ui.dialog;

public final class DialogCallbacks {

    /**
     * Does nothing. Both arguments are ignored.
     */
    public static void onResult(SpinnerDialog2.SpinnerDialogListener listener, boolean positiveButton) {
        // 空实现
    }
}
