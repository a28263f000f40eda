/*
 * Dialog in which the cashier sets how much of an order is actually collected, either as a
 * discount rate or as a reduction amount. In reduction mode the reduction and the collected amount
 * are kept in step: editing one rewrites the other. Each watcher acts only while its own field has
 * focus, so the setText it performs on the other field is not echoed back. initDialog loads the
 * amounts, picks the mode and shows the dialog. setCallback must have been called before save is
 * pressed, because save calls the callback without a null check. Save runs its checks in order and
 * hands the result to the callback before dismissing.
 */
package com.ixsalia.main;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ixsalia.auth.EmployeeDiscountLimit;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.calc.TaxUtils;
import com.ixsalia.diamond.R;
import com.ixsalia.main.paytype.DecimalInputFilter;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

import app.pay.config.AppConfig;

public class ActualAmountDialog extends BaseDialog {


    private EditText receivableEdit;
    private EditText reliefAmountEdit;
    private EditText discountEdit;

    /**
     * Discount rate typed by the user; it is written only while the discount field has focus.
     */
    private double discountValue;
    /**
     * Last reduction typed by the user; it is written only while the reduction field has focus.
     */
    private double reliefValue;
    /**
     * Order amount used as the cap for both the collected amount and the reduction. It is set from
     * initDialog's currentPrice argument, not from its receivable argument.
     */
    private double receivable;
    private View receivableLayout;
    private View discountLayout;
    /**
     * When true, an incoming discount is shown as 100 minus its value, so 20 is shown as 80.
     */
    private boolean isDiscountConvertion;// 是否需要打折转换
    SettlementCallback callback;
    /**
     * Chooses which layout is visible and which branch of the save checks runs.
     */
    private boolean isDiscountMode;
    /**
     * Lowest collected amount that save accepts in reduction mode.
     */
    private double minPaid;
    /**
     * Passed to the reduction field's decimal filter to let a negative reduction be typed.
     */
    private boolean allowNegative;
    /**
     * Per-employee limit. It may be null, in which case no limit check runs. limitType 1 treats
     * limitAmount as a percentage; any other value treats it as a money amount.
     */
    private EmployeeDiscountLimit vipLimit;

    public ActualAmountDialog(Context context, EmployeeDiscountLimit vipLimit, boolean allowNegative) {
        super(context, R.layout.pos_settlement_edit_actual_amount_dialog, com.ixsalia.db.R.style.dialog_fullscreenTranslucent);
        this.allowNegative = allowNegative;
        this.vipLimit = vipLimit;
        initViews();
    }

    private void initViews() {
        // Read once per dialog from a boolean resource; initDialog uses it to decide how to
        // present the incoming discount.
        isDiscountConvertion = mActivity.getResources().getBoolean(com.ixsalia.util.R.bool.is_DiscountConvertion);
        com.ixsalia.ui.keybord.KeyboardHelper.initWindow(getWindow());

        receivableLayout =  findViewById(R.id.ll_receivable);
        discountLayout = findViewById(R.id.discount_l);
        reliefAmountEdit = (EditText) findViewById(R.id.et_relief_amount);
        SoftInputUtils.INSTANCE.disableSoftInput(getWindow(), reliefAmountEdit);

        discountEdit = (EditText) findViewById(R.id.discount);
        SoftInputUtils.INSTANCE.disableSoftInput(getWindow(), discountEdit);
        discountEdit.setFilters(InputFilterUtil.createFilters(99));
        // The reduction field keeps the first filter built by createFilters(99) and adds a decimal
        // filter. That filter allows 3 decimals when AppConfig asks for three and 2 otherwise, and
        // allows negatives only if allowNegative is set.
        reliefAmountEdit.setFilters(new InputFilter[]{InputFilterUtil.createFilters(99)[0],
                new DecimalInputFilter(true, AppConfig.getInstance().useThreeDecimals() ? 3 : 2, false, allowNegative)});
        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as a rate of 0.
                double discountRate = editable.length() > 0?CommonUtil.parseDouble(editable):0;

                //如果不是现在编辑的优惠，就不改优惠内容
                if(getCurrentFocus() == discountEdit){
                    discountValue = discountRate;
                }
            }
        });

        reliefAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as a reduction of 0, which puts the full receivable into
                // the collected field.
                double reductionAmount = !TextUtils.isEmpty(editable.toString())?CommonUtil.parseDouble(editable):0;

                if (getCurrentFocus() == reliefAmountEdit) {
                    reliefValue = reductionAmount;

                    // Derives the collected amount from the reduction: with receivable 100, typing
                    // 15 sets the collected field to 85.
                    receivableEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(receivable - reductionAmount, true, false));
                }
            }
        });
        receivableEdit = (EditText) findViewById(R.id.et_receivable);
        receivableEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the reduction watcher: with receivable 100, typing 80 here sets the
                // reduction to 20.
                if (getCurrentFocus() == receivableEdit) {
                    if (!TextUtils.isEmpty(editable)) {
                        // A value above receivable leaves the reduction untouched; save rejects
                        // that value later.
                        if (Double.parseDouble(editable.toString()) <= receivable) {
                            reliefAmountEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(receivable - Double.parseDouble(editable.toString()), true, false));
                        }
                    }
                }
            }
        });
        SoftInputUtils.INSTANCE.disableSoftInput(getWindow(), receivableEdit);
        findViewById(com.ixsalia.db.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                dismiss();
            }
        });
        findViewById(com.ixsalia.meituan.R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // In discount mode an empty rate is rejected first, because the next check parses
                // the field.
                if (isDiscountMode && discountEdit.getText().length() == 0) {
                    CommonUtil.showToastById(R.string.pos_pay_before_submit_null_check_toast1);
                    return;
                }
                // The rate cannot exceed 100.
                if (isDiscountMode && Double.parseDouble(discountEdit.getText().toString()) > 100) {
                    CommonUtil.showToastById(R.string.invalid_discount);
                    return;
                }
                if (!isDiscountMode && TextUtils.isEmpty(receivableEdit.getText().toString())) {
                    String content = getContext().getString(R.string.report_receivable) + getContext().getString(com.ixsalia.db.R.string.pos_product_not_null);
                    ToastUtils.INSTANCE.show3(getContext(),content);
                    return;
                }
                if (!isDiscountMode && TextUtils.isEmpty(reliefAmountEdit.getText().toString())) {
                    String content = getContext().getString(com.ixsalia.db.R.string.print_content_reduce_discount) + getContext().getString(com.ixsalia.db.R.string.pos_product_not_null);
                    ToastUtils.INSTANCE.show3(getContext(),content);
                    return;
                }

                // 实收金额大于应收金额
                if (!isDiscountMode && Double.parseDouble(receivableEdit.getText().toString()) > StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(receivable))) {
                    receivableEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(receivable, true, false));
                    CommonUtil.focusEditText(receivableEdit);

                    CommonUtil.showToastById(R.string.pos_settlement_actual_paid_can_not_be_greater_tan_receivable);
                    return;
                }

                // 减免大于应收金额
                if (!isDiscountMode && Double.parseDouble(reliefAmountEdit.getText().toString()) > StringUtils.toDouble(NumberFormatter.INSTANCE.formatDouble(receivable))) {
                    reliefAmountEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(0, true, false));
                    CommonUtil.focusEditText(reliefAmountEdit);

                    CommonUtil.showToastById(R.string.pos_settlement_reduce_amount_can_not_be_greater_tan_receivable);
                    return;
                }
                double paid = CommonUtil.parseDouble((Object) receivableEdit.getText().toString());
                double discount = CommonUtil.parseDouble((Object) discountEdit.getText().toString());
                double reduceAmount = CommonUtil.parseDouble((Object) reliefAmountEdit.getText().toString());
                // The floor applies only in reduction mode. With receivable 100, minPaid 70 and 60
                // entered, the message names 70 as the minimum and 30 as the largest reduction.
                if (!isDiscountMode && paid< minPaid) {
                    showDiscountMessage(RootApplication.getInstance2(), minPaid, receivable - minPaid);
                    return;
                } else {
                    // The callback may veto the input and keep the dialog open; it runs for both
                    // modes.
                    if(!callback.validateInput(discount,receivableEdit)){
                        return;
                    }
                    if (isDiscountMode) {
                        // 当前折扣如果低于vip折扣的给出提示
                        double currentValue = TaxUtils.applyDiscountRate(discount);
                        double vipDiscountValue = 0;
                        if(vipLimit != null){
                            // 判断是减金额还是折扣 0: 减额  1:折扣
                            if(vipLimit.limitType == 1){
                                vipDiscountValue = vipLimit.limitAmount;
                            }else{
                                // Turns an amount limit into a rate: with receivable 200 and
                                // limitAmount 30, 30/200*100 = 15 and the limit becomes 85. The
                                // int cast drops any fraction before the subtraction.
                                vipDiscountValue = 100 - (int)((vipLimit.limitAmount / receivable) * 100);
                            }
                            // A rate below the limit gives more off than allowed, so save is
                            // refused.
                            if(currentValue < vipDiscountValue){
                                showPromotionMessage(RootApplication.getInstance2(), currentValue + "", vipDiscountValue + "",1);
                                return;
                            }
                        }
                        callback.onDiscount(TaxUtils.applyDiscountRate(discount));
                    } else {

                        // 减免金额，如果大于vip最大减免 则显示提示
                        double currentValue = reduceAmount;
                        double vipSubValue = 0;
                        if(vipLimit != null){
                            // 判断是减金额还是折扣 0: 减额  1:折扣
                            if(vipLimit.limitType == 1){
                                // Turns a percentage limit into a largest reduction: with
                                // receivable 200 and limitAmount 90, 200 - 180 = 20.
                                vipSubValue = (receivable - (receivable * vipLimit.limitAmount/100));
                            }else{
                                vipSubValue = vipLimit.limitAmount;
                            }
                            if(currentValue > vipSubValue){
                                showPromotionMessage(RootApplication.getInstance2(), currentValue + "", vipSubValue + "",0);
                                return;
                            }
                        }
                        // Passes the reduction and the collected amount exactly as parsed from the
                        // fields.
                        callback.onPay(reduceAmount, paid);
                    }
                    // Dismissed only after the callback has received the result; every failed
                    // check returns before reaching here.
                    dismiss();
                }
            }
        });


    }


    /**
     * Switches to reduction mode's view: focuses the collected field and hides the discount
     * layout.
     */
    public void showReceivableInput() {
        discountEdit.clearFocus();
        CommonUtil.focusEditText(receivableEdit);
        receivableLayout.setVisibility(View.VISIBLE);
        discountLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to discount mode's view, clearing focus from the reduction field first.
     */
    public void showDiscountInput() {
        reliefAmountEdit.clearFocus();
        CommonUtil.focusEditText(discountEdit);
        discountLayout.setVisibility(View.VISIBLE);
        receivableLayout.setVisibility(View.GONE);
    }
    /**
     * Fills the promotion message with the entered value and the limit. Mode 0 describes both as
     * money amounts and mode 1 as percentages.
     */
    public void showPromotionMessage(Context context, String current , String vipDiscountValue,int mode) {
        String currentString = describeAmount(context, current, mode);
        String vipDiscountString = describeAmount(context, vipDiscountValue, mode);
        String format = String.format(context.getString(R.string.settlement_dialog_promotion_message), currentString, vipDiscountString);
        ToastUtils.INSTANCE.showText(format);
    }

    @NonNull
    private static String describeAmount(Context context, String current, int paymentMode) {
        switch (paymentMode) {
            case 0:
                return context.getString(R.string.pos_report_transaction_details_discount) + current
                        + context.getString(R.string.s_currency);
            case 1:
                return context.getString(com.ixsalia.vip.R.string.mconsume_discount_amount) + current + "%";
            default:
                return "";
        }
    }

    /**
     * Formats the minimum collected amount and the largest allowed reduction, each with the
     * currency suffix.
     */
    public void showDiscountMessage(Context context,double discount, double reliefAmount) {
        String discountAmount = NumberFormatter.INSTANCE.formatDouble(discount)  + context.getString(R.string.s_currency);
        String reliefAmountStr = NumberFormatter.INSTANCE.formatDouble(reliefAmount) + context.getString(R.string.s_currency);
        String format = String.format(context.getString(R.string.settlement_dialog_discount_message), discountAmount, reliefAmountStr);
        ToastUtils.INSTANCE.showText(format);
    }


    /**
     * The collected field starts at the receivable argument, while the limits use currentPrice.
     * Only the reduction field is filled in reduction mode and only the discount field in discount
     * mode.
     */
    public void initDialog(boolean isDiscountMode, double discount, double rebateAmount, double receivable, double currentPrice, double minPaidLimited) {
        this.isDiscountMode = isDiscountMode;
        this.receivable = currentPrice;
        minPaid = minPaidLimited;
        CommonUtil.configureEditText(receivableEdit, 10, RootApplication.pageIndex);
        CommonUtil.configureEditText(reliefAmountEdit, 10, RootApplication.pageIndex);
        receivableEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(receivable, true, false));
        if(isDiscountMode){
            discountEdit.setText(NumberFormatter.INSTANCE.formatDouble(isDiscountConvertion ? 100.0 - discount : discount));
            showDiscountInput();
        }else{
            reliefAmountEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(rebateAmount, true, false));
            showReceivableInput();
        }
        // Calls the base show directly, so this method is the entry point that both fills and
        // displays the dialog.
        super.show();
    }

    public void setCallback(SettlementCallback callback) {
        this.callback = callback;
    }

    /**
     * validateInput returning false stops save before onDiscount or onPay is called.
     */
    public interface SettlementCallback {
        void onDiscount(double discount);
        void onPay(double reduceAmount, double paid);
        boolean validateInput(double discount, EditText receivableEdit);
    }
}
