package com.ixsalia.util.message.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixsalia.main.PosActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.AppGlobals;
import com.ixsalia.util.device.DeviceIdProvider;
import com.ixsalia.util.newmessage.entity.JsonEntry;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.UtilEndpoints;

/** The server-message poller (job A2): its pull from the program's start, when its timer counts as stalled, and how a status entry is read. */
@RunWith(RobolectricTestRunner.class)
public class MessagePollRulesTest {

    private static final LqkRequestMessageService.Companion POLL = LqkRequestMessageService.Companion;

    @After
    public void reset() {
        POLL.stopTimer();
        POLL.setRequestRange(120);
        AppGlobals.INSTANCE.setUseJiGuang(false);
        RxJavaPlugins.reset();
        StandInServer.stop();
    }

    /**
     * Job A2 on a till without USB host: the program starts with its domain list on the stand-in server; the main
     * screen's timer starts the message service, whose pull fetches the message the server holds for the till and
     * hands it to the program's handler of its type (a notification is broadcast to the screens).
     */
    @Test
    public void aTillWithoutUsbHostPullsTheServersMessages() throws Exception {
        StartProgram.useStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        // the program starts again with its stored domain list on the stand-in (the message centre's addresses are taken at start)
        app.onCreate();
        assertFalse(app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST));
        UtilEndpoints.queueMessage("0", DeviceIdProvider.INSTANCE.getDeviceId(app), "NOTIFICATION", "m1", "{\"title\":\"Stock count\"}");
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        Robolectric.buildActivity(PosActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        while (!LqkRequestMessageService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(LqkRequestMessageService.class, started).create().startCommand(0, 1);

        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        Intent shown = shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "accept_customer_message_notification".equals(sent.getAction())).findFirst().orElse(null);
        assertEquals("{\"title\":\"Stock count\"}", shown == null ? null : shown.getStringExtra("notification_message"));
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
