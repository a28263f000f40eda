package com.ixsalia.LockScreen;

import android.view.View;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.util.PreferenceStore;

/** Saves the lock switch and the password typed on the manage screen, then closes it. */
class SubmitClickListener implements View.OnClickListener {
    private final LockScreenManage activity;

    SubmitClickListener(LockScreenManage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore store = new PreferenceStore(activity);
        store.setLockScreen(activity.lockSwitch.isChecked(), activity.et_lock_screen_pwd.getText().toString());
        store.close();
        Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
