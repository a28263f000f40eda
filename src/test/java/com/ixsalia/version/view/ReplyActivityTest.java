/*
 * Follows the same pattern for the reply screen. With StandInServer in place, a typed reply is
 * submitted through the title bar's right button. The test then checks either the recorded body or
 * the failure toast. Success is detected by the screen finishing, after which
 * VersionEndpoints.replies() holds the sent JSON.
 */
package com.ixsalia.version.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.ixsalia.infrastructure.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;
import stubs.server.VersionEndpoints;

/** The clerk replies about a version; the server gets the reply and the screen closes on its "reply success". */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void replyReachesTheServerAndTheScreenCloses() throws Exception {
        StartProgram.useStandInServer();
        // The version id passes through unchanged and is expected as versionId in the reply body.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("version_id", "125");
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.if_feedback)).setText("thanks, fixed for us");
        screen.findViewById(R.id.title_right).performClick();

        // Waiting for the screen to finish means the reply was answered before replies() is read.
        StartProgram.waitFor(screen::isFinishing);
        JSONObject sent = VersionEndpoints.replies().get(0);
        assertEquals("125", sent.getString("versionId"));
        // The reply text travels under the key content, unlike the evaluation screen's titles.
        assertEquals("thanks, fixed for us", sent.getString("content"));
    }

    /** The server answers the reply with an error status: the server-failure text shows and the screen stays. */
    @Test
    public void anErrorAnswerShowsTheServerFailureText() throws Exception {
        StartProgram.useStandInServer();
        // The throwing handler makes only /version/reply fail; the after-method stops the server
        // for the next test.
        StandInServer.register("/version/reply", request -> {
            throw new IllegalStateException("server busy");
        });
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.if_feedback)).setText("thanks, fixed for us");
        screen.findViewById(R.id.title_right).performClick();

        String failure = screen.getString(R.string.pos_upgrade_server_process_fail);
        // The toast appears only after the failed answer arrives, so the test waits;
        // String.valueOf turns a missing toast into "null" rather than throwing.
        StartProgram.waitFor(() -> failure.contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
    }
}
