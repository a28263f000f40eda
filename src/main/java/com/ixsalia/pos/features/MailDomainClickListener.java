/*
 * Opens the domain list that was built for the mail popup when the domain field is tapped, after
 * the click is tracked.
 */
package com.ixsalia.pos.features;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.ListPopupDialog;

/** The mail domain opens the list of domains. */
class MailDomainClickListener implements View.OnClickListener {
    private final ScanOrderExportFragment fragment;
    private final ListPopupDialog domains;

    MailDomainClickListener(ScanOrderExportFragment fragment, ListPopupDialog domains) {
        this.fragment = fragment;
        this.domains = domains;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        // The choice made in this list is handled by its own select listener, which writes the
        // domain text.
        domains.show();
    }
}
