/*
 * Checks the Alipay QR code dialog for the SMS package on a bare Activity with StandInServer in
 * use: built with 30, 100 and 5, it must show the scan title and an amount to pay containing 25
 * (30 less 5), and its cancel button must close it.
 */
package com.ixsalia.member.setting.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ixsalia.payment.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** The SMS package's Alipay code: it shows its title and the amount to pay (the price less the discount); cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class AlipayQrCodeDialogTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theAmountToPayShowsAndCancelCloses() throws Exception {
        StartProgram.useStandInServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlipayQrCodeDialog dialog = new AlipayQrCodeDialog(host, "30", "100", "5");
        dialog.show();

        assertEquals(host.getString(R.string.alipay_scan_qrcode), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Only containment is checked, so any text around the number is left free.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_pay_actual)).getText().toString().contains("25"));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
