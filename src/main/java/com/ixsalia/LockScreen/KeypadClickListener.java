package com.ixsalia.LockScreen;

import android.view.View;

/** A digit key of the lock screen: adds the digit in the key's tag to the password typed. */
class KeypadClickListener implements View.OnClickListener {
    private final LockScreenService service;

    KeypadClickListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.lock_pwd.append(String.valueOf(v.getTag()));
    }
}
