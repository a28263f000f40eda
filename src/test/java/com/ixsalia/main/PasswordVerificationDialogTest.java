/*
 * Seeds two cashiers in different shops and opens the return's password dialog for shop 61. It
 * checks that only that shop's cashier is offered. The other shop's password must be refused with
 * a toast and leave the dialog open. The offered cashier's password must run the callback and
 * close the dialog.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.util.base64.Md5Signer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The return's password check: it offers the shop's cashiers and lets the return go on only with the chosen one's password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordVerificationDialogTest {

    /**
     * Set only by the dialog's success callback, so false after the wrong password shows the
     * callback did not run.
     */
    private boolean verified;

    @Test
    public void theCashiersPasswordLetsTheReturnGoOnAndAWrongOneIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shop 61 is the shop whose cashiers the dialog offers; row 502 belongs to shop 62 and
        // must not appear.
        new PreferenceManager2(activity).setShopId("61");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // Stored passwords are MD5 hashes while the plain text is typed, so accepting "2468" shows
        // the dialog compares against the hash.
        db.execSQL("insert into T_USER (_id,nShopID,sUserName,sUserPhone,sUserPassword) values (?,?,?,?,?)",
                new Object[]{501, 61, "Ann", "13800000001", Md5Signer.md5("2468")});
        db.execSQL("insert into T_USER (_id,nShopID,sUserName,sUserPhone,sUserPassword) values (?,?,?,?,?)",
                new Object[]{502, 62, "Other shop", "13800000002", Md5Signer.md5("1111")});

        PasswordVerificationDialog dialog = new PasswordVerificationDialog(activity, () -> verified = true);
        dialog.show();
        // Ann is the only cashier of shop 61, so hers is the name shown.
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.type)).getText().toString());

        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("1111");
        dialog.findViewById(R.id.sure).performClick();
        // Runs any work posted by the click before the flag and the latest toast are read.
        ShadowLooper.idleMainLooper();
        assertFalse(verified);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.l_loginAlertPasswordFeedback), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("2468");
        // No idle follows this click, so the callback and the dismissal are expected to happen
        // during the click itself.
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(verified);
        assertFalse(dialog.isShowing());
    }
}
