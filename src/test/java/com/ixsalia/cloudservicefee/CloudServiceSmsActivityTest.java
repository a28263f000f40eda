/*
 * Checks CloudServiceSmsActivity against StandInServer. start() builds the intent for phone
 * 13000000001, and the send button stores a code under member.smsCode plus the phone. A wrong code
 * toasts "wrong code" and keeps the screen open. The stored code binds the phone, finishes the
 * screen and saves the phone in the preference manager.
 */
package com.ixsalia.cloudservicefee;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.start.StartProgram;
import com.ixsalia.diamond.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Phone binding: the code sent by SMS binds the phone to the cloud service account; a wrong code does not. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceSmsActivityTest {

    /**
     * Runs after each test, even a failing one, so no server is left running for the next test.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theSentCodeBindsThePhone() throws Exception {
        StartProgram.useStandInServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches from a host activity; the started intent is taken from the host's shadow
        // and used to build the screen.
        CloudServiceSmsActivity.start(host, "13000000001", false);
        CloudServiceSmsActivity screen = Robolectric.buildActivity(CloudServiceSmsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_cloud_sms_send).performClick();
        // Sending is asynchronous, so the code exists only once this key appears.
        waitFor(() -> StandInServer.STORE.containsKey("member.smsCode.13000000001"));

        EditText code = screen.findViewById(R.id.et_cloud_sms_code);
        code.setText("wrong");
        screen.findViewById(R.id.btn_cloud_sms_bind).performClick();
        waitFor(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // The right code is read back from the store, so no fixed value is needed.
        code.setText(StandInServer.STORE.get("member.smsCode.13000000001").toString());
        screen.findViewById(R.id.btn_cloud_sms_bind).performClick();
        waitFor(screen::isFinishing);
        // After binding, the phone is kept as the user's phone and the success string is shown as
        // a toast.
        assertEquals("13000000001", RootApplication.getIxsaliaPreferenceManager().getUserPhone());
        assertEquals(screen.getString(R.string.cloud_sms_bind_success), ShadowToast.getTextOfLatestToast());
    }
}
