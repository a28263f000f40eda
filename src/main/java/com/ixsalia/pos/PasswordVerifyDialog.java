/*
 * A dialog checks a typed boss password against the MD5 digest stored in the shop info database
 * and reports the outcome through PasswordVerifyListener. The constructor looks up the views
 * before binding the buttons, and that order is required because the listeners are set on those
 * fields. On a match the listener gets true and the dialog closes. On a mismatch, or when MD5 is
 * unavailable, it gets false, the field is reselected and an error toast is shown, so the dialog
 * stays open for another try.
 */
package com.ixsalia.pos;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.schema.ShopInfoDb;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.base64.Md5Signer;
import com.ixsalia.util.helpers.ToastUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 密码校验页面
 *
 */
public class PasswordVerifyDialog extends BaseDialog {
    private Context context;
    private PasswordVerifyListener listener;
    private EditText passwordEdit;
    private TextView cancelButton;
    private TextView confirmButton;

    public PasswordVerifyDialog(Context context, PasswordVerifyListener listener) {
        super(context, R.layout.dialog_verify_boss_password_layout);
        this.context = context;
        this.listener = listener;
        findViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // The database is opened on each click and closed right after the stored password
                // is read, so no handle outlives the check.
                ShopInfoDb shopInfoDb = null;
                try {
                    shopInfoDb = new ShopInfoDb(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String md5_pass = shopInfoDb.getBossPassword();
                shopInfoDb.close();
                try {
                    // The trimmed input is hashed and compared to the stored value with
                    // case-sensitive equals, so both sides must use the same digest formatting.
                    if (md5_pass.equals(Md5Signer.md5(passwordEdit.getText().toString().trim()))) {
                        listener.onResult(true);
                        dismiss();
                    } else {
                        listener.onResult(false);
                        passwordEdit.requestFocus();
                        passwordEdit.selectAll();
                        ToastUtils.INSTANCE.show(R.string.password_error);
                    }
                } catch (NoSuchAlgorithmException e) {
                    listener.onResult(false);
                    passwordEdit.requestFocus();
                    passwordEdit.selectAll();
                    ToastUtils.INSTANCE.show(R.string.password_error);
                }
            }
        });
    }

    private void findViews() {
        passwordEdit = (EditText) findViewById(R.id.et_password);
        cancelButton = (TextView) mView.findViewById(R.id.canal);
        confirmButton = (TextView) mView.findViewById(R.id.sure);
    }

    @Override
    public void show() {
        // Focus is requested after super.show, so the field takes focus once the window is on
        // screen.
        super.show();
        passwordEdit.requestFocus();
    }

    public interface PasswordVerifyListener {
        void onResult(boolean verifyResult);
    }
}
