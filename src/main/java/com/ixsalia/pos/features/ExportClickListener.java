package com.ixsalia.pos.features;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.StringUtils;

/** The export button: offers the ways to export the codes of the typed table range (none while one runs). */
class ExportClickListener implements View.OnClickListener {
    private final ScanOrderExportFragment fragment;

    ExportClickListener(ScanOrderExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        if (fragment.isExporting()) {
            return;
        }
        fragment.showExportDialog(StringUtils.toInt(fragment.etBeginTableNumber.getText().toString()),
                StringUtils.toInt(fragment.etEndTableNumber.getText().toString()));
    }
}
