package com.ixsalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.util.logger.AliLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;
import stubs.server.UtilEndpoints;

/** Job S2: an abnormal event of the till goes to the log service with its kind and text. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @After
    public void stopServer() {
        // The endpoint is static, so it is reset here to keep one test's server address from
        // reaching the next test.
        AliLog.endpoint = null;
        StandInServer.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anAbnormalEventReachesTheLogService() throws Exception {
        AliLog.endpoint = StandInServer.start() + "log/upload";

        CommonUtil.sendLog(AliLog.Source.ANDROID_CLIENT, CommonUtil.LogType.POS_ABNORMAL_LOG, "timer stopped");

        List<Map<String, String>> lines = null;
        // Polls up to 100 times with 50 ms pauses, about five seconds in all, because the lines
        // may only reach the store after sendLog has returned.
        for (int i = 0; i < 100 && lines == null; i++) {
            lines = (List<Map<String, String>>) StandInServer.STORE.get(UtilEndpoints.LOG_LINES);
            if (lines == null) Thread.sleep(50);
        }
        assertEquals(1, lines.size());
        assertEquals("timer stopped", lines.get(0).get("content"));
        assertEquals("POS_ABNORMAL_LOG", lines.get(0).get("event"));
        assertEquals("ANDROID_CLIENT", lines.get(0).get("clientType"));
    }

    @Test
    public void aLogServiceThatCannotBeReachedIsReportedAsNotSent() {
        // Port 1 on the loopback address, where the test expects no listener, so the connection
        // fails.
        AliLog.endpoint = "http://127.0.0.1:1/log/upload";
        AliLog log = new AliLog.Builder().useDefaults().build();
        assertFalse(log.send("x", log.createFields(3, 0, "", "", "e", "s")));
        AliLog.endpoint = null;
        // With the endpoint cleared to null, the same send reports true.
        assertTrue(log.send("x", log.createFields(3, 0, "", "", "e", "s")));
    }
}
