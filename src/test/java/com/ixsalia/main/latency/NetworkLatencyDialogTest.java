package com.ixsalia.main.latency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Network latency hint (nothing in the first commit opens it): the dialog shows the title and the hint its
 * opener gives (the hint's HTML as text), and "I know" closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLatencyDialogTest {

    public static class Host extends ActivityRoot {
    }

    @Test
    public void theHintIsShownAndIKnowClosesIt() {
        Host screen = Robolectric.buildActivity(Host.class).setup().get();
        NetworkLatencyDialog dialog = new NetworkLatencyDialog(screen);
        dialog.setTitle("Slow network");
        dialog.setHintHtml("Check the <b>router</b>");
        dialog.show();

        assertEquals("Slow network", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Check the router", ((TextView) dialog.findViewById(R.id.tvNetworkHint)).getText().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_i_known).performClick();
        assertFalse(dialog.isShowing());
    }
}
