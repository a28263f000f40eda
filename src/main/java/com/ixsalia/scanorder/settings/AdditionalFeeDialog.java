/*
 * Dialog for adding a fee, when built with a null fee, or editing an existing one. It checks the
 * name and amount fields and hands the parsed values to a FeeActionListener; the fee object itself
 * is never changed. The chosen charge type lives as an Integer tag on chargeTypeView, 0 for fixed
 * amount and 1 for by number, and is read back on confirm and whenever the picker opens. The
 * confirm, delete and cancel handlers only call the listener and never dismiss the dialog. The
 * listener should be set before the dialog is shown, because taps made while it is null do
 * nothing.
 */
package com.ixsalia.scanorder.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

public class AdditionalFeeDialog extends BaseDialog {

    TextView titleView, confirmView, cancelView, deleteView;
    TextView chargeTypeView;
    EditText nameInput, amountInput;
    ViewGroup nameLayout, amountLayout;
    /**
     * The fee being edited, or null when adding. It only seeds the inputs, and getFee returns it
     * unchanged.
     */
    AdditionalFee fee;
    FeeActionListener listener = null;
    /**
     * Built on the first tap of chargeTypeView and reused after that.
     */
    SpinnerDialog2 chargeTypePicker;

    public AdditionalFeeDialog(Context context, AdditionalFee fee) {
        super(context, R.layout.dialog_additional_fees);
        setPositionTop();
        this.fee = fee;

        titleView = findViewById(R.id.tv_title);
        nameInput = findViewById(R.id.et_name);
        amountInput = findViewById(R.id.et_amount);
        chargeTypeView = findViewById(R.id.tv_charge_type);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
        deleteView = findViewById(R.id.tv_delete);
        nameLayout = findViewById(R.id.layout_name);
        amountLayout = findViewById(R.id.layout_amount);

        // A null fee selects add mode: the delete button is hidden and type 0 is preset as the
        // tag.
        if (fee == null) {
            deleteView.setVisibility(View.GONE);
            titleView.setText(getContext().getString(R.string.add));
            chargeTypeView.setText(R.string.fixed_amount);
            chargeTypeView.setTag(0);
        } else {
            deleteView.setVisibility(View.VISIBLE);
            titleView.setText(getContext().getString(R.string.modify));
            nameInput.setText("" + fee.getName());
            // String concatenation uses Double's text form, so an amount of 5 appears as 5.0.
            amountInput.setText("" + fee.getAmount());
            // Any type other than 0 gets the by-number label, but the tag keeps the raw value.
            chargeTypeView.setText(fee.getType() == 0 ? R.string.fixed_amount : R.string.charge_by_number);
            chargeTypeView.setTag(fee.getType());
        }

        // Restricts what can be typed as the amount, using the shop's decimal digit setting.
        amountInput.setFilters(InputFilterUtil.createDecimalFilters(10, AppConfiguration.ShopSettingsHolder().getDecimalDigits()));

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The name is trimmed before the empty check, so a name of only spaces is
                // rejected. The amount is checked untrimmed.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    ToastUtils.INSTANCE.showResource(R.string.name_empty_tip);
                    return;
                }

                if (TextUtils.isEmpty(amountInput.getText())) {
                    ToastUtils.INSTANCE.showResource(R.string.amount_empty_tip);
                    return;
                }

                // Text that passes the filter but fails Double.parseDouble shows the amount tip
                // and the dialog stays open. Exceptions thrown by the listener propagate.
                try {
                    String name = nameInput.getText().toString().trim();
                    double amount = Double.parseDouble(amountInput.getText().toString());
                    // The tag holds the Integer set earlier. String.valueOf and
                    // CommonUtil.parseInt turn it back into 0 or 1.
                    int type = CommonUtil.parseInt(String.valueOf(chargeTypeView.getTag()));
                    // The values go only to the listener. For example, name " Tip " with amount
                    // text 2.5 arrives as "Tip" and 2.5.
                    if (listener != null) listener.onConfirm(AdditionalFeeDialog.this, name, amount, type);
                } catch (NumberFormatException e) {
                    ToastUtils.INSTANCE.showResource(R.string.amount_empty_tip);
                }
            }
        });

        // Delete is visible only in edit mode. Delete and cancel only notify the listener, and
        // dismissing is left to it.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (listener != null) listener.onDelete(AdditionalFeeDialog.this);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (listener != null) listener.onCancel(AdditionalFeeDialog.this);
            }
        });

        // A tap anywhere in the row moves focus into the input inside it.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                nameInput.requestFocus();
            }
        });

        amountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                amountInput.requestFocus();
            }
        });

        chargeTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (chargeTypePicker == null) {
                    chargeTypePicker = new SpinnerDialog2<>(getContext(),
                            new String[] {getContext().getString(R.string.fixed_amount), getContext().getString(R.string.charge_by_number)},
                            new SpinnerDialog2.SpinnerDialogListener() {
                                @Override
                                public void onItemSelected(int position) {
                                    // Positions follow the order of the label array, giving tag 0
                                    // for fixed amount and 1 for by number. Any other position
                                    // changes nothing.
                                    switch (position) {
                                        case 0:
                                            chargeTypeView.setText(R.string.fixed_amount);
                                            chargeTypeView.setTag(0);
                                            break;
                                        case 1:
                                            chargeTypeView.setText(R.string.charge_by_number);
                                            chargeTypeView.setTag(1);
                                            break;
                                    }
                                }
                            });
                }

                // Syncs the reused picker to the current tag each time it opens, so it shows the
                // latest choice.
                chargeTypePicker.setSelectedIndex(CommonUtil.parseInt(String.valueOf(chargeTypeView.getTag())));
                chargeTypePicker.show();
            }
        });
    }

    /**
     * Each callback receives the dialog, so a listener can call getFee to tell adding (null) from
     * editing.
     */
    public interface FeeActionListener {
        void onConfirm(AdditionalFeeDialog dialog, String newName, double newAmount, int newType);
        void onDelete(AdditionalFeeDialog dialog);
        void onCancel(AdditionalFeeDialog dialog);
    }

    public void setListener(FeeActionListener listener) {
        this.listener = listener;
    }

    public AdditionalFee getFee() {
        return fee;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Moves focus into the name field every time the dialog starts.
        nameInput.requestFocus();
    }
}
