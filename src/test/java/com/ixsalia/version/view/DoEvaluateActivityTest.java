/*
 * Drives the version-evaluation screen in Robolectric against StandInServer. Each test builds the
 * screen, fills the rating bar and feedback field, and presses the title bar's right button. It
 * then checks what VersionEndpoints recorded, which hints show, or the latest toast. The answer
 * comes back later, so the tests wait on a condition with StartProgram.waitFor instead of
 * asserting right after the click. The success path follows the started intent into
 * MyEvaluationActivity, so the two screens are checked as one flow.
 */
package com.ixsalia.version.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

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

/** The clerk rates a version and writes an evaluation; the server gets it, and "my evaluation" shows it back. */
@RunWith(RobolectricTestRunner.class)
public class DoEvaluateActivityTest {

    /**
     * Runs after every test, pass or fail, so a server started by one test is stopped before the
     * next begins.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void submittedEvaluationReachesTheServerAndShowsAsMine() throws Exception {
        // Set up before the screen is built, so the screen's request goes to StandInServer and
        // VersionEndpoints can record it.
        StartProgram.useStandInServer();
        // Both extras are read by the screen; the version id "125" must come back unchanged as
        // versionId in the sent body.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DoEvaluateActivity.class)
                .putExtra("FROM", 2).putExtra("version_id", "125");
        DoEvaluateActivity screen = Robolectric.buildActivity(DoEvaluateActivity.class, open).setup().get();
        ((RatingBar) screen.findViewById(R.id.ranks)).setRating(4.5f);
        ((EditText) screen.findViewById(R.id.if_feedback)).setText("  prints faster  ");
        screen.findViewById(R.id.title_right).performClick();

        // The screen finishes once submission succeeds, so waiting on isFinishing ensures the
        // request was recorded before evaluations() is read.
        StartProgram.waitFor(screen::isFinishing);
        JSONObject sent = VersionEndpoints.evaluations().get(0);
        assertEquals("125", sent.getString("versionId"));
        // A rating of 4.5 arrives as "4": the half star is dropped, and the next screen shows the
        // same 4.
        assertEquals("4", sent.getString("ranks"));
        // The typed "  prints faster  " arrives without its surrounding spaces.
        assertEquals("prints faster", sent.getString("titles"));

        // On success the screen starts MyEvaluationActivity; that exact intent is built into the
        // next screen, carrying whatever extras the first screen put on it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyEvaluationActivity.class.getName(), next.getComponent().getClassName());
        MyEvaluationActivity mine = Robolectric.buildActivity(MyEvaluationActivity.class, next).setup().get();
        TextView text = mine.findViewById(R.id.my_evaluation_text);
        // The text is filled only after the next screen's own answer arrives, hence the wait;
        // contentEquals compares against the CharSequence directly.
        StartProgram.waitFor(() -> "prints faster".contentEquals(text.getText()));
        // A delta of 0 demands exactly 4 stars.
        assertEquals(4f, ((RatingBar) mine.findViewById(R.id.my_evaluation_ranks)).getRating(), 0f);
    }

    /** Both checks run on one press: no stars and blank text show both hints, and nothing is sent. */
    @Test
    public void unratedBlankEvaluationShowsBothHintsAndSendsNothing() throws Exception {
        StartProgram.useStandInServer();
        // No extras are given: validation runs before any request, so no version id is needed.
        DoEvaluateActivity screen = Robolectric.buildActivity(DoEvaluateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.if_feedback)).setText("   ");
        screen.findViewById(R.id.title_right).performClick();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ranksHint).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedbackHint).getVisibility());
        // Checked right after the click with no wait, showing that failed validation starts no
        // request at all.
        assertTrue(VersionEndpoints.evaluations().isEmpty());
    }

    /** The server answers the evaluation with an error status: the server-failure text shows and the screen stays. */
    @Test
    public void anErrorAnswerShowsTheServerFailureText() throws Exception {
        StartProgram.useStandInServer();
        // A handler that throws makes StandInServer answer this route with an error instead of
        // recording the evaluation.
        StandInServer.register("/version/comment", request -> {
            throw new IllegalStateException("server busy");
        });
        DoEvaluateActivity screen = Robolectric.buildActivity(DoEvaluateActivity.class).setup().get();
        ((RatingBar) screen.findViewById(R.id.ranks)).setRating(3f);
        ((EditText) screen.findViewById(R.id.if_feedback)).setText("prints faster");
        screen.findViewById(R.id.title_right).performClick();

        // Read from the screen's own resources, so the check holds whatever locale they resolve
        // to.
        String failure = screen.getString(R.string.pos_upgrade_server_process_fail);
        StartProgram.waitFor(() -> failure.contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
    }
}
