package com.ixsalia.pos.features;

import com.ixsalia.ui.dialog.ListPopupDialog;

/** The storage path picked at export time: the codes of the table range are written there. */
class PathSelectDialogListener implements ListPopupDialog.OnItemSelectListener {
    private final ScanOrderExportFragment fragment;
    private final String[] paths;
    private final int begin;
    private final int end;

    PathSelectDialogListener(ScanOrderExportFragment fragment, String[] paths, int begin, int end) {
        this.fragment = fragment;
        this.paths = paths;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public void onItemSelected(int index) {
        fragment.selectedType = index;
        fragment.usbPath = paths[index];
        fragment.exportQrCodes(fragment.usbPath, begin, end);
    }
}
