/*
 * Fills the domain field with the entry picked from the domain list.
 */
package com.ixsalia.pos.features;

import android.widget.TextView;

import com.ixsalia.ui.dialog.ListPopupDialog;

/** The mail domain picked from the list goes after the typed address. */
class MailAddressSelectListener implements ListPopupDialog.OnItemSelectListener {
    private final ScanOrderExportFragment fragment;
    private final TextView domain;
    private final String[] domains;

    MailAddressSelectListener(ScanOrderExportFragment fragment, TextView domain, String[] domains) {
        this.fragment = fragment;
        this.domain = domain;
        this.domains = domains;
    }

    @Override
    public void onItemSelected(int index) {
        // The index picks from the same array the list shows. The typed name stays in its own
        // field and is joined to this text only when the mail is sent.
        domain.setText(domains[index]);
    }
}
