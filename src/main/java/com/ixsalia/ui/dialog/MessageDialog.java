package com.ixsalia.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * A message with one button that closes it. Its message is that the network is needed, unless
 * the caller sets another.
 */
public class MessageDialog extends BaseDialog {

    private final TextView messageView;

    public MessageDialog(Context context) {
        super(context, R.layout.dialog_message);
        messageView = mView.findViewById(R.id.tv_message);
        mView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }
}
