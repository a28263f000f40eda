package com.ixsalia.pos.features;

import android.content.DialogInterface;

/** No storage path was picked: the page shows that none is set. */
class PathDialogCancelListener2 implements DialogInterface.OnCancelListener {
    private final ScanOrderExportFragment fragment;

    PathDialogCancelListener2(ScanOrderExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.setExportType(0);
    }
}
