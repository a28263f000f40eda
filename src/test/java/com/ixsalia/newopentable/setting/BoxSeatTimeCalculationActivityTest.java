package com.ixsalia.newopentable.setting;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.opentable.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Table time charging: the box-seat time screen shows the shop's timer rule from the server; a changed hourly fee is saved there. */
@RunWith(RobolectricTestRunner.class)
public class BoxSeatTimeCalculationActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theShopsRuleIsShownAndAChangedFeeIsSaved() throws Exception {
        StartProgram.useStandInServer();
        String key = "table.setting." + RootApplication.getIxsaliaPreferenceManager().getShopId();
        // The seed has id 7, the timer on, an hourly fee of 12.5, timer rule 1 and printing off.
        StandInServer.STORE.put(key, new JSONObject().put("id", 7).put("isOpenTimer", 1).put("everyHourFee", 12.5)
                .put("timerRule", 1).put("isOpenPrint", 0).toString());

        BoxSeatTimeCalculationActivity activity = Robolectric.buildActivity(BoxSeatTimeCalculationActivity.class).setup().get();
        EditText fee = activity.findViewById(R.id.et_default_hourly_rate);
        // The field stays empty until the server's rule arrives.
        waitFor(() -> fee.getText().length() > 0);
        assertEquals("12.5", fee.getText().toString());
        // Timer rule 1 is expected to show as the second rule's toggle being checked.
        assertTrue(((IconFontToggleButton) activity.findViewById(R.id.table_time_rule_icon_second)).isChecked());

        fee.setText("30");
        activity.findViewById(R.id.title_right_text).performClick();
        // The wait matches stored text, so it ends only once the fee is written exactly as
        // "everyHourFee":30.
        waitFor(() -> StandInServer.STORE.get(key).toString().contains("\"everyHourFee\":30"));

        JSONObject saved = new JSONObject(StandInServer.STORE.get(key).toString());
        assertEquals(30.0, saved.getDouble("everyHourFee"), 0);
        // Only the fee changed. The id, the timer switch and the rule are carried over from the
        // seed.
        assertEquals(7, saved.getLong("id"));
        assertEquals(1, saved.getInt("isOpenTimer"));
        assertEquals(1, saved.getInt("timerRule"));
        // Saving is expected to close the screen.
        waitFor(activity::isFinishing);
    }
}
