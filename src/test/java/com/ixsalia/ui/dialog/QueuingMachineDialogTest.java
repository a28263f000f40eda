package com.ixsalia.ui.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.ixsalia.infrastructure.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The queuing machine's number call dialog: call plays the number typed, cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class QueuingMachineDialogTest {

    @Test
    public void callPlaysTheNumberAndCancelClosesTheDialog() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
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

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
