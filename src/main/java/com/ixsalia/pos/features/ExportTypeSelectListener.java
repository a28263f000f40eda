/*
 * Forwards the choice made in the export-type list, along with the table range captured when the
 * list was built, to the fragment's storage-path dialog or its mail dialog.
 */
package com.ixsalia.pos.features;

import com.ixsalia.ui.dialog.ListPopupDialog;

/** The export choice: 0 to a storage path (USB disk), 1 by mail. */
class ExportTypeSelectListener implements ListPopupDialog.OnItemSelectListener {
    private final ScanOrderExportFragment fragment;
    private final int begin;
    private final int end;

    ExportTypeSelectListener(ScanOrderExportFragment fragment, int begin, int end) {
        this.fragment = fragment;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public void onItemSelected(int index) {
        // Only index 0 means storage. Every other index opens the mail dialog, and only the
        // storage branch closes the export list first.
        if (index == 0) {
            fragment.exportDialog.dismiss();
            fragment.showUsbPathDialog(begin, end);
        } else {
            fragment.showMailDialog(begin, end);
        }
    }
}
