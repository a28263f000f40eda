package com.ixsalia.LockScreen;

import android.text.Editable;
import com.ixsalia.ui.SimpleTextWatcher;
import com.ixsalia.util.PreferenceStore;

/**
 * Shows one dot per digit typed, and unlocks (stops the service, which removes its window) once
 * the digits are the stored lock password.
 */
class PasswordTextWatcher extends SimpleTextWatcher {
    private final LockScreenService service;

    PasswordTextWatcher(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            dots.append('●');
        }
        service.lock_pwd_show.setText(dots);
        PreferenceStore store = new PreferenceStore(service);
        String password = store.getLockScreenPassword();
        store.close();
        if (s.length() > 0 && s.toString().equals(password)) {
            service.stopSelf();
        }
    }
}
