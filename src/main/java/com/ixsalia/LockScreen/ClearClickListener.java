/*
 * Clears the lock screen's password field. The text watcher then sees empty input, which never
 * unlocks.
 */
package com.ixsalia.LockScreen;

import android.view.View;

/** The clear key: empties the password typed. */
class ClearClickListener implements View.OnClickListener {
    private final LockScreenService service;

    ClearClickListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.lock_pwd.setText("");
    }
}
