package com.ixsalia.milestone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AboutEndpoints;
import stubs.server.StandInServer;

/** Feedback: the feedback screen of the settings' about page sends the typed text to the server and closes. */
@RunWith(RobolectricTestRunner.class)
public class InputFeedbackTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void typedFeedbackReachesTheServer() throws Exception {
        StartProgram.useStandInServer();
        inputFeedback screen = Robolectric.buildActivity(inputFeedback.class).setup().get();
        EditText input = screen.findViewById(com.ixsalia.vip.R.id.if_feedback);
        // The padding checks trimming: the server should receive the text without the outer
        // spaces.
        input.setText("  the receipt prints twice  ");
        screen.findViewById(com.ixsalia.vip.R.id.title_right).performClick();

        // Sending is asynchronous; the screen finishing is the signal that it is done.
        StartProgram.waitFor(screen::isFinishing);
        // Exactly one record, so a single tap sent the feedback once.
        assertEquals(1, AboutEndpoints.feedback().size());
        JSONObject sent = AboutEndpoints.feedback().get(0);
        assertEquals("the receipt prints twice", sent.getString("feedbackContent"));
        assertEquals("COMMENT", sent.getString("submitType"));
        assertTrue(input.getText().toString().isEmpty());
    }
}
