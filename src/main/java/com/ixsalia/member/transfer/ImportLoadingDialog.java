/*
 * Loading dialog shown during member import that the user cannot dismiss. Touches outside it are
 * ignored, and once it is shown the back key is swallowed.
 */
package com.ixsalia.member.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.vip.R;

/**
 * 导入会员时loading弹框
 */

public class ImportLoadingDialog extends BaseDialog {

    public ImportLoadingDialog(Context context) {
        super(context, R.layout.dialog_import_loading);
        TextView importLoading = (TextView) findViewById(R.id.tv_import_loading);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // Returning true marks the back key as handled, so the dialog stays up; other keys return
        // false and keep their default handling.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //don't cancel on back press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
