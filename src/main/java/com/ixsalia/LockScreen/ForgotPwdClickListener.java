package com.ixsalia.LockScreen;

import android.view.View;

/** "Forgot password": swaps the keypad for the account sign-in form. */
class ForgotPwdClickListener implements View.OnClickListener {
    private final LockScreenService service;

    ForgotPwdClickListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.show_lock_view.setVisibility(View.GONE);
        service.show_fogot_view.setVisibility(View.VISIBLE);
    }
}
