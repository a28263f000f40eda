/*
 * Validates the typed mail name and then starts a mail export of the captured table range on a
 * background thread of the fragment, showing a progress dialog meanwhile.
 */
package com.ixsalia.pos.features;

import android.view.View;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.ProgressDialogHelper;

/** Send: mails the codes of the table range to the typed address (address and domain); an empty address is refused. */
class MailSendClickListener implements View.OnClickListener {
    private final ScanOrderExportFragment fragment;
    private final TextView address;
    private final TextView error;
    private final TextView domain;
    private final int begin;
    private final int end;

    MailSendClickListener(ScanOrderExportFragment fragment, TextView address, TextView error, TextView domain, int begin, int end) {
        this.fragment = fragment;
        this.address = address;
        this.error = error;
        this.domain = domain;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        // Trimming makes an all-blank entry count as empty, so spaces alone are refused like no
        // input.
        String name = address.getText().toString().trim();
        if (name.isEmpty()) {
            error.setText(R.string.pos_report_export_mail_no_input);
            return;
        }
        error.setText(null);
        ProgressDialogHelper.show(fragment.getActivity());
        // The full address is the trimmed name followed directly by the domain text as shown. The
        // thread is an inner class, so it is created through the fragment instance.
        fragment.new ExportMailThread(name + domain.getText(), begin, end).start();
    }
}
