/*
 * Edits the default discount stored in AppConfiguration and opens a second discount screen from
 * its other row. The input's text watcher keeps currentDiscount in stored form: when the
 * is_DiscountConvertion resource is true, the stored value is 100 minus the entry. savedDiscount
 * holds the value loaded at start. Save checks the range, stores currentDiscount and closes the
 * screen. Leaving while currentDiscount differs from savedDiscount asks whether to discard or
 * save.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.product.ProductTypeDiscount;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.SimpleTextWatcher;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.StartActivityClickListener;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

import app.theme.ThemeHelper;

public class DiscountSettingActivity extends ActivityRoot {
    private EditText defaultDiscountInput;
    private View paytypeDiscountRow;
    private ConfirmDialog discountDialog;
    private double savedDiscount;
    private boolean isDiscountConversion;
    private double currentDiscount;

    /**
     * The empty check reads the field itself, because the watcher ignores empty text and leaves
     * currentDiscount at its last value. The range applies to the stored form: with conversion it
     * must be in (0,100], so entering 20 gives 80 and passes while entering 100 gives 0 and fails;
     * without conversion it is (0,300].
     */
    private boolean isDiscountValid() {
        if (TextUtils.isEmpty(defaultDiscountInput.getText().toString().trim())) {
            ToastUtils.INSTANCE.showResource(R.string.default_discount_not_null);
            return false;
        }
        if (isDiscountConversion
                ? currentDiscount <= 0 || currentDiscount > 100
                : currentDiscount <= 0 || currentDiscount > 300) {
            ToastUtils.INSTANCE.showResource(isDiscountConversion
                    ? R.string.pos_product_attribute_rule_value_error0_100
                    : R.string.default_discount_not_fit);
            return false;
        }
        return true;
    }

    /**
     * Only a valid value is stored. On failure isDiscountValid has already shown a toast, and the
     * activity stays open.
     */
    private void save() {
        if (isDiscountValid()) {
            AppConfiguration.getInstance().setDefaultDiscount(currentDiscount);
            ToastUtils.INSTANCE.showResource(R.string.pos_save_success);
            finish();
        }
    }

    @Override
    public boolean beforeCloseActivity() {
        // Exact double comparison. Right after startup the two values match because setText below
        // runs the watcher: with conversion, a saved 80 is shown as 20, which parses back to 80.
        if (savedDiscount != currentDiscount) {
            if (discountDialog == null) {
                discountDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // onCancel saves, and the screen finishes only if the value passes
                        // validation; onConfirm leaves without saving.
                        save();
                    }

                    @Override
                    public void onExtra() {

                    }
                });
                discountDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
                discountDialog.setLinkedMessage(getString(R.string.pos_quit_save_hint_dialog_msg));
                discountDialog.setRightButtonText(getString(R.string.pos_quit_save_hint_dialog_sure));
                discountDialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel));
            }
            discountDialog.show();
            return true;
        } else {
            // With no change, false lets the normal close go ahead.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.activity_setting_discount);
        setTitleTextView(R.string.pos_product_discount_setting);
        setTitleTextViewRight(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });
        View defaultDiscountRow = findViewById(com.ixsalia.diamond.R.id.default_discount_rl);
        ThemeHelper.setThemedBackground(getApplicationContext(), defaultDiscountRow, R.drawable.pos_up_main_state_item_background);
        isDiscountConversion = getResources().getBoolean(com.ixsalia.util.R.bool.is_DiscountConvertion);
        defaultDiscountInput = (EditText) findViewById(R.id.item_layout_et_right);
        defaultDiscountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        defaultDiscountInput.setFilters(InputFilterUtil.createDecimalFilters(3, AppConfiguration.getInstance().getDecimalDigits()));
        defaultDiscountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing the field keeps the previous currentDiscount.
                // Unparseable text is logged and also keeps it.
                if (TextUtils.isEmpty(s)) return;
                try {
                    currentDiscount = Double.parseDouble(s.toString().trim());
                    currentDiscount = isDiscountConversion ? 100 - currentDiscount : currentDiscount;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        savedDiscount = AppConfiguration.getInstance().getDefaultDiscount();
        // The stored value is converted for display the same way, 100 minus it when conversion is
        // on.
        final double disCountDisplay = isDiscountConversion ? 100 - savedDiscount : savedDiscount;

        // setText fires the watcher, which sets currentDiscount from the shown text.
        defaultDiscountInput.setText(NumberFormatter.instance.formatDouble(disCountDisplay));
        paytypeDiscountRow = findViewById(com.ixsalia.diamond.R.id.paytype_discount);
        ThemeHelper.setThemedBackground(getApplicationContext(), paytypeDiscountRow, R.drawable.pos_round_main_state_item_background);
        paytypeDiscountRow.setOnClickListener(new StartActivityClickListener(getActivity(), ProductTypeDiscount.class));

        // Focus moves to this row so the discount field is not focused when the screen opens.
        paytypeDiscountRow.setFocusable(true);
        paytypeDiscountRow.setFocusableInTouchMode(true);
        paytypeDiscountRow.requestFocus();
    }
}
