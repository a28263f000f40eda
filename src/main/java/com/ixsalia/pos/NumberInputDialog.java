/*
 * A dialog with an on-screen keypad collects a text value and hands it to a NumberInputListener,
 * which the caller must set before the user presses confirm or cancel. The constructor ties the
 * keypad to the input field and turns off the system soft input for it. Each time the dialog
 * starts, onStart refills the field from the preset value. Confirm passes the trimmed text on,
 * cancel dismisses and notifies the listener, and the close icon only dismisses.
 */
package com.ixsalia.pos;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.keybord.KeyboardHelper;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.helpers.SoftInputUtils;

public class NumberInputDialog extends BaseDialog {
    NumberInputListener listener;
    /**
     * Blank or whitespace-only input is ignored and the dialog stays open. A NumberFormatException
     * thrown by the listener while parsing still dismisses the dialog, so the caller gets no
     * chance to retry.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TrackViewHelper.trackViewOnClick(view);
            String inputString = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(inputString)) {
                return;
            }
            try {
                listener.onInput(inputString);
                dismiss();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                dismiss();
            }
        }
    };
    private EditText inputEdit;
    private TextView cancelButton;
    private TextView confirmButton;
    private String presetValue = null;

    /**
     * @param inputType like android.text.InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
     */
    public NumberInputDialog(Context context, int inputType, String title) {
        super(context, R.layout.pos_grade_dialog_layout_2, R.style.dialog_fullscreenTranslucent);
        KeyboardHelper keyboardHelper = KeyboardHelper.create(mView.<View>findViewById(R.id.layout_keyboard));
        tvTitle = (TextView) mView.findViewById(R.id.sell_off_dialog_title);
        tvTitle.setText(title);
        IconFontTextView close = (IconFontTextView) mView.findViewById(R.id.sell_off_dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                dismiss();
            }
        });
        inputEdit = (EditText) mView.findViewById(R.id.number);
        inputEdit.setInputType(inputType);
        keyboardHelper.attach(inputEdit);
        SoftInputUtils.instance.disableSoftInput(getWindow(), inputEdit);
        confirmButton = (TextView) mView.findViewById(R.id.sure);
        cancelButton = (TextView) mView.findViewById(R.id.canal);
        // The dialog is dismissed before onCancel runs, so the listener already sees it closed.
        cancelButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            dismiss();
            listener.onCancel();
        });
        confirmButton.setOnClickListener(confirmClickListener);
    }

    /**
     * The value is only read in onStart, so it must be set before show to take effect.
     */
    public void setPresetValue(String presetValue) {
        this.presetValue = presetValue;
    }

    public void setConfirmText(String confirmText) {
        confirmButton.setText(confirmText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null preset clears text left from an earlier showing. selectAll highlights the preset
        // so it can be overwritten in one go.
        if (presetValue == null) {
            inputEdit.setText("");
        } else {
            inputEdit.setText(String.valueOf(presetValue));
        }
        inputEdit.requestFocus();
        inputEdit.selectAll();
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setListener(NumberInputListener listener) {
        this.listener = listener;
    }

    /**
     * onInput receives the raw trimmed text, and turning it into a number is up to the
     * implementation.
     */
    public interface NumberInputListener {
        void onInput(String numberString);

        void onCancel();
    }
}
