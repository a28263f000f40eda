package com.ixsalia.login.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/**
 * The login screen's account history: the accounts signed in before are offered, the last one filled in; a
 * deleted one is gone from the list, a picked one fills the account field, and the deleted one is not kept after the
 * next sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountHistoryTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aDeletedAccountIsNotKeptAfterTheNextSignIn() throws Exception {
        StartProgram.useStandInServer();
        StandInServer.STORE.put("account/13800000108", "{\"password\":\"secret\",\"shop_id\":\"108\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(LoginActivity.ACCOUNT_HISTORY, "13800000001,13800000108").commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView account = login.findViewById(R.id.et_phone);
        assertEquals("13800000001", account.getText().toString());
        ListAdapter accounts = account.getAdapter();
        // the clerk types the accounts' common start: the drop-down offers both kept accounts
        account.setText("138");
        StartProgram.waitFor(() -> accounts.getCount() == 2);

        accounts.getView(0, null, null).findViewById(R.id.ivDelete).performClick();
        assertEquals(1, accounts.getCount());
        accounts.getView(0, null, null).performClick();
        assertEquals("13800000108", account.getText().toString());

        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 200 && shadowOf(login).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000108", RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString(LoginActivity.ACCOUNT_HISTORY, ""));
    }
}
