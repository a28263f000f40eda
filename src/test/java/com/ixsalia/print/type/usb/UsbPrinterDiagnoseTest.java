/*
 * Runs DiagnoseRunner with UsbSystemCheck and UsbTransmitCheck while no matching USB printer is
 * attached, with stop-on-failure turned off. The listener's onComplete releases a latch, and only
 * then are both results read. Each step must be FAILED, and the transmit log must say the printer
 * is not connected.
 */
package com.ixsalia.print.type.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.print.diagnose.DiagnoseRunner;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.print.type.usb.diagnose.UsbSystemCheck;
import com.ixsalia.print.type.usb.diagnose.UsbTransmitCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The USB printer diagnosis runs every check, and a printer that is not attached fails them. */
@RunWith(RobolectricTestRunner.class)
public class UsbPrinterDiagnoseTest {

    @Test
    public void missingPrinterFailsEachCheckWithoutStopping() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DiagnoseRunner runner = new DiagnoseRunner();
        // Turned off so that the failing system check does not keep the transmit check from
        // running; both results are asserted below.
        runner.setStopOnFailure(false);
        // Both checks get the same two ids, so both look for the same device.
        DiagnoseStep system = new UsbSystemCheck(context, 0x0416, 0x5011);
        DiagnoseStep transmit = new UsbTransmitCheck(context, 0x0416, 0x5011);
        runner.addStep(system);
        runner.addStep(transmit);
        CountDownLatch done = new CountDownLatch(1);
        runner.setListener(new DiagnoseRunner.Listener() {
            @Override public void onStart() { }
            @Override public void onStop() { }
            @Override public void onComplete() { done.countDown(); }
        });
        runner.start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(DiagnoseStep.FAILED, system.getResult().status);
        assertEquals(DiagnoseStep.FAILED, transmit.getResult().status);
        assertTrue(transmit.getLog().contains("not connected"));
    }
}
