package com.ixsalia.report.ui;

import android.content.Context;

/**
 * The return authority check of the order details screen (not in the first commit; written from its caller):
 * a cashier without the return right has an account holder confirm with a password (the shop's password
 * check, PasswordVerifyDialog); once it passes, the return goes on.
 */
class AuthorityDialog extends PasswordVerifyDialog {

    interface AuthorityCallback {
        void onVerified();
    }

    AuthorityDialog(Context context, AuthorityCallback callback) {
        super(context);
        setListener(new VerifyCallback() {
            @Override
            public void onSuccess() {
                callback.onVerified();
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
