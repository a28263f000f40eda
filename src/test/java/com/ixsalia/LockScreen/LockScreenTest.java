/*
 * Checks the lock screen from both ends. LockScreenManage saves the switch and password to
 * PreferenceStore and finishes. LockScreenService reads the stored password, masks each digit
 * typed, and stops itself only once the typed digits match. The forgotten-password form shows the
 * stored user name and stops the service only for the stored account password.
 */
package com.ixsalia.LockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ixsalia.diamond.R;
import com.ixsalia.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen is switched on with a password, and only that password (or the account) unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Test
    public void manageScreenSavesTheSwitchAndPassword() {
        LockScreenManage screen = Robolectric.buildActivity(LockScreenManage.class).setup().get();
        // Turns the switch on before the password is typed and saved.
        screen.findViewById(R.id.openlockscreen).performClick();
        ((EditText) screen.findViewById(R.id.et_lock_screen_pwd)).setText("1234");
        // The title bar's help button, from the eleme R class, is the control that saves here.
        screen.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn).performClick();
        PreferenceStore store = new PreferenceStore(screen);
        assertTrue(store.isLockScreenEnabled());
        assertEquals("1234", store.getLockScreenPassword());
        // The screen finishes after saving.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyTheStoredPasswordUnlocks() {
        // Stores the lock as enabled with password "12" before the service is created, so it
        // starts with that password.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setLockScreen(true, "12");
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        service.lockView.findViewById(R.id.btnPosPayNumber1).performClick();
        service.lockView.findViewById(R.id.btnPosPayNumber3).performClick();
        // Each digit is shown as one mask character, so "1" and "3" give two.
        assertEquals("●●", service.lock_pwd_show.getText().toString());
        // "13" does not match, so the service keeps running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.lockView.findViewById(R.id.btnPosDel).performClick();
        service.lockView.findViewById(R.id.btnPosPayNumber2).performClick();
        // Deleting the "3" and adding "2" gives "12", which matches, so the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void forgottenPasswordNeedsTheSignedInAccount() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Stores the signed-in account that the forgotten-password form checks against.
        store.edit().putString("userName", "anna").putString("password", "secret").apply();
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        // The form is filled in with the stored user name.
        assertEquals("anna", service.fogot_user.getText().toString());
        service.fogot_pwd.setText("wrong");
        service.fogot_btn.performClick();
        // A wrong password leaves the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.fogot_pwd.setText("secret");
        service.fogot_btn.performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
