/*
 * Removes the last character of the lock screen's password field, editing the Editable in place so
 * the text watcher redraws the dots.
 */
package com.ixsalia.LockScreen;

import android.text.Editable;
import android.view.View;

/** The delete key: removes the last digit typed. */
class DeleteClickListener implements View.OnClickListener {
    private final LockScreenService service;

    DeleteClickListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        Editable text = service.lock_pwd.getText();
        // On an empty field there is nothing to remove.
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }
}
