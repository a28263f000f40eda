/*
 * Screen with one toggle controlling tax printing, backed by
 * AppConfiguration.ShopSettingsHolder(). onCreate reads the saved flag into taxPrintEnabled and
 * the checkbox. Toggling changes only taxPrintEnabled, and save writes it back. Back navigation
 * compares taxPrintEnabled with the saved flag and offers to save; beforeCloseActivity finishes
 * without that check.
 */
package com.ixsalia.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.layout.CheckBoxLayoutInMainSetting;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;

public class SettingTaxActivity extends ActivityRoot {
    /**
     * Working copy of the toggle; it differs from the saved setting until save runs.
     */
    boolean taxPrintEnabled;
    /**是否
     * 打印数据*/
    private CheckBoxLayoutInMainSetting taxPrintCheckBox;


    /**
     * Has no validation, so it always writes and returns true.
     */
    private boolean save() {
        //是否选中print
        AppConfiguration.ShopSettingsHolder().setTaxPrintEnabled(taxPrintEnabled);

        ToastUtils.INSTANCE.showResource(R.string.pos_save_success);
        return true;
    }

    /**
     * 当税打印设置发生变化的时候，判断是否需要提示保存
     * @return 当发生了变化需要弹出提示保存dialog时，返回true
     */
    public boolean hasUnsavedTaxChanges() {
        boolean hasNotSaved = false;
        boolean origenIsChecked = AppConfiguration.ShopSettingsHolder().isTaxPrintEnabled();

        // 判断TaxPrint选中是否有变化
        if(taxPrintEnabled != origenIsChecked ){
            return true;
        }
        return hasNotSaved;
    }

    /**
     * 退出时候提示是否保存dialog
     */
    public void showTaxQuitDialog() {
        // onConfirm leaves without saving, and onCancel saves and then finishes.
        ConfirmDialog quitDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onExtra() {

            }

            @Override
            public void onCancel() {
                if (save()) {
                    finish();
                }
            }
        });
        quitDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
        quitDialog.setLinkedMessage((CharSequence) getString(R.string.pos_quit_save_hint_dialog_msg));
        quitDialog.setRightButtonText((CharSequence) getString(R.string.pos_quit_save_hint_dialog_sure));
        quitDialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel));
        quitDialog.show();
    }

    @Override
    public boolean beforeCloseActivity() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedTaxChanges()) {
            showTaxQuitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.activity_setting_tax);

        setTitleTextView(com.ixsalia.diamond.R.string.pos_tax_name_print);
        setTitleTextViewRight(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {TrackViewHelper.trackViewOnClick(view);
                save();
            }
        });
        taxPrintCheckBox = (CheckBoxLayoutInMainSetting) findViewById(com.ixsalia.diamond.R.id.cblTaxPrint);
        // Both the working copy and the checkbox start from the saved flag, so no change is
        // reported on entry.
        taxPrintEnabled = AppConfiguration.ShopSettingsHolder().isTaxPrintEnabled();
        taxPrintCheckBox.setChecked(taxPrintEnabled);
        // The flag is updated only when the toggled view is an IconFontToggleButton, and its state
        // is read after the toggle.
        taxPrintCheckBox.setOnRootClickListener(new ToggleClickListener(getActivity(), taxPrintCheckBox.getCheckBox()) {
            @Override
            protected void onAfterToggle(View toggleContentView, View v) {
                if (v instanceof IconFontToggleButton) {
                    taxPrintEnabled = ((IconFontToggleButton) v).isChecked();
                }
            }
        });
    }

    public static void launch(Context context) {
        // Starts this screen with a plain intent from the caller's context and no extras.
        context.startActivity(new Intent(context, SettingTaxActivity.class));
    }



}
