package com.ixsalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.ixsalia.infrastructure.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

import stubs.server.AboutEndpoints;
import stubs.server.StandInServer;

/** Feedback on an upgrade's feature (Q7): the dialog sends the typed text with the picked feature and closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void featureFeedbackReachesTheServer() throws Exception {
        StartProgram.useStandInServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The value under the "feature" key is what the sent body's "feature" field must echo.
        HashMap<String, String> feature = new HashMap<>();
        feature.put("feature", "faster receipts");
        FeedbackDialog dialog = new FeedbackDialog(host, 0, R.layout.dialog_feature_feedback, 0,
                Collections.singletonList(feature), "SUGGEST");
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(" please keep it ");
        dialog.findViewById(R.id.btnSend).performClick();

        // Sending is asynchronous, so the test polls until the endpoint holds exactly one body.
        StartProgram.waitFor(() -> AboutEndpoints.feedback().size() == 1);
        JSONObject sent = AboutEndpoints.feedback().get(0);
        assertEquals("faster receipts", sent.getString("feature"));
        assertEquals("SUGGEST", sent.getString("submitType"));
        // The leading and trailing spaces typed above are gone, so the content is trimmed before
        // sending.
        assertEquals("please keep it", sent.getString("feedbackContent"));
        assertFalse(dialog.isShowing());
    }
}
