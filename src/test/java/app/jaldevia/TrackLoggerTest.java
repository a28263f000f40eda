/*
 * Robolectric test that points TrackManager at a "track" folder under the app's files directory.
 * It logs a counter scan and an open-table request through TrackLogger, then reads the log file
 * back and checks its text.
 */
package app.jaldevia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.track.TrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** What the track logger writes for a counter payment scan and for an open-table request. */
@RunWith(RobolectricTestRunner.class)
public class TrackLoggerTest {

    @Test
    public void aCounterScanIsTrackedAsReceptionAndATableHintUnderHit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "track");
        TrackManager.INSTANCE.init(app, dir.getAbsolutePath(), "track.log", 6, "%m%n", "%m%n",
                2, 512, true, false, true, true, false, false, 0, 0, true, true);

        // Order S100 with use type 0 is the counter case, whose log line must hold the order
        // number and "reception".
        OnlinePayEntity<Object> pay = new OnlinePayEntity.Builder<Object>()
                .withOrderNo("S100").withTotalAmount("12.50").withUseType(0).build();
        TrackLogger.trackScanBarcode("2845", pay);
        TrackLogger.trackOpenTableRequest("table 4", "opened");

        // Reads the whole log as UTF-8; each assertion passes that text as its message, so a
        // failure prints what was actually logged.
        String text = new String(Files.readAllBytes(new File(dir, "track.log").toPath()), "UTF-8");
        assertTrue(text, text.contains("ScanBarcode") && text.contains("S100") && text.contains("reception"));
        // Only a member payment (use type 1) carries the pay mode.
        assertFalse(text, text.contains("pay_mode"));
        assertTrue(text, text.contains("OpenTableRequestLog") && text.contains("hit") && text.contains("table 4"));
    }
}
