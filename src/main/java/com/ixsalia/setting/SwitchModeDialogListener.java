package com.ixsalia.setting;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixsalia.pos.hold.OpenTableSettingActivity;
import com.ixsalia.ui.dialog.ConfirmDialog;

/**
 * The order-dishes page's "scan ordering needs network mode" dialog: its switch-mode button (the right one) opens the
 * open-table mode setting; "not used" only closes it.
 */
public class SwitchModeDialogListener implements ConfirmDialog.ConfirmListener {
    private final Fragment page;

    public SwitchModeDialogListener(Fragment page) {
        this.page = page;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
        page.startActivity(new Intent(page.getActivity(), OpenTableSettingActivity.class));
    }
}
