package com.ixsalia.util.message.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsalia.util.AppGlobals;
import com.ixsalia.util.newmessage.entity.JsonEntry;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server-message poller's rules: when its timer counts as stalled, and how a status entry is read. */
@RunWith(RobolectricTestRunner.class)
public class MessagePollRulesTest {

    private static final LqkRequestMessageService.Companion POLL = LqkRequestMessageService.Companion;

    @After
    public void reset() {
        POLL.stopTimer();
        POLL.setRequestRange(120);
        AppGlobals.INSTANCE.setUseJiGuang(false);
    }

    private boolean restartAfterSilence(long seconds) {
        POLL.setLastMessageTime(System.currentTimeMillis() - seconds * 1000);
        return POLL.isNeedToRestart();
    }

    @Test
    public void aStoppedTimerAlwaysNeedsARestart() {
        POLL.stopTimer();
        POLL.setLastMessageTime(System.currentTimeMillis());
        assertTrue(POLL.isNeedToRestart());
    }

    @Test
    public void aRunningTimerRestartsOnlyAfterTheSilenceLimit() {
        Disposable timer = Disposables.empty();
        POLL.setTimerDisposable(timer);

        // Pulling mode: a fixed 70 s.
        assertFalse(restartAfterSilence(60));
        assertTrue(restartAfterSilence(75));

        // Push mode: the request range plus 10 s, the range never below 60 s.
        AppGlobals.INSTANCE.setUseJiGuang(true);
        POLL.setRequestRange(120);
        assertFalse(restartAfterSilence(125));
        assertTrue(restartAfterSilence(135));
        POLL.setRequestRange(30);
        assertFalse(restartAfterSilence(65));
        assertTrue(restartAfterSilence(75));
    }

    @Test
    public void aStatusEntryKeepsItsLastKeyAndReadsNonNumbersAsZero() throws Exception {
        JsonEntry entry = JsonEntry.Companion.fromJson(new JSONObject("{\"ONLINE_SYNC\":1}"));
        assertEquals("ONLINE_SYNC", entry.getKey());
        assertEquals(1, entry.getValue());
        assertEquals(0, JsonEntry.Companion.fromJson(new JSONObject("{\"SYNC\":\"yes\"}")).getValue());
        assertNull(JsonEntry.Companion.fromJson(new JSONObject("{}")));
    }
}
