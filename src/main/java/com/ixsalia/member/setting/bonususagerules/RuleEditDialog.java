/*
 * Dialog for creating, editing or deleting one bonus usage rule; the rule type decides whether the
 * give amount is a plain amount or a percentage capped at 100. Call setRule before show to pick
 * create or edit mode. submit checks both fields, disables confirm and runs createRule or
 * updateRule; the delete button goes through a confirmation dialog to performDelete. Each
 * background task opens a MemberDao transaction, registers the change with DbSyncHelper2 and
 * reports back through a callback.
 */
package com.ixsalia.member.setting.bonususagerules;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.BackgroundTask;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;
import com.ixsalia.vip.R;

public class RuleEditDialog extends BaseDialog {
  TextView confirmView;
  private ConfirmDialog deleteConfirmDialog;
  TextView deleteView;
  EditText giveAmountEdit;
  EditText rechargeAmountEdit;
  TextView titleView;
  RefreshListener listener = null;
  Context context;
  /**
   * Null means create mode; updateRule and performDelete read its id.
   */
  BonusUsageRule rule;
  /**
   * The recharge amount as formatted when setRule loaded the rule; updateRule passes it to
   * isDuplicateRule.
   */
  private String originalAmount;
  private int type;

  public RuleEditDialog(Context context, int type) {
    super(context, R.layout.gift_usage_rules_dialog);
    this.context = context;
    this.type = type;
    setPositionTop();

    titleView = (TextView) mView.findViewById(R.id.parameter).findViewById(R.id.title);
    rechargeAmountEdit = (EditText) findViewById(R.id.et_recharge_amount);
    giveAmountEdit = (EditText) findViewById(R.id.et_give_amount);
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Both amount fields are capped at 10 characters, and the label below gains a percent marker
    // when type is non-zero.
    setInputFilters(rechargeAmountEdit);
    setInputFilters(giveAmountEdit);
    ((TextView) mView.findViewById(R.id.amount_lab)).setText(type == 0 ? this.context.getString(R.string.available_credits) : this.context.getString(R.string.available_credits) + "(%)");
    confirmView = (TextView) findViewById(R.id.tv_confirm);
    findViewById(R.id.tv_cancel).setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      cancel();
    });
    confirmView.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      submit();
    });
    initDeleteDialog();
    deleteView = (TextView) findViewById(R.id.tv_delete);
    deleteView.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      deleteConfirmDialog.show();
    });
    giveAmountEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // 比例模式下赠送比例不超过100
        if (RuleEditDialog.this.type == 1) {
          // Only type 1 clamps: typing 150 is replaced by 100 and the cursor moves to the end of
          // the text.
          if (StringUtils.instance.toDouble(s.toString()) > 100) {
            giveAmountEdit.setText("100");
            giveAmountEdit.setSelection(giveAmountEdit.getText().length());
          }
        }
      }
    });
  }

  private void confirmDelete() {
    performDelete();
  }

  private void initDeleteDialog() {
    if (deleteConfirmDialog == null) {
      // The delete is performed from onConfirm. onCancel only closes the dialog.
      deleteConfirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
          // The delete task runs in the background, so the confirmation closes at once and the
          // result comes later through deleteCallback.
          confirmDelete();
          deleteConfirmDialog.cancel();
        }

        @Override
        public void onCancel() {
          deleteConfirmDialog.cancel();
        }

        @Override
        public void onExtra() {
          //do nothing
        }
      });
      deleteConfirmDialog.setLinkedMessage((CharSequence) context.getString(R.string.pos_member_delete));
    }
  }

  /**
   * Checking stops at the first bad field, which gets focus and a toast; the type picks the
   * wording for the give amount.
   */
  private void submit() {
    String rechargeCount = rechargeAmountEdit.getText().toString().trim();
    if (StringUtils.isBlank(rechargeCount)) {
      rechargeAmountEdit.requestFocus();
      ToastUtils.INSTANCE.showResource(R.string.consumption_empty);
      return;
    } else {
      // The consumption amount must be above zero: 0 is rejected and 0.01 passes.
      double reAmount = StringUtils.instance.toDouble(rechargeCount);
      if (reAmount <= 0) {
        rechargeAmountEdit.requestFocus();
        ToastUtils.INSTANCE.showResource(R.string.pos_promotion_buy_amount_must_than_zero);
        return;
      }
    }
    String rechargeAmount = giveAmountEdit.getText().toString().trim();
    if (StringUtils.isBlank(rechargeAmount)) {
      giveAmountEdit.requestFocus();
      if (type == 0) {
        ToastUtils.INSTANCE.showResource(R.string.give_empty);
      } else {
        ToastUtils.INSTANCE.showResource(R.string.give_radio_empty);
      }
      return;
    } else if (StringUtils.instance.toDouble(rechargeAmount) < 0) {
      // Zero is accepted as a give amount; only negative values get here.
      giveAmountEdit.requestFocus();
      if (type == 0) {
        ToastUtils.INSTANCE.showResource(R.string.give_invalid);
      } else {
        ToastUtils.INSTANCE.showResource(R.string.give_radio_invalid);
      }
      return;
    }
    // Confirm stays disabled until a callback runs, which blocks a second submit while the task is
    // pending.
    setSubmitEnabled(false);
    // An existing rule means edit mode.
    if (rule != null) {
      updateRule(rechargeCount, rechargeAmount);
    } else {
      createRule(rechargeCount, rechargeAmount);
    }
  }

  @Override
  public void cancel() {
    super.cancel();
  }

  /**
   * The rules activity sets a listener that reloads its first page here.
   */
  void notifyChanged() {
    if (listener != null) {
      listener.onRefresh();
    }
  }

  /**
   * All three flags are toggled so the confirm view takes neither clicks nor focus while disabled.
   */
  public void setSubmitEnabled(boolean enabled) {
    confirmView.setEnabled(enabled);
    confirmView.setClickable(enabled);
    confirmView.setFocusable(enabled);
  }

  @Override
  public void show() {
    super.show();
    // Each time the dialog opens, the cursor goes to the consumption field.
    rechargeAmountEdit.requestFocus();
  }

  /**
   * All three callbacks work the same way: re-enable confirm, then on success show a toast, notify
   * the listener and dismiss; on error show the task's result text if it is not blank.
   */
  BackgroundTask.Callback<String> createCallback = new BackgroundTask.Callback<String>() {
    @Override
    public void onSuccess(String data) {
      setSubmitEnabled(true);
      ToastUtils.INSTANCE.showResource(R.string.create_success);
      notifyChanged();
      dismiss();
    }

    @Override
    public void onError(String data) {
      setSubmitEnabled(true);
      if (!StringUtils.isBlank(data)) {
        ToastUtils.INSTANCE.showText(data);
      }
    }
  };

  BackgroundTask.Callback<String> deleteCallback = new BackgroundTask.Callback<String>() {
    @Override
    public void onSuccess(String data) {
      setSubmitEnabled(true);
      ToastUtils.INSTANCE.showResource(R.string.delete_success);
      notifyChanged();
      dismiss();
    }

    @Override
    public void onError(String data) {
      setSubmitEnabled(true);
      if (!StringUtils.isBlank(data)) {
        ToastUtils.INSTANCE.showText(data);
      }
    }
  };

  BackgroundTask.Callback<String> updateCallback = new BackgroundTask.Callback<String>() {
    @Override
    public void onSuccess(String data) {
      setSubmitEnabled(true);
      ToastUtils.INSTANCE.showResource(R.string.modify_success);
      notifyChanged();
      dismiss();
    }

    @Override
    public void onError(String data) {
      setSubmitEnabled(true);
      if (!StringUtils.isBlank(data)) {
        ToastUtils.INSTANCE.showText(data);
      }
    }
  };

  private void updateRule(final String amount, final String giveAmount) {
    new BackgroundTask(updateCallback) {
      @Override
      @RequiresApi(api = Build.VERSION_CODES.KITKAT)
      public void doInBackground(BackgroundTask task, String data) {
        MemberDao dao = new MemberDao(context);
        dao.beginTransaction();

        String sync_uuid = rule.id + "";
        // For a duplicate, the task fails with a message naming the amount, and the transaction
        // ends without being marked successful.
        if (dao.isDuplicateRule(rule.id + "", amount, giveAmount, originalAmount, type)) {
          task.result = context.getString(R.string.consumption_unit_exist, amount);
          task.sendMessage(task.failWhat);
          dao.endTransaction();
          dao.close();
          return;
        }
        boolean blregSuccess = DbSyncHelper2.INSTANCE.queryStringInfo(StringUtils.toLong(sync_uuid), 2, 11, "编辑充值使用规则").isSuccess();
        // With sync enabled, the transaction is marked successful only if the sync registration
        // succeeded; otherwise the task fails with the network message. With sync off it succeeds
        // whatever that result was.
        if (RootApplication.getDbHelper().isSyncEnabled()) {
          if (blregSuccess) {
            dao.setTransactionSuccessful();
            task.sendMessage(task.successWhat);
          } else {
            task.result = context.getString(R.string.recharge_failure_network);
            task.sendMessage(task.failWhat);
          }
        } else {
          dao.setTransactionSuccessful();
          task.sendMessage(task.successWhat);
        }
        dao.endTransaction();
        dao.close();
      }
    }.execute();
  }

  void setInputFilters(EditText recharge_amount_edit) {
    recharge_amount_edit.setFilters(new InputFilter[]{});
    recharge_amount_edit.setFilters(new InputFilter[]{InputFilterUtil.limitDigits(99), new InputFilter.LengthFilter(10)});

  }

  private void performDelete() {
    new BackgroundTask(deleteCallback) {
      @Override
      public void doInBackground(BackgroundTask task, String data) {
        MemberDao dao = new MemberDao(context);
        dao.beginTransaction();
        String sync_uuid = rule.id + "";
        // The row is deleted inside the transaction before the sync registration, so the same rule
        // as in updateRule decides whether the deletion is marked successful.
        dao.deleteRule(rule.id + "", type);
        boolean blregSuccess = DbSyncHelper2.INSTANCE.queryStringInfo(StringUtils.toLong(sync_uuid), 3, 11, "删除充值使用规则").isSuccess();
        if (RootApplication.getDbHelper().isSyncEnabled()) {
          if (blregSuccess) {
            dao.setTransactionSuccessful();
            task.sendMessage(task.successWhat);
          } else {
            task.result = context.getString(R.string.recharge_failure_network);
            task.sendMessage(task.failWhat);
          }
        } else {
          dao.setTransactionSuccessful();
          task.sendMessage(task.successWhat);
        }
        dao.endTransaction();
        dao.close();
      }
    }.execute();
  }

  private void createRule(final String amount, final String giveAmount) {
    new BackgroundTask(createCallback) {

      @Override
      public void doInBackground(BackgroundTask task, String data) {
        MemberDao dao = new MemberDao(context);
        dao.beginTransaction();
        // A new rule has no id yet, so the current time in milliseconds becomes its id for the
        // duplicate check and the sync registration.
        String sync_uuid = System.currentTimeMillis() + "";
        // Unlike updateRule, this check passes no original amount.
        if (dao.isDuplicateRule(amount, giveAmount, sync_uuid, type)) {
          task.result = context.getString(R.string.consumption_unit_exist, amount);
          task.sendMessage(task.failWhat);
          dao.endTransaction();
          dao.close();
          return;
        }
        boolean bRegSuccess = DbSyncHelper2.INSTANCE.queryStringInfo(StringUtils.toLong(sync_uuid), 1, 11, "创建充值使用规则").isSuccess();
        if (RootApplication.getDbHelper().isSyncEnabled()) {
          if (bRegSuccess) {
            dao.setTransactionSuccessful();
            task.sendMessage(task.successWhat);
          } else {
            task.result = context.getString(R.string.recharge_failure_network);
            task.sendMessage(task.failWhat);
          }
        } else {
          dao.setTransactionSuccessful();
          task.sendMessage(task.successWhat);
        }
        dao.endTransaction();
        dao.close();
      }
    }.execute();
  }

  public void setRule(BonusUsageRule rule) {
    this.rule = rule;
    // Edit mode fills both fields with grouped formatting and shows the delete button; create mode
    // clears the fields and hides it.
    if (rule != null) {
      rechargeAmountEdit.setText(NumberFormatter.instance.formatObjectGrouped(context, rule.rechargeAmount, true, false));
      originalAmount = NumberFormatter.instance.formatObjectGrouped(context, rule.rechargeAmount, true, false);
      giveAmountEdit.setText(NumberFormatter.instance.formatObjectGrouped(context, rule.giveAmount, true, false));

      //打开编辑弹窗后，光标移至消费金额
      deleteView.setVisibility(View.VISIBLE);
      rechargeAmountEdit.clearFocus();
      rechargeAmountEdit.requestFocus();
      titleView.setText(context.getString(R.string.edit_new_bonus_usage_rules));
    } else {
      rechargeAmountEdit.setText("");
      giveAmountEdit.setText("");
      deleteView.setVisibility(View.GONE);
      titleView.setText(context.getString(R.string.create_new_bonus_usage_rules));
    }
  }

  /**
   * Only one listener is kept; a later call replaces the earlier one.
   */
  public void setListener(RefreshListener onRefreshListener) {
    listener = onRefreshListener;
  }

  public interface RefreshListener {
    void onRefresh();
  }
}
