/*
 * Lets the user type a queue number and have it spoken through VoicePlayer. The call button and an
 * Enter key release in the input both go through submitNumber, which stores the trimmed text in
 * the input's tag before speaking. show() reads that tag back, so a reopened dialog is prefilled
 * with the last number and has it selected, while a dialog with nothing submitted yet starts empty
 * and focused. Cancel only dismisses.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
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
import com.ixsalia.util.audio.VoicePlayer;
import com.ixsalia.util.objects.ObjectEquality;

/**
 * 排队机弹窗
 */
public class QueuingMachineDialog extends BaseDialog {

    private Context context;
    private Button cancelButton;
    private Button callButton;
    private EditText numberInput;

    public QueuingMachineDialog(Context context) {
        super(context, R.layout.dialog_queuing_machine);
        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.context = context;
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                submitNumber();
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
        numberInput = (EditText) mView.findViewById(R.id.ed_queuing_machine);
        cancelButton = (Button) mView.findViewById(R.id.cancel);
        callButton = (Button) mView.findViewById(R.id.call);
        KeyboardHelper.initWindow(getWindow());
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key events count, and the UP check makes one Enter press submit once rather
                // than on both press and release. Actions arriving with a null event, such as an
                // IME action button, submit nothing, yet every action is consumed by returning
                // true.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitNumber();
                    }
                }
                return true;
            }
        });
    }

    private void submitNumber() {
        String number = numberInput.getText().toString().trim();
        // Stored even when empty, so after any submit show() no longer sees the null tag and
        // selects the text instead of requesting focus.
        numberInput.setTag(number);
        if (!TextUtils.isEmpty(number)) {
            VoicePlayer.getInstance(context).speakNumber(number);
        }
    }

    @Override
    public void show() {
        // An unset tag concatenates to the text "null", which maps to an empty field.
        numberInput.setText(String.valueOf(ObjectEquality.isEqual(""+numberInput.getTag(),"null") ? "" : "" + numberInput.getTag()));
        if(ObjectEquality.isEqual(""+numberInput.getTag(),"null")){
            numberInput.requestFocus();
        }else {
            numberInput.selectAll();
        }
        super.show();
    }
}
