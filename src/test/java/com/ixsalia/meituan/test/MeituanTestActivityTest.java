package com.ixsalia.meituan.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.meituan.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** The Meituan test harness: "receive" sends a fake Meituan order message for the shop once each interval until "stop". */
@RunWith(RobolectricTestRunner.class)
public class MeituanTestActivityTest {

    @Test
    public void receiveSendsAFakeMessageForTheShopEachInterval() throws Exception {
        StartProgram.useStandInServer();
        try {
            MeituanTestActivity screen = Robolectric.buildActivity(MeituanTestActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.etShopid)).setText("86");
            ((EditText) screen.findViewById(R.id.etCount)).setText("3");
            ((EditText) screen.findViewById(R.id.etTime)).setText("2");
            screen.findViewById(R.id.receiveButton).performClick();
            // Moves the main looper's clock 2 simulated seconds ahead so a timed send can run.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            TextView result = screen.findViewById(R.id.tvResult);
            StartProgram.waitFor(() -> result.getText().length() > 0);
            screen.findViewById(R.id.stopButton).performClick();
            // Ten more simulated seconds after stop, so any sends still scheduled would run before
            // the result is read.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

            assertEquals(1, new JSONObject(result.getText().toString()).getInt("kept"));
            // The key holds shop id 86 and 1. The count was typed as text and is stored as the
            // string "3".
            JSONObject sent = new JSONObject(StandInServer.STORE.get("takeaway.meituanMessage.86.1").toString());
            assertEquals("receive", sent.getString("type"));
            assertEquals("3", sent.getString("count"));
            assertTrue(((TextView) screen.findViewById(R.id.tvTime)).getText().toString().endsWith("ms"));
        } finally {
            StandInServer.stop();
        }
    }
}
