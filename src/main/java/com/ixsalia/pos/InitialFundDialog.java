/*
 * Dialog that asks for the opening cash float (imprest amount) and stores it in shop preferences.
 * Submit parses the text, saves it as a string and shows it in a toast. A settlement starts only
 * when the amount is positive. Cancel stores zero. Hardware keys pressed on the field or on the
 * dialog are mapped onto the submit, cancel and clear buttons.
 */
package com.ixsalia.pos;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.settlement.SettlementHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

/**
 * 填充初始化设置的对话框
 *
 */
public class InitialFundDialog extends AmountInputDialog {

    /**
     * 金额
     */
    private double imprestAmount;
    /**
     * 提交按钮
     */
    Button submitButton = null;
    /**
     * 输入金额
     */
    EditText amountInput = null;

    public InitialFundDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The amount field and both buttons are looked up here, so this call has to come before
        // every listener set below, which would otherwise hit null fields.
        bindViews(amountInput);
        // The soft keyboard is suppressed for this field, so typing has to come from other sources
        // such as a hardware keyboard.
        SoftInputUtils.INSTANCE.disableSoftInput(getWindow(), amountInput);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                String temp = amountInput.getText().toString().trim();
                // An empty field only prompts for an amount; nothing is saved and the dialog stays
                // open.
                if (temp == null || "".equals(temp)) {
                    ToastUtils.INSTANCE.showResource(R.string.pos_initial_fund);
                    return;
                }
                try {
                    // Text that is not a number, such as "1.2.3", throws here and is reported with
                    // an error toast; nothing is stored.
                    imprestAmount = Double.parseDouble(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtils.INSTANCE.showResource(R.string.pos_imprest_amount_error);
                    return;
                }

                PreferenceManager2 prefs = new PreferenceManager2(context);
                // The value is stored as text built from the double, so an input of "50" is saved
                // as "50.0" while the toast below shows the raw "50".
                prefs.setImprestAmount("" + imprestAmount);//初出备用金
                prefs.close();
                ToastUtils.INSTANCE.showText(context.getString(R.string.pos_initial_fund_is) + temp);

                // Only a positive float starts a settlement; "0" or a negative value is saved and
                // the dialog simply closes.
                if (StringUtils.INSTANCE.toDouble(temp) > 0) {
                    new SettlementHelper(getContext()).start(false);
                }
                InitialFundDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Cancelling still writes to preferences: any stored float is overwritten with 0
                // (saved as "0.0") and reported.
                imprestAmount = 0;
                PreferenceManager2 prefs = new PreferenceManager2(context);
                prefs.setImprestAmount("" + imprestAmount);//初出备用金
                prefs.close();
                ToastUtils.INSTANCE.showText(context.getString(R.string.pos_initial_fund_is) + imprestAmount);
                InitialFundDialog.this.dismiss();
            }
        });
        
        super.setKeypadEnabled(true);

        amountInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-up events are consumed with no action, so each key press acts once, on
                // key-down.
                if (event.getAction() == KeyEvent.ACTION_UP) return true;
                // Back on the field behaves like the cancel button and therefore saves a zero
                // float.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    cancelButton.performClick();
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        submitButton.performClick();
                        break;
                    case KeyEvent.KEYCODE_DEL: {
                        // Delete with the field focused clears the field and consumes the event;
                        // otherwise the clear button handles it.
                        if (amountInput.hasFocus()) {
                            CommonUtil.clearInput(amountInput);
                            return true;
                        } else {
                            clearButton.performClick();
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void resetAmount() {
        imprestAmount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Auto-repeat events from a held key are ignored, so holding Enter submits only once.
        if (event.getRepeatCount() > 0) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelButton.performClick();
            return false;
        }
        // Unlike the field's listener, only KEYCODE_ENTER submits here, not the numpad Enter key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                submitButton.performClick();
                break;
            case KeyEvent.KEYCODE_DEL:
                clearButton.performClick();
                break;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start resets the field to "0" and selects it all, so the first typed digit replaces
        // the zero.
        amountInput.setText("0");
        amountInput.requestFocus();
        amountInput.selectAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Views come from rootView, which the superclass prepares; cancelButton, a superclass
        // field, is pointed at this layout's back button.
        amountInput = (EditText) rootView.findViewById(R.id.etPosImprestAmount);
        amountInput.setTag("etPosDiscountAmount");
        // Input is capped at 8 characters, e.g. "99999.99".
        amountInput.setFilters(InputFilterUtil.maxLength(8));
        cancelButton = (Button) rootView.findViewById(com.ixsalia.db.R.id.btnPosPayBack);
        submitButton = (Button) rootView.findViewById(R.id.btnPosPaySubmit);
    }
}
