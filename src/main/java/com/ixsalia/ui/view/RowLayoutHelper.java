package com.ixsalia.ui.view;

/** What a toggle row's listener answers by default when the row asks whether it may change. */
public final class RowLayoutHelper {
    private RowLayoutHelper() {
    }

    /** Every change is allowed unless the listener decides otherwise. */
    public static boolean onCheckedChanging(RowLayoutView.ToggleListener listener, boolean checked) {
        return true;
    }
}
