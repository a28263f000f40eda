/*
 * Records one login session with a request stage, a response stage and a successful finish. It
 * waits until the tracker reports four entries, then opens the log screen and checks the row
 * count, the status label and the type shown on the second row.
 */
package com.ixsalia.login.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.db.loginlog.LoginLogEntity;
import com.ixsalia.db.loginlog.LoginLogSession;
import com.ixsalia.db.loginlog.LoginLogTracker;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login event log: the steps of a login attempt are listed with the attempt's outcome. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogActivityTest {

    @Test
    public void theStepsOfALoginAreListed() throws Exception {
        // These four calls, the session start, two stages and the finish, are what the wait below
        // counts as four entries.
        LoginLogSession login = LoginLogSession.startSession("account 13812345678");
        login.startStage("AUTH", "REQUEST", LoginLogEntity.STATUS_NORMAL, "sign in");
        login.endStage("AUTH", "RESPONSE", LoginLogEntity.STATUS_NORMAL, "signed in");
        login.finishSuccess("main screen");
        // Polls until loadAllEntries emits a list of four, so the screen is only built once every
        // entry is there to be listed.
        StartProgram.waitFor(() -> LoginLogTracker.loadAllEntries().blockingFirst().size() == 4);

        LoginLogActivity log = Robolectric.buildActivity(LoginLogActivity.class).setup().get();
        RecyclerView rows = log.findViewById(R.id.rv_login_log);
        // Lets the list lay out its rows, so getChildAt below finds a child view and not null.
        StartProgram.waitForRows(rows);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(log.getString(R.string.login_log_status_success),
                ((TextView) log.findViewById(R.id.tv_login_log_status)).getText().toString());
        // The assertion expects the REQUEST stage at child index 1, the second row.
        TextView request = rows.getChildAt(1).findViewById(R.id.tv_login_log_type);
        assertEquals(log.getString(R.string.login_log_type_request), request.getText().toString());
    }
}
