package com.ixsalia.pos.features;

import com.ixsalia.ui.dialog.ListPopupDialog;

/** The storage path picked when the page opens becomes the export path. */
class PathSelectListener implements ListPopupDialog.OnItemSelectListener {
    private final ScanOrderExportFragment fragment;

    PathSelectListener(ScanOrderExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(int index) {
        fragment.selectedType = index;
        fragment.usbPath = fragment.storagePaths.get(index);
        fragment.setExportType(1);
    }
}
