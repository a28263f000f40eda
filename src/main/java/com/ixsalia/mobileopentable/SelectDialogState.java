package com.ixsalia.mobileopentable;

/** Whether the till address picker is held back (nothing in the first commit holds it back). */
final class SelectDialogState {
    private static volatile boolean blocked;

    private SelectDialogState() {
    }

    static boolean isBlocked() {
        return blocked;
    }
}
