/*
 * Tests two parts of the track module. The first sets up TrackManager to write track/track.log
 * under the app's files dir. It sends a button click through TrackViewHelper and reads the file
 * for the click event, the button text and the widget type. The other two start AnrWatchDog and
 * block on a latch that the listener's onTimeout releases. If the main thread never runs the
 * watchdog's ticks, an ANR is reported with a stack trace; if it answers for a while and then
 * stalls, a non-ANR block of 50 ms is reported.
 */
package com.ixsalia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.ixsalia.track.anr.AnrError;
import com.ixsalia.track.anr.AnrWatchDog;
import com.ixsalia.track.util.TrackViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs S2 and S3: the track log records the user's clicks in its file; the watchdog reports a stalled main thread. */
@RunWith(RobolectricTestRunner.class)
public class TrackLogTest {

    @Test
    public void aClickLandsInTheTrackLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "track");
        // The directory and file name given here are the ones the test reads back below.
        TrackManager.INSTANCE.init(app, dir.getAbsolutePath(), "track.log", 6, "%m%n", "%m%n",
                2, 512, true, false, true, true, false, false, 0, 0, true, true);

        Button pay = new Button(app);
        pay.setText("Pay now");
        // The method reference makes the click go through the tracking helper as if it were the
        // app's own listener.
        pay.setOnClickListener(TrackViewHelper::trackViewOnClick);
        pay.performClick();

        // The file is read straight after the click with no wait, so the entry must already be
        // written by then.
        String log = new String(Files.readAllBytes(new File(dir, "track.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("AppClick"));
        assertTrue(log, log.contains("Pay now"));
        assertTrue(log, log.contains("Button"));
    }

    @Test
    public void theWatchdogReportsAMainThreadThatStopsAnswering() throws Exception {
        CountDownLatch reported = new CountDownLatch(1);
        AtomicReference<Boolean> anr = new AtomicReference<>();
        AtomicReference<AnrError> error = new AtomicReference<>();
        AnrWatchDog watchDog = new AnrWatchDog(100, 100);
        watchDog.setIgnoreDebugger(true);
        watchDog.setListener(new AnrWatchDog.AnrListener() {
            @Override
            public void onError(AnrError e) {
            }

            @Override
            public void onTimeout(boolean isAnr, int blockCostMs, AnrError e) {
                anr.set(isAnr);
                error.set(e);
                reported.countDown();
            }
        });
        watchDog.start();
        // This test runs on the main thread; waiting here keeps it from running the watchdog's tick.
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        // TRUE from onTimeout marks the stall as an ANR rather than a shorter block.
        assertEquals(Boolean.TRUE, anr.get());
        assertNotNull(error.get());
        // The error must carry a stack trace with at least one frame.
        assertFalse(error.get().getStackTrace().length == 0);
    }

    @Test
    public void aShortStallAfterASmoothRunIsABlockOfOneInterval() throws Exception {
        CountDownLatch reported = new CountDownLatch(1);
        AtomicReference<Boolean> anr = new AtomicReference<>();
        AtomicInteger cost = new AtomicInteger();
        AnrWatchDog watchDog = new AnrWatchDog(50, 200);
        watchDog.setIgnoreDebugger(true);
        watchDog.setListener(new AnrWatchDog.AnrListener() {
            @Override
            public void onError(AnrError e) {
            }

            @Override
            public void onTimeout(boolean isAnr, int blockCostMs, AnrError e) {
                anr.set(isAnr);
                cost.set(blockCostMs);
                reported.countDown();
            }
        });
        watchDog.start();
        // The main thread answers the watchdog's ticks for 400 ms, then stops answering.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs the watchdog's posted ticks, so the main thread looks
            // responsive during these 400 ms.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Once the loop ends, the main thread blocks in await and stops answering, which starts
        // the stall.
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, anr.get());
        // The reported cost is 50, the same as the first constructor argument above.
        assertEquals(50, cost.get());
    }
}
