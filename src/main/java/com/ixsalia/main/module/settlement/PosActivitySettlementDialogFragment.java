package com.ixsalia.main.module.settlement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The settlement dialog that hosts the submit-order page is not in the first commit; only the holder of its
 * views that the page reads is written here (its submit text, voucher overlay and confirm, the print and close
 * panels, and the amount, change, received and receivable texts). The host fills it and hands it to
 * {@link PosActivitySettlementDialogSubmitOrderFragment#setDialogViews}.
 */
public class PosActivitySettlementDialogFragment {

    public static class ViewHolder {
        public TextView statusText;
        public View overlayView;
        public View confirmView;
        public LinearLayout leftPanel;
        public LinearLayout rightPanel;
        public TextView amountText;
        public TextView changeText;
        public TextView receivedText;
        public TextView noteText;
    }
}
