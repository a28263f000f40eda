/*
 * Dialog for spending member points against the amount due, keeping the points field and the
 * deduction field in step through MemberSettings conversions. The constructor takes the available
 * points, the largest deduction and the receivable, shows them as hints and wires the fields.
 * setPoints and setDeduction preload values, and show writes them into the fields. Each watcher
 * converts only while its own field has focus, so the setText it performs on the other field is
 * not converted back. Save checks that both fields are filled and that the deduction stays within
 * the maximum and the receivable, then reports points and deduction to the listener.
 */
package com.ixsalia.main;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.main.paytype.DecimalInputFilter;
import com.ixsalia.member.setting.MemberSettings;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

import app.pay.config.AppConfig;

public class VipPointsDialog extends BaseDialog {


    private TextView pointLimitText;
    private TextView receivableText;
    private EditText pointsEdit;

    private EditText deductionEdit;
    /**
     * Upper bound on the deduction, checked on save and shown in the hint.
     */
    private double maxDeduction;
    /**
     * Used only in the hint text.
     */
    private double maxPoints;
    private double receivable;
    PointsCallback listener;
    /**
     * Current points and deduction. Both watchers and the setters write them; save reads them, not
     * the field text.
     */
    private double points;
    private double deduction;

    public VipPointsDialog(Context context, double points, double maxDeduction, double receivable) {
        super(context, R.layout.pos_settlement_edit_vip_points_dialog, com.ixsalia.db.R.style.dialog_fullscreenTranslucent);
        this.maxDeduction = maxDeduction;
        this.maxPoints = points;
        this.receivable = receivable;
        setupViews();
    }

    private void setupViews() {
        com.ixsalia.ui.keybord.KeyboardHelper.initWindow(getWindow());

        pointsEdit = (EditText) findViewById(R.id.et_vip_points);
        deductionEdit = (EditText) findViewById(R.id.et_deduction_amount);
        pointLimitText = (TextView) findViewById(R.id.vip_point_limit_tv);
        // Hint showing the available points and the largest deduction.
        pointLimitText.setText(getContext().getString(R.string.pos_settlement_dialog_vip_point_hint, maxPoints, maxDeduction));

        receivableText = (TextView) findViewById(R.id.receivable_tv);
        receivableText.setText(getContext().getString(R.string.pos_settlement_dialog_receivable_hint, CommonUtil.formatAmount(receivable, AppConfiguration.getInstance().getAmountPrecision())));
        SoftInputUtils.INSTANCE.disableSoftInput(getWindow(), pointsEdit);
        SoftInputUtils.INSTANCE.disableSoftInput(getWindow(), deductionEdit);
        // The deduction field gets only the length filter, while the points field also gets the
        // decimal filter with 2 or 3 decimals.
        deductionEdit.setFilters(InputFilterUtil.createFilters(99));

        pointsEdit.setFilters(new InputFilter[]{InputFilterUtil.createFilters(99)[0],
                new DecimalInputFilter(true, AppConfig.getInstance().useThreeDecimals() ? 3 : 2, false, false)});
        pointsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as 0 points.
                double p = editable.length() > 0 ? CommonUtil.parseDouble(editable) : 0;

                if (getCurrentFocus() == pointsEdit) {
                    // pointsToAmount returns a string. It is parsed to store the deduction and
                    // formatted again for display.
                    String deduction = MemberSettings.getInstance().pointsToAmount(p);
                    points = p;
                    VipPointsDialog.this.deduction = CommonUtil.parseDouble((Object) deduction);
                    deductionEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(deduction, true, false));
                }
            }
        });

        deductionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                double d = !TextUtils.isEmpty(editable.toString()) ? CommonUtil.parseDouble(editable) : 0;

                // Reverse conversion: the typed amount becomes the stored deduction and
                // amountToPoints gives the points shown.
                if (getCurrentFocus() == deductionEdit) {
                    deduction = d;
                    points = MemberSettings.getInstance().amountToPoints(deduction);
                    pointsEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(points, true, false));
                }
            }
        });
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

                // Empty fields are rejected before any limit check.
                if (TextUtils.isEmpty(pointsEdit.getText().toString())) {
                    String content = getContext().getString(R.string.pos_settlement_dialog_check_vip_point_hint_2);
                    ToastUtils.INSTANCE.show3(getContext(), content);
                    return;
                }
                if (TextUtils.isEmpty(deductionEdit.getText().toString())) {

                    CommonUtil.showToastById(R.string.pos_settlement_dialog_check_amount_hint_3);
                    return;
                }
                // Checked before the receivable, so a deduction over both limits shows the
                // maximum-deduction message.
                if (deduction > maxDeduction) {
                    CommonUtil.showToastById(R.string.pos_settlement_dialog_check_amount_hint);
                    return;
                }
                if (deduction > receivable) {
                    CommonUtil.showToastById(R.string.pos_settlement_dialog_check_amount_hint_2);
                    return;
                }
                // setListener must have been called before save, because the listener is used
                // without a null check.
                listener.onConfirm(points, deduction);
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        // Refills both fields from the stored values each time the dialog opens, then gives the
        // points field focus.
        CommonUtil.configureEditText(pointsEdit, 10, RootApplication.pageIndex);
        CommonUtil.configureEditText(deductionEdit, 10, RootApplication.pageIndex);
        pointsEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(points, true, false));
        deductionEdit.setText(NumberFormatter.INSTANCE.formatValueGrouped(deduction, true, false));
        pointsEdit.requestFocus();
        super.show();


    }

    public void setDeduction(double deduction) {
        this.deduction = deduction;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public interface PointsCallback {
        public void onConfirm(double points, double deduction);
    }

    public void setListener(PointsCallback listener) {
        this.listener = listener;
    }
}
