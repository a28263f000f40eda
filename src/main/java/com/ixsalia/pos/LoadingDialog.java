/*
 * Progress dialog showing a loading message and a cancel button. Outside touches are turned off at
 * construction, and the Back key is swallowed once the dialog is shown, so neither closes it. The
 * cancel button only forwards to a CancelListener when one is set.
 */
package com.ixsalia.pos;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;

public class LoadingDialog extends BaseDialog {

    private TextView loadingText;
    private final View cancelButton;
    private CancelListener cancelListener;

    @Override
    public void show() {
        super.show();
        // The key listener is installed again on every show; returning true for Back consumes it
        // so the user cannot dismiss the dialog that way, while other keys pass through.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
    }

    public LoadingDialog(Context context) {
        super(context, R.layout.dialog_loading);
        //对话框点击外部不取消
        setCanceledOnTouchOutside(false);
        loadingText = (TextView) findViewById(R.id.tv_import_loading);
        cancelButton = findViewById(R.id.btnCancel);
        TextView tvProgress = (TextView) findViewById(R.id.tvProgress);
        View divide = findViewById(R.id.cancel_divide);

        cancelButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // With no listener registered, tapping cancel only records the tracking event and the
            // dialog stays up.
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
    }

    public void setLoadingText(String text) {
        // Null or empty text is ignored, keeping the previous message rather than blanking it.
        if (!TextUtils.isEmpty(text)) {
            loadingText.setText(text);
        }
    }

    interface CancelListener {
        void onCancel();
    }
}
