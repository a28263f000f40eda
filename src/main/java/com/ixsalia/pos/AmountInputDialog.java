package com.ixsalia.pos;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;

/**
 * The amount keypad dialog that InitialFundDialog stands on: its layout holds the amount input,
 * the clear key, cancel and submit. Subclasses bind their views (bindViews) and attach their
 * listeners (initListeners), which run once the layout is set; the clear key empties the amount
 * input and resets the subclass's amount.
 */
public abstract class AmountInputDialog extends Dialog {
    protected Context context;
    protected View rootView;
    protected Button cancelButton;
    protected Button clearButton;

    public AmountInputDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.pos_amount_input_dialog, null);
        setContentView(rootView);
        initListeners();
    }

    /** Binds the keypad's own views; subclasses bind theirs after this. */
    protected void bindViews(View view) {
        clearButton = (Button) rootView.findViewById(R.id.btn_amount_clear);
    }

    protected void initListeners() {
    }

    /** Turns the keypad (its clear key) on: a press empties the amount input and resets the amount. */
    protected void setKeypadEnabled(boolean enabled) {
        clearButton.setEnabled(enabled);
        clearButton.setOnClickListener(!enabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                ((EditText) rootView.findViewById(R.id.etPosImprestAmount)).setText("");
                resetAmount();
            }
        });
    }

    /** Sets the amount back to none, when the keypad clears the input. */
    protected abstract void resetAmount();
}
