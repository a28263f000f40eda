package com.ixsalia.ui.dialog;

public final class DialogCallbacks {

    /**
     * Does nothing. Both arguments are ignored.
     */
    public static void onResult(SpinnerDialog2.SpinnerDialogListener listener, boolean positiveButton) {
        // 空实现
    }

    /** The same hook under the names other dialogs' listeners call; it does nothing either. */
    public static void dispatchResult(Object listener, boolean positiveButton) {
    }

    public static void onConfirm(Object listener, Object result) {
    }

    public static void onVisibilityChanged(Object listener, boolean visible) {
    }

    public static void onStateChanged(Object listener, Object state) {
    }
}
