package com.ixsalia.LockScreen;

import android.view.View;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.util.PreferenceStore;

/**
 * Unlocks with the signed-in account instead of the lock password: the user name and the account
 * password must be the ones stored at sign-in.
 */
class ForgotSubmitClickListener implements View.OnClickListener {
    private final LockScreenService service;

    ForgotSubmitClickListener(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore store = new PreferenceStore(service);
        boolean match = service.fogot_user.getText().toString().equals(store.getUserName())
                && service.fogot_pwd.getText().toString().equals(store.getPassword());
        store.close();
        if (match) {
            service.stopSelf();
        } else {
            Toast.makeText(service, R.string.lock_screen_wrong_account, Toast.LENGTH_SHORT).show();
        }
    }
}
