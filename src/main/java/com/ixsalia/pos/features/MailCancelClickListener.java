/*
 * Closes the mail popup it was built with when cancel is tapped, after the click is tracked, and
 * starts no export.
 */
package com.ixsalia.pos.features;

import android.view.View;
import android.widget.PopupWindow;

import com.ixsalia.track.util.TrackViewHelper;

/** Cancel closes the mail popup. */
class MailCancelClickListener implements View.OnClickListener {
    private final ScanOrderExportFragment fragment;
    private final PopupWindow popup;

    MailCancelClickListener(ScanOrderExportFragment fragment, PopupWindow popup) {
        this.fragment = fragment;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        // Dismissing the popup is the whole effect; no address or error state is cleared here.
        popup.dismiss();
    }
}
