/*
 * Dialog for adding, renaming and deleting a payment method. Callers open it through showForEdit,
 * where id 0 means add mode and any other id means edit mode; that id decides whether confirming
 * creates or renames a row. Successful saves and deletes write to the database, broadcast
 * pos_activity_change_data_paytype so other screens reload, and close the dialog. Afterwards the
 * outcome and the entered name go to the optional PayTypeListener.
 */
package com.ixsalia.pos;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.diamond.R;
import com.ixsalia.models.PaymentMethodDao;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * 付款方式编辑，包括添加、修改和删除
 *
 */
public class PayTypeEditDialog extends BaseDialog {

    /**
     * 删除按钮
     */
    private View deleteButton;
    /**
     * 首次提示删除
     */
    private ConfirmDialog deleteDialog;
    /**
     * 名称输入
     */
    private EditText nameInput;
    /**
     * id
     */
    private long typeId;
    /**
     * 监听回调
     */
    private PayTypeListener listener;

    public PayTypeEditDialog(ActivityRoot context) {
        super(context, R.layout.pos_paytype_custom_dialog);
        setPositionTop();
        // The window is made as wide as the two panels' layout widths added together.
        getWindow().getAttributes().width = mView.findViewById(com.ixsalia.db.R.id.parameter).getLayoutParams().width + mView.findViewById(com.ixsalia.db.R.id.product_update_bottom).getLayoutParams().width;
        tvTitle = (TextView) mView.findViewById(com.ixsalia.db.R.id.title);
        nameInput = (EditText) mView.findViewById(com.ixsalia.db.R.id.name);
        // A tap anywhere on the name row is handed to a ToggleClickListener tied to nameInput.
        mView.findViewById(com.ixsalia.db.R.id.type_name_l).setOnClickListener(new ToggleClickListener(mActivity, nameInput));
        deleteButton = mView.findViewById(com.ixsalia.db.R.id.delete);
        mView.findViewById(com.ixsalia.db.R.id.canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        mView.findViewById(com.ixsalia.db.R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // save() runs first and may already have closed the dialog; the listener is told
                // afterwards on both success and failure.
                boolean success = save();
                if (listener != null) {
                    // The reported name is the raw field text, untrimmed and possibly empty, even
                    // when save() fell back to the hint.
                    String name = nameInput.getText().toString();
                    // typeId 0 marks add mode, so onAdded always receives id 0 rather than the new
                    // row's id.
                    if (typeId == 0) {
                        listener.onAdded(success, typeId, name);
                    } else {
                        listener.onUpdated(success, typeId, name);
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showDeleteDialog();
            }
        });
    }

    private ConfirmDialog getDeleteDialog() {
        // Built once on first use and then reused; its callbacks read typeId and nameInput when
        // they fire, so they see the item currently being edited.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(mActivity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteDialog.cancel();
                }

                @Override
                public void onCancel() {
                    boolean success = deleteCurrentType();
                    deleteDialog.cancel();
                    if (listener != null) {
                        listener.onDeleted(success, typeId, nameInput.getText().toString());
                    }
                }

                @Override
                public void onExtra() {
                }
            });
            deleteDialog.setLinkedMessage(mActivity.getString(com.ixsalia.db.R.string.pos_paytype_other_delete_prompt));
        }
        return deleteDialog;
    }

    /**
     * 删除当前付款方式
     *
     * @return 是否删除成功
     */
    protected boolean deleteCurrentType() {
        // The DAO's error message is read before it is closed, and it is closed on both outcomes.
        AccountDao accountDao = new AccountDao(mActivity);
        boolean result = accountDao.deleteById(typeId);
        if (result) {
            // On success other screens are told to reload payment types, then this edit dialog
            // closes.
            mActivity.sendBroadcast(new Intent("pos_activity_change_data_paytype"));
            ToastUtils.INSTANCE.showResource(mActivity, com.ixsalia.db.R.string.pos_product_deleted);
            cancel();
        } else {
            ToastUtils.INSTANCE.show(mActivity, accountDao.getErrorMessage());
        }
        accountDao.close();
        return result;
    }

    /**
     * 显示删除卡弹框
     */
    protected void showDeleteDialog() {
        getDeleteDialog().show();
    }

    /**
     * 保存付款方式到数据库
     *
     * @return 是否保存成功
     */
    protected boolean save() {
        // Trimmed text is used; an empty field falls back to the hint, which showForEdit sets to a
        // default name for non-system types and to "" for system types.
        String name = nameInput.getText().toString().trim();
        if (name.length() == 0) {
            name = nameInput.getHint().toString();
        }
        // Names still empty after the hint fallback, such as an empty field on a system type, are
        // rejected, as are names containing a single quote.
        if (name.length() == 0 || name.contains("\'")) {
            if (name.length() == 0) {
                ToastUtils.INSTANCE.showResource(mActivity, com.ixsalia.db.R.string.pos_product_not_null);
            } else {
                ToastUtils.INSTANCE.showResource(mActivity, com.ixsalia.db.R.string.pos_product_name_error);
            }
            SoftInputUtils.INSTANCE.showSoftInput(mActivity, getCurrentFocus());
            return false;
        }
        boolean result;
        PaymentMethodDao paymentMethodDao = new PaymentMethodDao(mActivity);
        if (typeId == 0) {
            // A new payment method is created with the current epoch-millisecond time passed
            // alongside the name.
            result = paymentMethodDao.createPaymentMethod(System.currentTimeMillis(), name);
        } else {
            result = paymentMethodDao.updateName(typeId, name);

        }
        if (result) {
            mActivity.sendBroadcast(new Intent("pos_activity_change_data_paytype"));
            if (typeId == 0) {
                ToastUtils.INSTANCE.showResource(mActivity, com.ixsalia.db.R.string.pos_product_created);
            } else {
                ToastUtils.INSTANCE.showResource(mActivity, com.ixsalia.db.R.string.pos_product_updated);
            }
            cancel();
        } else {
            ToastUtils.INSTANCE.show(mActivity, paymentMethodDao.getErrorMessage());
            // On failure the dialog stays open with the DAO's error and the keyboard shown, so the
            // user can retry.
            CommonUtil.showKeyboard(nameInput);
        }
        paymentMethodDao.close();
        return result;
    }

    /**
     * 该方法不应使用，使用{@link #showForEdit}
     */
    @Override
    @Deprecated
    public void show() {
        // Showing this way skips showForEdit, leaving typeId, title, hint and delete button as the
        // previous use left them.
        super.show();
    }

    public void setListener(PayTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Must be used instead of show(), because the save and delete paths depend on the typeId set
     * here.
     */
    public void showForEdit(long id, String name, boolean isSystem) {
        this.typeId = id;
        nameInput.setText(name);
        // Add mode hides delete and only focuses the field; edit mode shows delete and opens the
        // keyboard.
        if (id == 0) {
            tvTitle.setText(com.ixsalia.db.R.string.pos_paytype_other_add);
            deleteButton.setVisibility(View.GONE);
            nameInput.requestFocus();
        } else {
            tvTitle.setText(com.ixsalia.db.R.string.pos_paytype_other_update);
            deleteButton.setVisibility(View.VISIBLE);
            CommonUtil.showKeyboard(nameInput);
        }
        // System types get an empty hint, so clearing their name makes save() fail with the
        // not-null message instead of saving a default name.
        if (isSystem) {
            nameInput.setHint("");
        } else {
            nameInput.setHint(com.ixsalia.db.R.string.pos_paytype_other_default);
        }
        super.show();
    }

    /**
     * 监听
     */
    public interface PayTypeListener {
        /**
         * 添加
         *
         * @param success 是否成功
         * @param id      付款方式id
         * @param name    付款方式名称
         */
        void onAdded(boolean success, long id, String name);

        /**
         * 删除
         *
         * @param success 是否成功
         * @param id      付款方式id
         * @param name    付款方式名称
         */
        void onDeleted(boolean success, long id, String name);

        /**
         * 编辑
         *
         * @param success 是否成功
         * @param id      付款方式id
         * @param name    付款方式名称
         */
        void onUpdated(boolean success, long id, String name);
    }
}
