/*
 * Asks for a quantity between zero and an upper limit. showWithLimit stores the limit, shows the
 * dialog and preselects "1" so the first digit typed replaces it. Confirm rejects empty input,
 * values of zero or less, and values above the limit, each with a toast; otherwise it passes the
 * trimmed text to the listener and dismisses. Cancel dismisses and calls onCancel. setListener
 * must be called before either button is pressed, because both use the listener directly.
 */
package com.ixsalia.main.module.productpool;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

public class ProductNumberDialog extends BaseDialog {
    private EditText numberInput;
    /**
     * Stays 0 until showWithLimit sets it. If the dialog is shown any other way, every positive
     * quantity exceeds the limit and is rejected.
     */
    private double maxQuantity;
    NumberDialogListener listener;

    public ProductNumberDialog(Context context) {
        super(context, R.layout.pos_number_dialog_layout, com.ixsalia.db.R.style.dialog_fullscreenTranslucent);
        com.ixsalia.ui.keybord.KeyboardHelper.initWindow(getWindow());

        tvTitle = (TextView) mView.findViewById(com.ixsalia.diamond.R.id.title);
        numberInput = (EditText) mView.findViewById(com.ixsalia.vip.R.id.number);
        // The system soft keyboard is suppressed, so input comes from the app's own keyboard setup
        // or from hardware keys.
        SoftInputUtils.instance.disableSoftInput(getWindow(), numberInput);
        View sure = mView.findViewById(com.ixsalia.db.R.id.sure);

        mView.findViewById(com.ixsalia.db.R.id.canal).setOnClickListener( v -> {
            TrackViewHelper.trackViewOnClick(v);
            dismiss();
            listener.onCancel();
        });
        sure.setOnClickListener(confirmClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The filters are applied again each time the dialog starts, before showWithLimit sets the
        // initial text.
        numberInput.setFilters(InputFilterUtil.createNumberFilters(99));
    }

    public void showWithLimit(double maxQuantity) {
        this.maxQuantity = maxQuantity;
        super.show();
        numberInput.setText("1");
        numberInput.requestFocus();
        numberInput.selectAll();
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            String numberString = numberInput.getText().toString().trim();

            if (TextUtils.isEmpty(numberString)) {
                ToastUtils.instance.show3(mActivity, mActivity.getString(R.string.pos_auth_name_not_null));
                return;
            }
            // Example: with a limit of 3, "2.5" passes every check, while "4" triggers the exceeds
            // toast.
            double quantity = StringUtils.instance.toDouble(numberString);
            if (quantity<=0) {
                ToastUtils.instance.show3(mActivity, mActivity.getString(R.string.sc_qtyinfo));
                return;
            }
            if (quantity > maxQuantity) {
                ToastUtils.instance.show3(mActivity,mActivity.getString(R.string.deduction_quantity_exceeds));
                return;
            }
            // The listener gets the trimmed text, not the parsed number.
            listener.onConfirm(numberString);
            dismiss();
        }
    };

    public void setListener(NumberDialogListener listener) {
        this.listener = listener;
    }

    public interface NumberDialogListener {
        void onConfirm(String content);
        void onCancel();
    }
}
