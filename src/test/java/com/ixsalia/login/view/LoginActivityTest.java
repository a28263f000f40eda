package com.ixsalia.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** Job B1/B2: sign in with the shop's account, accept the agreement, go on to the data download. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static Intent waitForNextActivity(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void signInThenAgreementLeadsToDownload() throws Exception {
        StartProgram.useStandInServer();
        StandInServer.STORE.put("account/13800000001", "{\"password\":\"secret\",\"shop_id\":\"88\",\"shop_name\":\"Corner\"}");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 200 && ((TextView) login.findViewById(R.id.tv_login_error)).length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals("account or password is wrong", ((TextView) login.findViewById(R.id.tv_login_error)).getText().toString());

        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForNextActivity(login);
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        PreferenceManager2 preferences = new PreferenceManager2(login);
        assertEquals("13800000001", preferences.getUserName());
        assertTrue(preferences.isLoggedIn());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        Button agree = agreement.findViewById(R.id.bt_agree);
        assertTrue(!agree.isEnabled());
        agreement.findViewById(R.id.ly_agree).performClick();
        agree.performClick();
        assertEquals("com.ixsalia.pos.PosDownloaderAfterLogin",
                shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
    }
}
