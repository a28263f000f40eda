/*
 * A two-step screen that first checks a password and then binds an Alipay account name and number
 * to the current shop. Each step runs its network call on a new background thread started by a
 * button click. The thread records its own name in a field, and its result reaches the UI only as
 * a message to the handler: codes 1 and -1 for the check, 2 and -2 for the bind. The encrypted
 * password from a successful check is kept in a field and passed into the bind call, and a
 * successful bind saves the account locally and closes the screen.
 */
package com.ixsalia.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.ToastUtils;

public class BindingAlipay extends ActivityRoot {


    /**
     * Holds the name of the bind thread that most recently began running. A bind result is
     * delivered only if the finishing thread still matches it.
     */
    private String bindThreadName;
    private String validateThreadName;

    private TextView validateFailText;
    private TextView validateTextView;
    private View validateIconView;
    private EditText accountInput;
    private EditText nameInput;
    private View validateButton;
    private View bindButton;
    private TextView passwordInput;
    private TextView bindFailText;
    private View bindIcon;
    private View bindText;

    private View validateLayout;
    private View bindLayout;

    private PreferenceManager2 accountStore;
    /**
     * Written by the password-check thread and read by the bind thread. Message 1, which reveals
     * the bind layout, is sent only after this field has been assigned.
     */
    private String encryptedPassword;

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation on every close, including the close triggered by message 2
        // after a successful bind.
        overridePendingTransition(R.anim.pos_nomove, R.anim.wallet_bindind_alipay_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // can only be installed after that.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pos_wallet_binding);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title);
        setTitleTextViewHideRightView(R.string.pos_wallet_reflect_add_alipay);
        initValidateView();
        initBindView();
    }

    private void initBindView() {
        accountStore = new PreferenceManager2(this);
        bindLayout = findViewById(R.id.binding_l);
        accountInput = (EditText) bindLayout.findViewById(R.id.account);
        nameInput = (EditText) bindLayout.findViewById(R.id.name);
        TextWatcher tw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves both fields, so the button is enabled only when both account
                // and name are non-empty. Whitespace counts as content here, even though the
                // thread trims it later.
                bindButton.setEnabled(accountInput.length() > 0 && nameInput.length() > 0);
            }
        };
        accountInput.addTextChangedListener(tw);
        nameInput.addTextChangedListener(tw);
        bindFailText = bindLayout.findViewById(R.id.binding_fail);
        bindButton = bindLayout.findViewById(R.id.bind);
        bindButton.setEnabled(false);
        bindIcon = bindButton.findViewById(R.id.bind_icon);
        bindText = bindButton.findViewById(R.id.bind_text);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The spinner icon doubles as a busy flag: while it is visible, a second tap shows
                // a toast instead of starting another thread. Message -2 hides the icon again.
                if (bindIcon.getVisibility() == View.VISIBLE) {
                    ToastUtils.INSTANCE.showResource(BindingAlipay.this, R.string.pos_wallet_reflect_binding_executing_noWorry);
                } else {
                    bindIcon.setVisibility(View.VISIBLE);
                    bindText.setVisibility(View.GONE);
                    new Thread() {
                        public void run() {
                            // Set at the start of run, so the stored name belongs to whichever
                            // bind thread began most recently.
                            bindThreadName = getName();
                            super.run();
                            final String name = nameInput.getText().toString().trim();
                            String account = accountInput.getText().toString().trim();
                            // A null return means success; any non-null value is the error text
                            // shown by message -2.
                            final String errorMessage = PayTypeItemLayout.bindAlipay(accountStore.getShopId(), name, account, encryptedPassword);
                            // Results from a superseded thread, or from one finishing while the
                            // activity is closing, are dropped.
                            if (getName() == bindThreadName && !isFinishing()) {
                                if (errorMessage == null) {
                                    // The account is saved on the background thread before the
                                    // finish message is sent, so the stored account is in place by
                                    // the time the screen closes.
                                    accountStore.saveAlipayAccount(name, account);
                                    handler.sendEmptyMessage(2);
                                } else {
                                    handler.obtainMessage(-2, errorMessage).sendToTarget();
                                }
                            }
                        }
                    }.start();
                }
            }
        });
    }

    private void initValidateView() {
        validateLayout = findViewById(R.id.validate_password);
        validateFailText = validateLayout.findViewById(R.id.validate_fail);
        validateButton = validateLayout.findViewById(R.id.validate);
        validateButton.setEnabled(false);
        // The listener reads validateIconView and validateTextView only when tapped, so assigning
        // those fields a few lines later is enough.
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Same busy check as the bind button. Message -1 hides the icon but message 1
                // leaves it visible, so after a successful check further taps only show the toast.
                if (validateIconView.getVisibility() == View.VISIBLE) {
                    ToastUtils.INSTANCE.showResource(BindingAlipay.this, R.string.pos_wallet_reflect_verification_executing_noWorry);
                } else {
                    validateIconView.setVisibility(View.VISIBLE);
                    validateTextView.setText(R.string.pos_wallet_reflect_verification_executing);
                    new Thread() {
                        public void run() {
                            validateThreadName = getName();
                            super.run();
                            try {
                                // Failure is signalled by throwing AlipayLayout, whose message
                                // becomes the text of message -1.
                                encryptedPassword = PayTypeItemLayout.verifyPassword(false, passwordInput.getText().toString());

                                if (getName() != validateThreadName || isFinishing()) {
                                    return;
                                }
                                handler.sendEmptyMessage(1);
                            } catch (final AlipayLayout e) {
                                e.printStackTrace();
                                handler.obtainMessage(-1, e.getMessage()).
                                        sendToTarget();
                            }
                        }
                    }.start();
                }
            }
        });
        validateIconView = validateButton.findViewById(R.id.validate_icon);
        validateTextView = validateButton.findViewById(R.id.validate_text);
        passwordInput = validateLayout.findViewById(R.id.password);
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateButton.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * which lets the worker threads hand results back for UI updates.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 2:
                    BindingAlipay.this.finish();
                    break;
                case 1:
                    // Slides the bind layout in from the right edge: the animation starts one
                    // screen width to the right and moves to its resting position over 300 ms.
                    bindLayout.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(getResources().getDisplayMetrics().widthPixels, 0, 0, 0);
                    animation.setDuration(300);
                    bindLayout.startAnimation(animation);
                    break;
                case -1:
                    // Turns the message object into display text and restores the button label so
                    // the check can be retried.
                    validateFailText.setText("" + msg.obj);
                    validateIconView.setVisibility(View.GONE);
                    validateTextView.setText(R.string.pos_wallet_reflect_verification);
                    break;
                case -2:
                    bindFailText.setText("" + msg.obj);
                    bindIcon.setVisibility(View.GONE);
                    bindText.setVisibility(View.VISIBLE);
                    break;
            }

        }

    };
}
