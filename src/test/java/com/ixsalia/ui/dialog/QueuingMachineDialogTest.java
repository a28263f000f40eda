/*
 * Types a number into the call dialog and presses call, then watches the media player through
 * Robolectric's ShadowMediaPlayer and reads the announcement file that the call writes. The first
 * test counts how many times audio plays. The second compares temp.mp3 with the asset clips joined
 * in order, which checks how round numbers are spoken.
 */
package com.ixsalia.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.ixsalia.infrastructure.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The queuing machine's number call dialog: call plays the number typed once, cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class QueuingMachineDialogTest {

    @Test
    public void callPlaysTheNumberAndCancelClosesTheDialog() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // Every data source the player opens is recorded and given a 3000 ms duration; the
        // copy-on-write list lets waitFor poll it while the provider adds to it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QueuingMachineDialog dialog = new QueuingMachineDialog(host);
        dialog.show();

        ((EditText) dialog.findViewById(R.id.ed_queuing_machine)).setText("15");
        dialog.findViewById(R.id.call).performClick();
        StartProgram.waitFor(() -> !played.isEmpty());
        // Ten seconds of looper time lets queued work run well past the 3000 ms clip before the
        // single play is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, played.size());

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void roundHundredsAndThousandsAreCalledWithoutAStrayZero() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QueuingMachineDialog dialog = new QueuingMachineDialog(host);
        dialog.show();
        EditText number = dialog.findViewById(R.id.ed_queuing_machine);

        number.setText("200");
        dialog.findViewById(R.id.call).performClick();
        // 200 is spoken as the clips for 2 and 100 with no zero clip, and 1000 as the clips for 1
        // and 1000. The file is read straight after the click with no wait, so it is expected to
        // be complete by then.
        assertArrayEquals(clips(host, "cn_please", "cn_2", "cn_100", "cn_take_dinner"), called());
        number.setText("1000");
        dialog.findViewById(R.id.call).performClick();
        assertArrayEquals(clips(host, "cn_please", "cn_1", "cn_1000", "cn_take_dinner"), called());
    }

    /** The announcement file that the last call wrote. */
    private static byte[] called() throws Exception {
        // Read from temp.mp3 in external storage, which each call is expected to overwrite.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "temp.mp3").toPath());
    }

    /**
     * Joins the named mp3 assets byte for byte in the given order, reading each one through its
     * file descriptor in 8192-byte chunks.
     */
    private static byte[] clips(Activity host, String... names) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String name : names) {
            try (InputStream in = host.getAssets().openFd(name + ".mp3").createInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) all.write(buf, 0, n);
            }
        }
        return all.toByteArray();
    }
}
