package com.ixsalia.LockScreen;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixsalia.util.PreferenceStore;

/**
 * Shows one dot per digit typed, and unlocks (stops the service, which removes its window) once
 * the digits are the stored lock password.
 */
class PasswordTextWatcher implements TextWatcher {
    private final LockScreenService service;

    PasswordTextWatcher(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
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
