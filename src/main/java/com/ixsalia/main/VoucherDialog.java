package com.ixsalia.main;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.CommonUtil;

import java.util.Date;

/**
 * The group-buy voucher pay (pay type 10014) of the submit-order settlement page (not in the first commit;
 * written from its caller): given the amount due it shows itself; the cashier enters a voucher's number and
 * value and verifies it, which adds the value to the vouchers taken and hands it to the page; the page settles
 * under the vouchers' order number. Asked to return the vouchers, it drops them and tells the page.
 */
public class VoucherDialog extends Dialog {

    public interface VoucherCallback {
        void onAmountChanged(double coupons);

        void onCleared();
    }

    private final Activity activity;
    private final VoucherCallback callback;
    private final EditText numberInput;
    private final EditText amountInput;
    private double amount;
    private double voucherAmount;
    private String verificationNo;
    private String orderNo;

    public VoucherDialog(Activity activity, VoucherCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        setTitle(R.string.pos_paytype_group);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        numberInput = new EditText(activity);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput = new EditText(activity);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountInput.setHint(R.string.pos_paytype_group_amount);
        Button verify = new Button(activity);
        verify.setText(R.string.pos_paytype_group_verification_click);
        verify.setOnClickListener(v -> verify());
        layout.addView(numberInput);
        layout.addView(amountInput);
        layout.addView(verify);
        setContentView(layout);
    }

    /** The amount due; the dialog shows itself for the vouchers. */
    public void setAmount(double amount) {
        this.amount = amount;
        if (!isShowing() && !activity.isFinishing()) {
            show();
        }
    }

    private void verify() {
        String number = numberInput.getText().toString().trim();
        double value = CommonUtil.parseDouble(amountInput.getText().toString().trim());
        if (TextUtils.isEmpty(number) || value <= 0) {
            return;
        }
        voucherAmount += value;
        verificationNo = number;
        if (orderNo == null) {
            orderNo = CommonUtil.generateOrderNo(true, new Date());
        }
        numberInput.setText("");
        amountInput.setText("");
        dismiss();
        callback.onAmountChanged(value);
    }

    /** The page confirms the vouchers taken: the dialog closes with them kept. */
    public void confirm() {
        dismiss();
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getVerificationNo() {
        return verificationNo;
    }

    public double getVoucherAmount() {
        return voucherAmount;
    }

    /** Asks whether to return the vouchers taken; returning drops them and tells the page. */
    public void showReturnDialog(int titleRes, int returnButtonRes) {
        ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                voucherAmount = 0;
                verificationNo = null;
                orderNo = null;
                callback.onCleared();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setTitleText(activity.getString(titleRes));
        dialog.setButtonLabel(activity.getString(returnButtonRes));
        dialog.show();
    }
}
