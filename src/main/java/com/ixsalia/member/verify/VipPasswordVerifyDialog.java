/*
 * Asks for a member's password before an action goes on, and reports success to a caller-supplied
 * callback. A confirm whose trimmed input matches the member's stored password calls the callback
 * with true and closes the dialog, while a mismatch shows a toast and keeps the dialog open. The
 * forget button starts a password change, first gated by a merchant password dialog unless the
 * database helper allows skipping it. The callback is only ever called with true, and cancelling
 * just dismisses the dialog.
 */
package com.ixsalia.member.verify;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.entity.VipPasswordEntity;
import com.ixsalia.pos.PasswordVerifyDialog;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

public class VipPasswordVerifyDialog extends BaseDialog {
    private Context context;
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText passwordInput;
    /**
     * The member whose stored password is checked; it is replaced by showForVip and after a
     * password change.
     */
    private VipEntity vip;
    private TextView forgetButton;
    private VerifyCallback callback;


    public VipPasswordVerifyDialog(Context context, VipEntity vip, VerifyCallback callback) {
        super(context, R.layout.dialog_verify_password_layout);
        this.context = context;
        this.callback = callback;
        this.vip = vip;
        // Views must be bound before listeners, since bindListeners sets listeners on the fields
        // that bindViews fills.
        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                dismiss();

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                // Input is trimmed before the exact string comparison, so an input of " 1234 "
                // matches a stored "1234".
                if (vip.vipPasswordEntity.password.equals(passwordInput.getText().toString().trim())) {
                    callback.onVerified(true);
                    dismiss();
                } else {
                    // On a mismatch the dialog stays open and focus returns to the input for
                    // another try.
                    ToastUtils.INSTANCE.showResource(R.string.password_error);
                    passwordInput.requestFocus();
                }
            }
        });
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // When skipping is allowed, the change starts directly, without the merchant
                // password dialog.
                if (!RootApplication.getDbHelper().canSkipPasswordVerify()) {
                    // 弹出商家密码验证弹窗
                    new PasswordVerifyDialog(mActivity, new PasswordVerifyDialog.PasswordVerifyListener() {
                        @Override
                        public void onResult(boolean isPassValid) {
                            if (isPassValid) {//密码验证通过后 才执行更改会员密码
                                //商家密码验证通过，允许修改密码
                                new AlipayLayout(context).changePassword(vip.vipPasswordEntity, vip.ID, vip.card, vip.phone, vip.belongShopID, new AlipayLayout.PasswordChangeCallback() {
                                    @Override
                                    public void onPasswordChanged(VipPasswordEntity vipPasswordEntity) {
                                        // Keep the new entity so later confirm clicks compare
                                        // against the changed password.
                                        vip.vipPasswordEntity = vipPasswordEntity;
                                        // Verification counts as passed only if the member's
                                        // password is now not open; otherwise the dialog stays and
                                        // the new password must be entered.
                                        if(!vip.vipPasswordEntity.isOpen) {
                                            callback.onVerified(true);
                                            dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }).show();
                } else {
                    // Same change flow as the merchant-approved branch, reached without the
                    // merchant check.
                    new AlipayLayout(context).changePassword(vip.vipPasswordEntity, vip.ID, vip.card, vip.phone, vip.belongShopID, new AlipayLayout.PasswordChangeCallback() {
                        @Override
                        public void onPasswordChanged(VipPasswordEntity vipPasswordEntity) {
                            vip.vipPasswordEntity = vipPasswordEntity;
                            if(!vip.vipPasswordEntity.isOpen) {
                                callback.onVerified(true);
                                dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    private void bindViews() {
        cancelButton = (TextView) mView.findViewById(R.id.canal);
        confirmButton = (TextView) mView.findViewById(R.id.sure);
        passwordInput = (EditText) mView.findViewById(R.id.et_vip_password);
        forgetButton = (TextView) mView.findViewById(R.id.forget);
    }


    /**
     * The listeners read the vip field at click time, so swapping it here after show makes confirm
     * and forget act on the new member.
     */
    public void showForVip(VipEntity vip) {
        show();
        this.vip = vip;

        passwordInput.requestFocus();

    }

    /**
     * Implemented by the caller to continue once the member is verified.
     */
    public interface VerifyCallback {
        void onVerified(boolean success);
    }
}
