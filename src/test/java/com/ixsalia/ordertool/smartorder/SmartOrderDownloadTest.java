/*
 * Opens the smart order screen on its last tab, presses download and checks the offer dialog and
 * the download intent. The release offered by the StandInServer is set first, so the dialog's
 * title, text and download address all follow from the version and note given to offerRelease. The
 * server is stopped after each test.
 */
package com.ixsalia.ordertool.smartorder;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;
import stubs.server.StartEndpoints;

/** Smart order app download: the download page asks the channel for the smart order app's release and offers it; confirming opens its download. */
@RunWith(RobolectricTestRunner.class)
public class SmartOrderDownloadTest {

    /**
     * Stopping the server after each test keeps one test's offered release from reaching the next.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void downloadOffersTheReleaseAndOpensItsAddress() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("62");
        // With version 5 and note "pad ordering", the dialog should show title "V5" and text "pad
        // ordering", and the download address should end with "/apk/pos_5.apk".
        StartEndpoints.offerRelease(5, "pad ordering");
        SmartOrderActivity screen = Robolectric.buildActivity(SmartOrderActivity.class).setup().get();
        ViewGroup tabs = screen.findViewById(R.id.order_tool_tabs);
        // The download page is the last child of the tab bar; idling the main looper afterwards
        // lets the tab switch finish before its button is looked up.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();

        screen.findViewById(R.id.downloadBtn).performClick();
        // The release is fetched after the click, so the test polls until a dialog exists and is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("V5", ((TextView) offer.findViewById(R.id.ss_title)).getText().toString());
        assertEquals("pad ordering", ((TextView) offer.findViewById(R.id.ss_text)).getText().toString());

        offer.findViewById(R.id.confirm_left).performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The intent is a view action on the release's address; the full address is the assertion
        // message if the suffix check fails.
        assertTrue(download.getDataString(), download.getDataString().endsWith("/apk/pos_5.apk"));
    }
}
