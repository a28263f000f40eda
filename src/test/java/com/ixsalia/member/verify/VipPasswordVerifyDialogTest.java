package com.ixsalia.member.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.entity.VipPasswordEntity;
import com.ixsalia.pos.PasswordVerifyDialog;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.base64.Md5Signer;
import com.ixsalia.vip.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** The member's password at checkout: a wrong password keeps the dialog open, the member's own lets the sale go on. */
@RunWith(RobolectricTestRunner.class)
public class VipPasswordVerifyDialogTest {

    /**
     * Boxed so that null means the callback has not run yet. The tests assert null after a wrong
     * password and poll for non-null after a server round trip. JUnit creates a new instance for
     * each test, so it starts as null in every test.
     */
    private Boolean verified;

    @Test
    public void onlyTheMembersPasswordLetsTheSaleGoOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VipEntity member = new VipEntity(7, "C007", "Ann", "13800000007", 0, 1, 0, 1);
        member.vipPasswordEntity = new VipPasswordEntity("{\"isOpen\":\"true\",\"password\":\"2468\"}");
        // The lambda stores whatever success value the dialog reports.
        VipPasswordVerifyDialog dialog = new VipPasswordVerifyDialog(activity, member, success -> verified = success);
        dialog.showForVip(member);

        ((EditText) dialog.findViewById(R.id.et_vip_password)).setText("2469");
        // "2469" differs from the stored "2468" by one digit.
        dialog.findViewById(R.id.sure).performClick();
        // Runs posted main-thread work, such as showing the toast, before the checks.
        ShadowLooper.idleMainLooper();
        // A wrong password must not call back at all, not even with false, so verified stays null.
        assertNull(verified);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_vip_password)).setText(" 2468 ");
        dialog.findViewById(R.id.sure).performClick();
        // Asserted right after the click, with no looper idle, so the callback and the dismiss are
        // expected within the click itself.
        assertTrue(verified);
        assertFalse(dialog.isShowing());
    }

    /** Forgot password, where the shop lets the till skip the merchant check: the new settings go to the member
     *  service, and turning the member's password off lets the sale go on (a new password keeps the check). */
    @Test
    public void passwordTurnedOffAfterForgettingLetsTheSaleGoOn() throws Exception {
        // Routes the member service calls to StandInServer, whose STORE is read at the end.
        StartProgram.useStandInServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit() writes synchronously, so the flag is in place before forgot is clicked.
        activity.getSharedPreferences("pos_preferences", Context.MODE_PRIVATE).edit().putBoolean("skipPasswordVerify", true).commit();
        VipEntity member = new VipEntity(8, "C008", "Bo", "13800000008", 0, 1, 0, 1);
        member.vipPasswordEntity = new VipPasswordEntity("{\"isOpen\":\"true\",\"password\":\"1357\"}");
        VipPasswordVerifyDialog dialog = new VipPasswordVerifyDialog(activity, member, success -> verified = success);
        dialog.showForVip(member);

        dialog.findViewById(R.id.forget).performClick();
        // Because skipPasswordVerify is set, the latest dialog is the password-settings dialog
        // itself, with no owner check in between.
        Dialog change = ShadowDialog.getLatestDialog();
        ((CheckBox) change.findViewById(R.id.cb_vip_password_open)).setChecked(false);
        change.findViewById(R.id.sure).performClick();
        // Saving goes through the server asynchronously, so the test waits for the callback.
        StartProgram.waitFor(() -> verified != null);

        assertTrue(verified);
        assertFalse(dialog.isShowing());
        // The member object passed in is updated in place.
        assertFalse(member.vipPasswordEntity.isOpen);
        // The stored record is a JSON string whose isOpen is the string "false".
        assertEquals("false", new JSONObject((String) StandInServer.STORE.get("member.password.1.8")).getString("isOpen"));
    }

    /** Forgot password, where the shop asks for the owner's password first: the owner's password opens the member's password settings. */
    @Test
    public void theOwnersPasswordOpensTheMembersPasswordSettings() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An owner row for shop 1 whose stored password is the MD5 of "8642". Typing "8642" in the
        // owner dialog must match it.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_USER (_id, nShopID, sUserName,"
                + " sUserPassword, nUserRole) values (601, 1, 'Owner', ?, 150001)", new Object[]{Md5Signer.md5("8642")});
        VipEntity member = new VipEntity(9, "C009", "Cy", "13800000009", 0, 1, 0, 1);
        member.vipPasswordEntity = new VipPasswordEntity("{\"isOpen\":\"true\",\"password\":\"1357\"}");
        VipPasswordVerifyDialog dialog = new VipPasswordVerifyDialog(activity, member, success -> verified = success);
        dialog.showForVip(member);

        // With no skip flag set, forgot first shows a PasswordVerifyDialog, as the next assertion
        // checks.
        dialog.findViewById(R.id.forget).performClick();
        Dialog owner = ShadowDialog.getLatestDialog();
        assertTrue(owner instanceof PasswordVerifyDialog);
        ((EditText) owner.findViewById(R.id.et_password)).setText("8642");
        owner.findViewById(R.id.sure).performClick();

        // The owner dialog closes, and the newest dialog then has the password-open checkbox, so
        // it is the settings dialog.
        assertFalse(owner.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cb_vip_password_open) instanceof CheckBox);
    }
}
