/*
 * Hides the account sign-in form and shows the keypad again in the lock screen service's window.
 * This reverses the swap that ForgotPwdClickListener makes.
 */
package com.ixsalia.LockScreen;

import android.view.View;

/** Back from the account form to the keypad. */
class ForgotBackClickListener implements View.OnClickListener {
    private final LockScreenService service;

    ForgotBackClickListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.show_fogot_view.setVisibility(View.GONE);
        service.show_lock_view.setVisibility(View.VISIBLE);
    }
}
