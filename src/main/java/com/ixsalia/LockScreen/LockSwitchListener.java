/*
 * Follows the lock switch on the manage screen. When it is checked, the password row is shown, the
 * switch row gets its opened background, and the field is refilled with the password given at
 * construction.
 */
package com.ixsalia.LockScreen;

import android.view.View;
import android.widget.CompoundButton;

import com.ixsalia.diamond.R;

/** Shows the password row while the lock is switched on, filled with the stored password. */
class LockSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final LockScreenManage activity;
    private final String password;

    LockSwitchListener(LockScreenManage activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.show_lock_screen_pwd.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        activity.show_lock_screen_open.setBackgroundResource(isChecked ? R.anim.shape_rounded_rectangle_up : R.anim.shape_rounded_rectangle);
        // Unchecking only hides the row. Whatever is typed stays in the field and is saved with
        // the switch off.
        if (isChecked) {
            activity.et_lock_screen_pwd.setText(password);
        }
    }
}
