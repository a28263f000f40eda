/*
 * Shows a dialog where the user picks a stored account and types its password before a return can
 * go on. The typed password is trimmed and MD5-hashed, then compared with the chosen account's
 * stored password. A match dismisses the dialog and calls VerifyCallback.onVerified. Each failed
 * check shows a toast instead: no account chosen, empty password, or wrong password.
 */
package com.ixsalia.main;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.db.entity.UserEntity;
import com.ixsalia.db.schema.UserDao;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.base64.Md5Signer;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 退货流程密码验证弹框
 */
public class PasswordVerificationDialog extends BaseDialog {
    private String[] accountNames;
    ArrayList<UserEntity> accounts;
    UserEntity selectedAccount = null;
    EditText passwordInput;
    Context context;
    TextView accountView;
    private SpinnerDialog2 accountDialog;
    VerifyCallback callback;

    public PasswordVerificationDialog(Context context, @NonNull VerifyCallback callback) {
        super(context, R.layout.pos_return_authority_verification_dialog);

        this.context = context;
        this.callback = callback;

        setPositionTop();

        tvTitle = (TextView) mView.findViewById(R.id.parameter).findViewById(R.id.title);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountView = (TextView) findViewById(R.id.type);

        accountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // accountDialog is only assigned further down, but a click can only arrive after
                // the constructor has returned.
                accountDialog.show();
            }
        });
        // This must run before the picker is built, because SpinnerDialog2 takes accountNames. The
        // names array has the same indices as accounts, so a picked index selects both the name
        // and the entity.
        loadAccounts();

        accountDialog = new SpinnerDialog2<>(mActivity, accountNames, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                // The picked index is applied to the entity, the label and the picker's own
                // selection, so all three stay in step.
                selectedAccount = accounts.get(index);
                accountView.setText(accountNames[index]);
                accountDialog.setSelectedIndex(index);
            }

            @Override
            public void onConfirm(boolean orderType) {
                DialogCallbacks.onConfirm(this, orderType);
            }
        });

        // The first account is preselected. With no accounts, selectedAccount stays null and
        // confirming shows the l_account toast.
        if (accounts != null && accounts.size() > 0) {
            accountDialog.setSelectedIndex(0);
            selectedAccount = accounts.get(0);
            accountView.setText(accountNames[0]);
        }

        View navBtnLayout = mView.findViewById(R.id.right_bottom);
        navBtnLayout.findViewById(R.id.canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        navBtnLayout.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                verifyPassword();
            }
        });
    }

    private void verifyPassword() {
        if (selectedAccount != null) {
            String inputPassword = passwordInput.getText().toString().trim();
            // Whitespace-only input trims to empty and gets the password-prompt toast.
            if (!StringUtils.isEmpty(inputPassword)) {
                try {
                    inputPassword = Md5Signer.md5(inputPassword);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // This is an exact String.equals check, so the stored password must be held in the
                // same MD5 form that Md5Signer returns.
                if (inputPassword.equals(selectedAccount.getPassWord())) {
                    dismiss();
                    if (callback != null) callback.onVerified();
                } else {
                    CommonUtil.showToastById(R.string.l_loginAlertPasswordFeedback);
                }
            } else {
                CommonUtil.showToastById(R.string.wifi_tip_password);
            }
        } else {
            CommonUtil.showToastById(R.string.l_account);
        }
    }

    private void loadAccounts() {
        // The DAO is closed right after the query. Only the returned list and the parallel name
        // array are used afterwards.
        UserDao userDao = new UserDao(context);
        accounts = userDao.queryAccounts();
        userDao.close();
        accountNames = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            accountNames[i] = accounts.get(i).getName();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
        // The field is cleared after showing, so a reopened dialog never shows the last typed
        // password.
        passwordInput.setText("");
    }

    public interface VerifyCallback {
        void onVerified();
    }
}
