/*
 * Shows a text field with confirm and cancel buttons. Confirming, by button or by the Enter key,
 * rejects empty text with a toast; otherwise it passes the text to the listener, whose return
 * value decides whether the dialog closes. Cancel always closes it. Each show refills the field
 * from a default kept in the field's tag and selects all of it.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.keybord.KeyboardHelper;
import com.ixsalia.util.objects.ObjectEquality;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * 输入框弹窗，按下回车时{@link InputConfirmListener#onConfirm(View, String)}必须返回true才会调用{@link SoftInputDialog#dismiss()}
 */
public class SoftInputDialog extends BaseDialog {

    private EditText inputField;
    private Button cancelButton;
    private Button confirmButton;
    private InputConfirmListener listener;
    private Context context;

    public SoftInputDialog(final Context context) {
        super(context, R.layout.dialog_base_soft_input);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.context = context;

        // Views must be looked up before the listeners are attached, since bindListeners uses the
        // buttons found in initViews.
        initViews();
        bindListeners();

    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                Editable etContent = inputField.getText();
                String content = etContent.toString();

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.instance.showText(context.getString(R.string.code_could_not_be_empty));
                    return;
                }
                // The dialog closes only when the listener returns true, so the listener can keep
                // it open after rejecting the text.
                if (listener.onConfirm(v, content)) {
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                dismiss();
            }
        });
    }

    private void initViews() {
        inputField = (EditText) mView.findViewById(R.id.et_input);
        cancelButton = (Button) mView.findViewById(R.id.btn_left);
        confirmButton = (Button) mView.findViewById(R.id.btn_right);
        KeyboardHelper.initWindow(getWindow());
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the release of Enter confirms. IME actions that arrive with no key event do
                // nothing.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (TextUtils.isEmpty(inputField.getText().toString())) {
                            ToastUtils.instance.showText("优惠码不能为空");
                        } else if (listener.onConfirm(v, inputField.getText().toString())) {
                            dismiss();
                        }
                        return true;
                    }
                }
                // Returns true for every editor action, so all of them are consumed here.
                return true;
            }
        });
    }

    public void setConfirmText(int id) {
        confirmButton.setText(id);
    }

    @Override
    public void show() {
        // Concatenating a null tag gives the string "null", which is mapped to empty text. A
        // default set to the literal "null" is therefore also shown empty.
        inputField.setText(ObjectEquality.isEqual(inputField.getTag() + "", "null") ? "" : inputField.getTag() + "");
        inputField.selectAll();
        super.show();
    }

    /**
     * In the default state to fill this text in the input box
     *
     * @param text
     */
    public void setDefaultText(String text) {
        // The text is stored in the tag rather than written now, so each show resets the field to
        // it.
        inputField.setTag(text);
    }

    public void setHint(int resId) {
        inputField.setHint(resId);
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public void setConfirmListener(InputConfirmListener listener) {
        // Must be set before the user confirms non-empty text, because both confirm paths call it.
        this.listener = listener;
    }

    public interface InputConfirmListener {
        boolean onConfirm(View confirmButton, String text);
    }
}
