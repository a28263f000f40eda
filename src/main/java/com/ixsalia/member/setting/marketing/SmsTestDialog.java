/*
 * Asks for a phone number to send a test SMS to. Send checks the trimmed input with
 * PhoneValidator.isMobileNumber; a failing number shows a toast and keeps the dialog open. A
 * passing number leads to the registered listener being called, and it can read the number through
 * getPhoneNumber. Cancel dismisses the dialog.
 */
package com.ixsalia.member.setting.marketing;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.helpers.PhoneValidator;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

public class SmsTestDialog extends BaseDialog implements View.OnClickListener {
    private OnSendClickListener sendListener;
    private EditText phoneInput;

    public SmsTestDialog(Context context) {
        super(context, R.layout.dialog_send_test, R.style.pos_dialog);
        findViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        mView.findViewById(R.id.tv_send).setOnClickListener(this);
        mView.findViewById(R.id.tv_canal).setOnClickListener(this);
    }

    /**
     * Must run before any use of phoneInput; the constructor calls it before binding clicks.
     */
    private void findViews() {
        phoneInput = mView.findViewById(R.id.ed_phone_number);
        TextView canalButton = mView.findViewById(R.id.tv_cancel);
        TextView sendButton = mView.findViewById(R.id.tv_send);
    }

    public void setOnSendClickListener(OnSendClickListener listener) {
        sendListener = listener;
    }

    /**
     * Trimmed the same way as the value the send check validated.
     */
    public String getPhoneNumber() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        if (v.getId() == R.id.tv_canal) {
            dismiss();
        } else if (v.getId() == R.id.tv_send) {
            // Invalid numbers stop here without calling the listener. This method never dismisses
            // the dialog on send.
            if (!PhoneValidator.isMobileNumber(phoneInput.getText().toString().trim())) {
                ToastUtils.instance.showResource(R.string.vip_promotion_sms_number_illeagel);
                return;
            }
            // With no listener set, a valid number leads to no further action.
            if (sendListener != null) {
                sendListener.onClick(v);
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnSendClickListener {
        void onClick(View v);
    }
}
