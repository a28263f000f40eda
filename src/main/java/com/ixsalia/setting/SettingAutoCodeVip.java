/*
 * Lets the user turn automatic member numbering on or off and set the number that numbering starts
 * from. onCreate sets up the layout and a title-bar save button, then initView reads both stored
 * values. Each stored value serves as the baseline that later edits are compared against. The
 * toggle listener keeps switchEnabled current, while initialSwitchEnabled and savedCode stay
 * fixed. On back press, hasChanges compares the current state with those baselines and either
 * leaves or shows a save prompt. save() writes only the values that differ and then closes the
 * page.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.theme.ThemeHelper;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.SoftInputUtils;

/**
 * 会员自动编号设置
 */

public class SettingAutoCodeVip extends ActivityRoot {
    /**
     * Row holding the switch label and toggle; a click anywhere on the row flips the toggle.
     */
    protected View switchLayout;
    private TextView switchLabel;
    private IconFontToggleButton switchToggle;

    protected EditText codeInput;
    /**
     * Starting number read at initView time; save() writes only when the parsed field differs from
     * it.
     */
    protected long savedCode;
    protected View codeLayout;
    private TextView codeLabel;

    /**
     * Tracks the toggle through its checked-change listener, while initialSwitchEnabled stays at
     * the value read in initView.
     */
    private boolean switchEnabled;
    private boolean initialSwitchEnabled;


    /**
     * Checks the switch first, then the code field. An empty field shows a toast and counts as a
     * change, so back press opens the prompt instead of leaving. Example: with saved 1000, an
     * unchanged switch and the field reading "1000", it returns false; "1001" returns true.
     */
    private boolean hasChanges(){
        if (initialSwitchEnabled != switchEnabled) {
            return true;
        }
        String value = codeInput.getText().toString();
        // Parsed before the empty check; on empty input the parsed value is never compared because
        // the empty branch is taken first.
        long newId = CommonUtil.parseLong(value);
        if (TextUtils.isEmpty(value)){
            CommonUtil.showToastById(R.string.pos_auto_code_not_empty);
            return true;
        }else if(savedCode != newId) {
            return true;
        }else {
            return false;
        }

    }


    /**
     * Quit prompt. Confirm leaves without saving. Cancel runs save(), which closes the page once
     * stored. On an empty code field, save() only toasts and the page stays open.
     */
    private void showQuitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this,new ConfirmDialog.ConfirmListener() {
            @Override
            public void onExtra() {
            }
            @Override
            public void onConfirm() {
                finish();
            }
            @Override
            public void onCancel() {
                save();
            }
        });
        dialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
        dialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
        dialog.setRightButtonText((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
        dialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
        dialog.show();
    }

    /**
     * Starting number from shop settings; initView uses it as both the field text and the
     * savedCode baseline.
     */
    protected long loadSavedCode() {
        return AppConfiguration.ShopSettingsHolder().getAutoCodeStart();
    }


    protected void initView() {
        // Baseline for the switch, read once. Afterwards only switchEnabled moves, through the
        // toggle listener.
        initialSwitchEnabled = RootApplication.getDbHelper().isAutoCodeVipEnabled();
        switchEnabled = initialSwitchEnabled;
        switchLayout = findViewById(R.id.layout_auto_code_switch);
        switchLabel = switchLayout.findViewById(com.ixsalia.db.R.id.item_layout_tv_left);
        switchToggle = switchLayout.findViewById(com.ixsalia.db.R.id.item_layout_cb_right);
        switchLabel.setText(R.string.pos_setting_auto_code_vip_switch);
        // Set before the listener is attached further down, so this initial state is not routed
        // through the listener.
        switchToggle.setChecked(RootApplication.getDbHelper().isAutoCodeVipEnabled());
        ThemeHelper.setThemedBackground(getApplicationContext(), switchLayout, com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
        // Flipping the toggle here fires its checked-change listener, which is what updates
        // switchEnabled.
        switchLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            switchToggle.setChecked(!switchToggle.isChecked());
        });
        switchToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TrackViewHelper.trackViewOnClick(buttonView);
            switchEnabled = isChecked;
        });


        savedCode = loadSavedCode();
        codeLayout = findViewById(R.id.layout_auto_code);
        codeLabel = codeLayout.findViewById(com.ixsalia.db.R.id.item_layout_tv_left);
        codeInput = codeLayout.findViewById(com.ixsalia.db.R.id.item_layout_et_right);
        // Shows e.g. 1000 as "1000", so an untouched field parses back to savedCode and hasChanges
        // sees no change.
        codeInput.setText(String.valueOf(savedCode));
        codeLabel.setText(R.string.pos_auto_code_begin);
        ThemeHelper.setThemedBackground(getApplicationContext(), codeLayout, com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
        codeLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            codeInput.requestFocus();
            codeInput.selectAll();
        });
        // Accepts only the digits 0–9 with a numeric keyboard, so no sign or decimal point can be
        // typed.
        codeInput.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "0123456789".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }
        });
        // Thirteen digits at most, e.g. 9999999999999, which stays well inside the long range that
        // parseLong returns.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//失去焦点隐藏键盘
                    SoftInputUtils.instance.hideSoftInput(SettingAutoCodeVip.this, codeInput);
                }
            }
        });
    }

    /**
     * With pending changes the prompt decides between leaving and saving; otherwise the default
     * back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (hasChanges()){
            showQuitDialog();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_setting_auto_code_vip);
        setTitleTextView(R.string.pos_setting_auto_code_vip);
        setTitleTextViewRight(com.ixsalia.db.R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });
        // Runs after the content view is set because it looks up rows inside that layout.
        initView();
    }

    /**
     * Empty input only shows a toast and the page stays open. Otherwise the code and the switch
     * are each written only if they differ from their baselines, then a success toast shows and
     * the page closes. Example: saved 1000, typed 1200, switch untouched, so only
     * setAutoCodeStart(1200) runs.
     */
    protected void save() {
        String value = codeInput.getText().toString();
        long newId = CommonUtil.parseLong(value);
        if (TextUtils.isEmpty(value)){
            CommonUtil.showToastById(R.string.pos_auto_code_not_empty);
        }else {
            if (this.savedCode != newId){
                AppConfiguration.ShopSettingsHolder().setAutoCodeStart( newId);
            }
            if (initialSwitchEnabled != switchEnabled) {
                RootApplication.getDbHelper().setAutoCodeVipEnabled(switchEnabled);
            }
            CommonUtil.showToastById(R.string.successfully_saved);
            finish();
        }
    }
}
