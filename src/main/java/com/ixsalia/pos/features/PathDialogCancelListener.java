package com.ixsalia.pos.features;

import android.content.DialogInterface;

/** No storage path was picked: the page shows that none is set. */
class PathDialogCancelListener implements DialogInterface.OnCancelListener {
    private final ScanOrderExportFragment fragment;

    PathDialogCancelListener(ScanOrderExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.setExportType(0);
    }
}
