/*
 * Dialog that lets the user pick one of the shop's accounts and checks a typed password against
 * it. The constructor loads the accounts from the local store with the main account first, fills a
 * spinner with their display names, and preselects the first one. On confirm, the trimmed input is
 * MD5-hashed with Md5Signer and compared with the selected account's description. A match
 * dismisses the dialog and calls onSuccess; a mismatch clears the field and calls onFailure.
 */
package com.ixsalia.report.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.base64.Md5Signer;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

import oss.model.Owner;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 选择账号并校验该账号密码的对话框
 */
public class PasswordVerifyDialog extends BaseDialog {

    //当前账号所有账号信息
    ArrayList<Owner> accounts;
    //验证结果回调
    VerifyCallback listener;
    //当前账号名称
    private String[] accountNames;
    //当前选中账号
    Owner selectedAccount = null;
    //账号选择框
    private SpinnerDialog2 accountPicker;
    //上下文
    Context context;
    EditText passwordInput;
    TextView accountText;
    TextView tvTitle;
    InputMethodManager inputMethodManager;
    public PasswordVerifyDialog(Context context) {
        super(context, R.layout.pos_authorization_verification_dialog);

        this.context = context;
        setPositionTop();
        tvTitle = (TextView) mView.findViewById(com.ixsalia.db.R.id.parameter).findViewById(com.ixsalia.diamond.R.id.title);
        passwordInput = (EditText) findViewById(com.ixsalia.vip.R.id.et_pwd);
        accountText = (TextView) findViewById(com.ixsalia.vip.R.id.type);
        // accountPicker is assigned later in this constructor; taps only arrive after
        // construction, so it is set by then.
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                accountPicker.show();
            }
        });
        //获取焦点
        passwordInput.requestFocus();

        //根据账号加载所有账户信息
        loadAccounts();
        //账户选择改变
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Built after loadAccounts because the spinner needs accountNames to be filled.
        accountPicker = new SpinnerDialog2<>(mActivity, accountNames, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                passwordInput.requestFocus();
                //打开软键盘
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                selectedAccount = accounts.get(index);
                accountText.setText(accountNames[index]);
                accountPicker.setSelectedIndex(index);
            }

            @Override
            public void onConfirm(boolean confirm) {
                DialogCallbacks.dispatchResult(this, confirm);
            }
        });
        //设置默认被选中账号为第一个元素
        if (accounts != null && accounts.size() > 0) {
            accountPicker.setSelectedIndex(0);
            selectedAccount = accounts.get(0);
            accountText.setText(accountNames[0]);
        }
        View right_bottom = mView.findViewById(com.ixsalia.vip.R.id.right_bottom);
        right_bottom.findViewById(com.ixsalia.db.R.id.canal).setOnClickListener(new View.OnClickListener() {//设置取消
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        right_bottom.findViewById(com.ixsalia.db.R.id.sure).setOnClickListener(new View.OnClickListener() {//确定
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                //验证所选账号密码是否正确
                verifyPassword();
            }
        });
    }


    /**
     * 验证所选账号密码是否正确
     */
    private void verifyPassword() {
        String password = passwordInput.getText().toString().trim();
        // Blank or whitespace-only input stops here with a toast and never reaches the hash or the
        // listener.
        if (StringUtils.isBlank(password)) {
            String emptyPassword = context.getResources().getString(R.string.l_empty_pass);
            ToastUtils.instance.showText(TextUtils.isEmpty(emptyPassword) ? "" : emptyPassword);
            return;
        }
        try {
            password = Md5Signer.md5(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (selectedAccount != null) {
            //密码相等
            if (password.equals(selectedAccount.getDescription())) {
                dismiss();
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                //清除密码
                CommonUtil.clearEditText(passwordInput);
                ToastUtils.instance.showResource(com.ixsalia.vip.R.string.l_loginAlertPasswordFeedback);
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } else {
            //提示选择账号
            ToastUtils.instance.showResource(com.ixsalia.vip.R.string.l_account);
        }
    }

    /**
     * 加载所有账户信息
     */
    private void loadAccounts() {

        // Falls back to shop id "1" when none is stored. A stored value that is not a decimal long
        // makes Long.parseLong throw.
        String shopId = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("shop_id", "1");
        //获取所有账号
        accounts = new ArrayList<>();
        CustomerInfoUploader loader = new CustomerInfoUploader(context);
        Cursor cursor = loader.getAccountsByShopId(Long.parseLong(shopId));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 go to the Owner constructor, and column 2 becomes its
                // description, the value verifyPassword compares against.
                Owner a = new Owner(cursor.getString(0), cursor
                        .getString(1));
                a.setDescription(cursor.getString(2));
                accounts.add(a);
            }
            cursor.close();
        }
        loader.close();
        //主账号放在列表首位
        Cursor c_owner = loader.getMainAccount(shopId);

        // When found, the main account is inserted at index 0, so it becomes the default
        // selection; only its first row is read.
        if (c_owner != null && c_owner.getCount() > 0) {
            c_owner.moveToNext();
            Owner a = new Owner(c_owner.getString(0), c_owner
                    .getString(1));
            a.setDescription(c_owner.getString(2));
            accounts.add(0, a);
        }
        if (c_owner != null) {
            c_owner.close();
        }
        loader.close();
        //加载账号的名称
        accountNames = new String[accounts.size()];
        // Names are copied in list order, so spinner index i always maps back to accounts.get(i).
        for (int i = 0; i < accounts.size(); i++) {
            accountNames[i] = accounts.get(i).getDisplayName();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The listener is optional; with none set, verification still dismisses the dialog or clears
     * the field.
     */
    public void setListener(VerifyCallback listener) {
        this.listener = listener;
    }

    /**
     * 校验密码回调
     */
    public interface VerifyCallback {
        void onSuccess();

        void onFailure();
    }
}
