/*
 * Dialog for creating, editing or deleting one recharge promotion rule, made of a recharge amount
 * and a given amount. setPromotion picks the mode: a rule fills the inputs and shows the delete
 * button, and null clears them for creation. Confirm validates the inputs, disables itself and
 * runs createRecharge or updateRecharge; delete asks through a ConfirmDialog and then runs
 * deleteRecharge. Each operation opens a MemberModel transaction in a BackgroundTask, writes the
 * rule, logs the change for sync and reports to its own listener. On success that listener
 * re-enables confirm, shows a toast, notifies the Callback and dismisses the dialog.
 */
package com.ixsalia.member.setting.discount;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.BaseModel;
import com.ixsalia.db.promotion.entity.PromotionRule;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.member.model.MemberModel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.BackgroundTask;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;
import com.ixsalia.vip.R;

public class RechargePrivilegeDialog extends BaseDialog {
    Context context;
    TextView titleView;
    EditText rechargeAmountInput;
    EditText giveAmountInput;
    TextView confirmButton;
    TextView deleteButton;
    /**
     * Formatted amount of the rule passed to setPromotion; updateRecharge sends it along with the
     * new values.
     */
    private String rechargeAmountText;
    private ConfirmDialog deleteDialog;
    /**
     * Null in create mode. Its name is the key used by update, delete and the sync log.
     */
    PromotionRule rechargePromotion;
    Callback callback = null;

    public interface Callback {
        public void onFinished();
    }

    public RechargePrivilegeDialog(Context context) {
        super(context, R.layout.recharge_privilege_dialog);
        this.context = context;
        setPositionTop();
        // The title view sits inside the included parameter view, so it is looked up through that
        // container.
        titleView = mView.findViewById(R.id.parameter)
                .findViewById(R.id.title);
        rechargeAmountInput = findViewById(R.id.et_recharge_amount);
        giveAmountInput = findViewById(R.id.et_give_amount);
       InputMethodManager  imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        setInputFilters(giveAmountInput);
        setInputFilters(rechargeAmountInput);
        confirmButton = findViewById(R.id.tv_confirm);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                submit();
            }
        });
        // The confirm dialog is built before the delete button is wired, so deleteDialog already
        // exists when the button is clicked.
        initDeleteDialog();
        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                deleteDialog.show();
            }
        });

    }
    private void confirmDelete() {
        deleteRecharge();
    }

    private void initDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    deleteDialog.cancel();
                }
                @Override
                public void onConfirm() {
                    // The delete runs before the confirm dialog closes.
                    confirmDelete();
                   deleteDialog.cancel();
                }
                @Override
                public void onClose() {

                }
            });
            deleteDialog.setLinkedMessage((CharSequence) context.getString(R.string.pos_member_delete));
        }
    }

    /**
     * Checks run in order, stop at the first failure and focus the field at fault: recharge must
     * be non-empty and above zero, and give must be non-empty and zero or more. So recharge 100
     * with give 0 passes, while recharge 0 fails at the second check.
     */
    private void submit() {
        String rechargeAmount = rechargeAmountInput.getText().toString().trim();
        if (StringUtils.isEmpty(rechargeAmount)) {
            rechargeAmountInput.requestFocus();
            ToastUtils.instance.show(R.string.recharge_empty);
            return;
        }

        if (StringUtils.instance.toDouble(rechargeAmount) <= 0) {
            rechargeAmountInput.requestFocus();
            ToastUtils.instance.show(R.string.recharge_invalid);
            return;
        }

        String giveAmount = giveAmountInput.getText().toString().trim();
        if (StringUtils.isEmpty(giveAmount)) {
            giveAmountInput.requestFocus();
            ToastUtils.instance.show(R.string.give_empty);
            return;
        }

        if (StringUtils.instance.toDouble(giveAmount) < 0) {
            giveAmountInput.requestFocus();
            ToastUtils.instance.show(R.string.give_invalid);
            return;
        }

        // Confirm stays disabled until the started task's listener re-enables it, which blocks a
        // second submit while the task runs.
        setSubmitEnabled(false);
        BaseModel tableSchema = new MemberModel(context);
        // A loaded rule means edit; otherwise a new rule is created.
        if (rechargePromotion != null) {
            updateRecharge(rechargeAmount, giveAmount);
        } else {
            createRecharge(rechargeAmount, giveAmount);
        }
        tableSchema.close();
    }

    @Override
    public void cancel() {
        super.cancel();
    }


    /**
     * Reports createRecharge results. A failure message is shown only when non-empty, and the
     * dialog stays open for correction.
     */
    BackgroundTask.Callback<String> createListener = new BackgroundTask.Callback<String>() {
        @Override
        public void onSuccess(String result) {
            setSubmitEnabled(true);
            ToastUtils.instance.show(R.string.create_success);
            notifyCallback();
            dismiss();
        }

        @Override
        public void onError(String msg) {
            setSubmitEnabled(true);
            if (!StringUtils.isEmpty(msg)) {
                ToastUtils.instance.showText(msg);
            }
        }
    };

    /**
     * Reports deleteRecharge results in the same way, with its own success toast.
     */
    BackgroundTask.Callback<String> deleteListener = new BackgroundTask.Callback<String>() {
        @Override
        public void onSuccess(String result) {
            setSubmitEnabled(true);
            ToastUtils.instance.show(R.string.delete_success);
            notifyCallback();
            dismiss();
        }

        @Override
        public void onError(String msg) {
            setSubmitEnabled(true);
            if (!StringUtils.isEmpty(msg)) {
                ToastUtils.instance.showText(msg);
            }
        }
    };


    BackgroundTask.Callback<String> modifyListener = new BackgroundTask.Callback<String>() {
        @Override
        public void onSuccess(String result) {
            setSubmitEnabled(true);
            ToastUtils.instance.show(R.string.modify_success);
            notifyCallback();
            dismiss();
        }

        @Override
        public void onError(String msg) {
            setSubmitEnabled(true);
            if (!StringUtils.isEmpty(msg)) {
                ToastUtils.instance.showText(msg);
            }
        }
    };

    /**
     * The callback is optional; without setCallback nothing is notified.
     */
    void notifyCallback() {
        if (null != callback) {
            callback.onFinished();
        }
    }

    /**
     * Clickable and focusable are switched along with enabled, so the button takes neither taps
     * nor focus while a save runs.
     */
    public void setSubmitEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        confirmButton.setClickable(enabled);
        confirmButton.setFocusable(enabled);
    }

    @Override
    public void show() {
        super.show();
        // Focus moves to the recharge amount each time the dialog is shown.
        rechargeAmountInput.requestFocus();
    }

    private void updateRecharge(final String rechargeAmount , final String giveAmount){
        new BackgroundTask(modifyListener){
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void doInBackground(BackgroundTask task, String param) {
                MemberModel memberDao = new MemberModel(context);
                memberDao.beginTransaction();
                // The loaded rule's name picks the row to update; rechargeAmountText carries the
                // amount as it was displayed when loaded.
                String tmpRechargeAmount = rechargePromotion.name;
                // A true return is treated as a clash with an existing rule. The recharge_exist
                // text goes to modifyListener.onError, and the transaction ends without being
                // marked successful.
                if (memberDao.updateRechargePromotion(tmpRechargeAmount, rechargeAmount,giveAmount,rechargeAmountText)) {
                    task.result = context.getString(R.string.recharge_exist);
                    task.sendMessage(task.failWhat);
                    memberDao.endTransaction();
                    memberDao.close();
                    return;
                }

                // The rule name is parsed to a long id for the sync log entry.
                DbSyncHelper2.INSTANCE.logStringDeleteDefault(
                        StringUtils.parseLong(rechargePromotion.name),"编辑充值赠送"
                );
                if (RootApplication.getSettings().isServerMode()) {
                    {
                        // Marking success before endTransaction keeps the update and its log
                        // entry; the success message then reaches modifyListener.onSuccess.
                        memberDao.setTransactionSuccessful();
                        task.sendMessage(task.successWhat);
                    }
                } else {
                    memberDao.setTransactionSuccessful();
                    task.sendMessage(task.successWhat);
                }
                memberDao.endTransaction();
                memberDao.close();
            }
        }.execute();
    }

    //初始化输入框，最长10位
    void setInputFilters(EditText mEditText){
        mEditText.setFilters(new InputFilter[]{});
        // setFilters replaces the whole array, so any filter set on the field beforehand is
        // dropped in favour of these two.
        mEditText.setFilters(new InputFilter[]{InputFilterUtil.amountFilter(99), new InputFilter.LengthFilter(10)});
    }


    /**
     * Reads rechargePromotion, so it needs a loaded rule; the delete button that leads here is
     * visible only after setPromotion received one.
     */
    private void deleteRecharge() {
        new BackgroundTask(deleteListener) {
            @Override
            public void doInBackground(BackgroundTask task, String param) {
                MemberModel memberDao = new MemberModel(context);
                memberDao.beginTransaction();
                String tmpRechargeAmount = rechargePromotion.name;
                ///删除充值记录
                memberDao.deleteRechargePromotion(tmpRechargeAmount);

                // The sync entry uses the deleted rule's name, parsed to a long, as its id.
                DbSyncHelper2.INSTANCE.logStringInsert(
                        StringUtils.parseLong(tmpRechargeAmount),"删除充值赠送"
                );
                if (RootApplication.getSettings().isServerMode()) {
                    {
                        memberDao.setTransactionSuccessful();
                        task.sendMessage(task.successWhat);
                    }
                } else {
                    memberDao.setTransactionSuccessful();
                    task.sendMessage(task.successWhat);
                }
                memberDao.endTransaction();
                memberDao.close();
            }
        }.execute();
    }

    private void createRecharge(final String rechargeAmount , final String giveAmount) {
        new BackgroundTask(createListener) {
            @Override
            public void doInBackground(BackgroundTask task, String param) {
                MemberModel memberDao = new MemberModel(context);
                memberDao.beginTransaction();

                // The creation time in milliseconds, as text, is passed to createRechargePromotion
                // and later parsed back to a long as the id for the sync log.
                String nowTime = System.currentTimeMillis() + "";

                // As in update, a true return means the rule already exists: creation stops with
                // the recharge_exist message and nothing is committed.
                if (memberDao.createRechargePromotion(rechargeAmount, giveAmount,nowTime)) {
                    task.result = context.getString(R.string.recharge_exist);
                    task.sendMessage(task.failWhat);
                    memberDao.endTransaction();
                    memberDao.close();
                    return;
                }

                // the T_STRING row queued for sync as an insert (operate type 1; logStringDeleteDefault: update 2,
                // logStringInsert: delete 3)
                DbSyncHelper2.INSTANCE.logStringDefault(
                        StringUtils.parseLong(nowTime),"创建充值赠送"
                );
                if (RootApplication.getSettings().isServerMode()) {
                    {
                        memberDao.setTransactionSuccessful();
                        task.sendMessage(task.successWhat);
                    }
                } else {
                    memberDao.setTransactionSuccessful();
                    task.sendMessage(task.successWhat);
                }
                memberDao.endTransaction();
                memberDao.close();
            }
        }.execute();
    }

    public void setPromotion(PromotionRule promotion) {
        rechargePromotion = promotion;
        if (promotion != null) {
            // The amount is formatted once for the input and again for rechargeAmountText; the
            // rate fills the give field.
            rechargeAmountInput.setText(NumberFormatter.instance.formatObjectGrouped(context,promotion.amount, true, false));
            rechargeAmountText = NumberFormatter.instance.formatObjectGrouped(context,promotion.amount, true, false);
            giveAmountInput.setText(NumberFormatter.instance.formatObjectGrouped(context,promotion.rate, true, false));
            deleteButton.setVisibility(View.VISIBLE);
            // Focus is reset onto the recharge input after the fields are filled.
            rechargeAmountInput.clearFocus();
            rechargeAmountInput.requestFocus();
            titleView.setText(context.getString(R.string.update_recharge));
        } else {
            // Create mode: empty inputs, delete hidden, create title.
            rechargeAmountInput.setText("");
            giveAmountInput.setText("");
            deleteButton.setVisibility(View.GONE);
            titleView.setText(context.getString(R.string.create_recharge));
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
