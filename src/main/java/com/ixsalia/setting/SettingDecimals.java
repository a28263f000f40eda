/*
 * Lets the user choose how many decimal places amounts use (0, 1 or 2) and, where AppConfig
 * supports it, an automatic mode that forces 2 and locks the choice. Each change is saved to
 * AppConfiguration at once, and an example text follows the current value. onCreate wires both
 * rows, loads the stored value and applies the auto state last, so an active lock wins over the
 * loaded value.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.CommonUtil;

import app.pay.config.AppConfig;
import app.theme.ThemeHelper;

public class SettingDecimals extends ActivityRoot {

    TextView decimalsText;
    TextView decimalExampleText;
    View decimalsLayout;
    /**
     * Choices offered by the dialog; the position of the stored value in this array is kept as the
     * label's tag.
     */
    private String decimalValues[] = { "0", "1", "2" };
    private SelectDialog2 decimalDialog;

    /**
     * Turning auto on writes 2 to the label, tag, example text and AppConfiguration and makes the
     * row unclickable. Turning it off only makes the row clickable again, so 2 stays until another
     * value is picked.
     */
    private void setAutoDecimals(boolean autoDecimals) {
        if(autoDecimals){
            decimalsText.setText("2");
            updateDecimalExample("2");
            decimalsText.setTag(2);
            AppConfiguration.getInstance().setDecimals(2);
            decimalsLayout.setClickable(false);
        }else {
            decimalsLayout.setClickable(true);
        }
    }

    /**
     * A value other than "0", "1" or "2" leaves the previous example text unchanged.
     */
    private void updateDecimalExample(String decimal) {
        if ("1".equals(decimal)) {
            decimalExampleText.setText(R.string.decimal_example_one);
        } else if ("2".equals(decimal)) {
            decimalExampleText.setText(R.string.decimal_example_two);
        } else if ("0".equals(decimal)) {
            decimalExampleText.setText(R.string.decimal_example_zero);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.pos_setting_decimals);
        setTitleTextViewHideRightView(com.ixsalia.diamond.R.string.pos_cashier_decimal_set);
        View auto_hix_l = findViewById(com.ixsalia.diamond.R.id.auto_hix_l);

        boolean isForce = false;
        decimalsLayout = findViewById(com.ixsalia.diamond.R.id.decimals_l);
        decimalExampleText = findViewById(com.ixsalia.diamond.R.id.decimals_example);
        // Without auto support, isForce stays false, the auto row is hidden and the decimals row
        // gets a themed background instead.
        if(AppConfig.getInstance().isAutoDecimalsSupported()){
            isForce=AppConfiguration.getInstance().isAutoDecimalsEnabled();
            auto_hix_l.setSelected(isForce);
            auto_hix_l.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {TrackViewHelper.trackViewOnClick(v);
                    // The row's selected state is flipped first, then the lock is applied from it,
                    // then the flag is saved. The prompt dialog appears only when auto is turned
                    // on.
                    v.setSelected(!v.isSelected());
                    setAutoDecimals(v.isSelected());
                    AppConfiguration.getInstance().setAutoDecimalsEnabled(v.isSelected());
                    if(v.isSelected()){
                        ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                                3, null);
                        dialog.setTitle(getString(R.string.pos_dialog_title_prompt));
                        dialog.setLinkedMessage((CharSequence) getString(com.ixsalia.diamond.R.string.pos_cashier_decimal_auto_prompt));
                        dialog.setPrimaryButtonText(getString(R.string.pos_dialog_button_ok));
                        dialog.show();
                    }
                }
            });
        }else{
            auto_hix_l.setVisibility(View.GONE);

            ThemeHelper.setThemedBackground(getApplicationContext() ,decimalsLayout, R.drawable.pos_round_main_state_item_background);
        }

        decimalsText = decimalsLayout.findViewById(com.ixsalia.diamond.R.id.decimals);
        // The stored int is turned into text; if it matches none of decimalValues, the tag is left
        // unset but the text is still shown.
        String decimal =AppConfiguration.getInstance().getDecimals()+"";
        for (int i = 0; i < decimalValues.length; i++) {
            if (decimal.equals(decimalValues[i])) {
                decimalsText.setTag(i);
                break;
            }
        }
        decimalsText.setText(decimal);
        updateDecimalExample(decimal);
        // The label is stored as the row's tag so the click handler can bind the dialog to it
        // through the clicked view.
        decimalsLayout.setTag(decimalsText);
        decimalsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {TrackViewHelper.trackViewOnClick(v);
                // The dialog is built on the first tap and bound to the label. Its callback parses
                // the chosen text back into an int before saving, e.g. choosing "1" saves 1 and
                // shows the one-decimal example.
                if (decimalDialog == null) {
                    decimalDialog = new ArraySelectDialog(getActivity(), decimalValues,new SelectDialog2.SelectListener<CharSequence>() {
                        @Override
                        public void onSelected(SelectDialog2 dialog, int which, CharSequence tag) {
                            AppConfiguration.getInstance().setDecimals(CommonUtil.parseInt(tag.toString()));
                            updateDecimalExample(tag.toString());
                        }
                    });
                    decimalDialog.bindTo((TextView) v.getTag(), -1);
                    decimalDialog.setTitle(com.ixsalia.diamond.R.string.pos_cashier_decimal_number);
                }
                decimalDialog.show();
            }
        });

        // Runs last, so with auto on the value loaded above is replaced by 2 and the row is
        // locked.
        setAutoDecimals(isForce);
    }
}
