/*
 * Lets the user turn table-time fee calculation on or off and pick one of two calculation rules,
 * then stores both choices in AppConfiguration. initView loads the stored values into the toggles
 * and keeps the fields that isSettingsChanged and save read later. The title's right button saves
 * any change and finishes. beforeCloseActivity shows a prompt when there are unsaved edits.
 */
package com.ixsalia.opentable;

import android.os.Bundle;
import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;

public class TableTimeCalculationActivity extends ActivityRoot {
    private View ruleFirstLayout;
    private IconFontToggleButton switchToggle;

    IconFontToggleButton firstRuleIcon;
    IconFontToggleButton secondRuleIcon;

    /**
     * Reports a change when the switch or the first-rule icon differs from the stored value. The
     * second icon is not compared because the stored rule is one boolean, where true means the
     * first rule. Example: the stored values are enabled=true and ruleFirst=true, and the user
     * picks the second rule; firstRuleIcon is then unchecked, so this returns true.
     */
    private boolean isSettingsChanged() {
        return !(switchToggle.isChecked() == AppConfiguration.getInstance().isTableTimeCalculationEnabled() && firstRuleIcon.isChecked() == AppConfiguration.getInstance().isTableTimeRuleFirst());
    }

    private void initView() {
        View rule = findViewById(com.ixsalia.diamond.R.id.ll_table_time_rule);

        // 设置开台金额计算规则
        ruleFirstLayout = rule.findViewById(com.ixsalia.diamond.R.id.ll_table_time_calculation_rule_first);
        firstRuleIcon = (IconFontToggleButton) rule.findViewById(com.ixsalia.diamond.R.id.table_time_rule_icon_first);
        boolean isValue = AppConfiguration.getInstance().isTableTimeRuleFirst();
        View ruleSecondLayout = rule.findViewById(com.ixsalia.diamond.R.id.ll_table_time_calculation_rule_second);
        secondRuleIcon = (IconFontToggleButton) rule.findViewById(com.ixsalia.diamond.R.id.table_time_rule_icon_second);

        // Only the icon for the stored rule is checked here; the other icon is left as the layout
        // sets it.
        if (isValue) {
            firstRuleIcon.setChecked(true);
        } else {
            secondRuleIcon.setChecked(true);
        }

        /**
         * 计算方式选择（两种）
         */
        ruleFirstLayout.setOnClickListener(new ToggleClickListener(this, firstRuleIcon) {
            @Override
            protected void onAfterToggle(View view, View v) {
                // If the tapped icon ends up checked, the other icon is cleared and this one is
                // kept set, so the two rules act as a radio pair. If it ends up unchecked, nothing
                // else changes.
                if(v instanceof IconFontToggleButton) {
                    if(!((IconFontToggleButton) v).isChecked()){
                        return;
                    }
                    TableTimeCalculationActivity.this.secondRuleIcon.setChecked(false);
                    TableTimeCalculationActivity.this.firstRuleIcon.setChecked(true);
                }
            }
        });

        ruleSecondLayout.setOnClickListener(new ToggleClickListener(this, secondRuleIcon) {
            @Override
            protected void onAfterToggle(View view, View v) {
                // Mirror of the first-rule handler, with the roles of the two icons swapped.
                if(v instanceof IconFontToggleButton) {
                    if(!((IconFontToggleButton) v).isChecked()){
                        return;
                    }
                    TableTimeCalculationActivity.this.firstRuleIcon.setChecked(false);
                    TableTimeCalculationActivity.this.secondRuleIcon.setChecked(true);
                }
            }
        });

        // 设置开台金额计算开关
        View timeCalculationSwitch = findViewById(com.ixsalia.diamond.R.id.switch_time_calculation);
        switchToggle = (IconFontToggleButton) timeCalculationSwitch.findViewById(com.ixsalia.diamond.R.id.switch_time_calculation_icon);
        boolean isOpen = AppConfiguration.getInstance().isTableTimeCalculationEnabled();
        switchToggle.setChecked(isOpen);
        // The rule panel is hidden while calculation is off. The toggle listener below keeps its
        // visibility in step with the switch.
        if(!isOpen){
            rule.setVisibility(View.GONE);
        }
        ToggleClickListener onClickListener = new ToggleClickListener(this, switchToggle);
        timeCalculationSwitch.setOnClickListener(onClickListener);
        onClickListener.setToggleListener((view, isChecked) -> {
            if (isChecked) {
                rule.setVisibility(View.VISIBLE);
            } else {
                rule.setVisibility(View.GONE);
            }
        });
    }

    private void save() {
        // Both values are written every time; the rule is stored as whether the first icon is
        // checked.
        AppConfiguration.getInstance().setTableTimeCalculationEnabled(switchToggle.isChecked());
        AppConfiguration.getInstance().setTableTimeRuleFirst(firstRuleIcon.isChecked());
    }

    @Override
    public boolean beforeCloseActivity() {
        // With unsaved edits, a dialog is shown and true is returned instead of the base result.
        // The dialog's confirm button finishes without saving, and its cancel button saves and
        // then finishes.
        if (isSettingsChanged()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, 1, new ConfirmDialog.ConfirmListener() {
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
                    finish();
                }
            });

            confirmDialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
            confirmDialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
            confirmDialog.setRightButtonText((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
            confirmDialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));

            confirmDialog.show();

            return true;
        }

        return super.beforeCloseActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.activity_table_time_calculation);
        setTitleTextView(com.ixsalia.diamond.R.string.opening_time_fee);
        //保存按钮:
        setTitleTextViewRight(R.string.auth_submitButton, view -> {
            TrackViewHelper.trackViewOnClick(view);
            // Saves only when something differs from the stored configuration, then finishes in
            // either case.
            if (isSettingsChanged()) {
                save();
            }
            finish();
        });

        // initView looks up views by id, so it must run after the content view is set above.
        initView();
    }
}
