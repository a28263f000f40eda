/*
 * Tests DiagnoseProcess with the network checks and with a slow step defined in this class. Each
 * test adds steps, starts the process and, through runToEnd, blocks on a latch that the listener's
 * onComplete releases, so results are read only after the run has finished. One test listens on
 * loopback port 9100 and reads what NetPortCheck sent. Another gives an address with an octet
 * above 255 and expects the first failure to leave the next step waiting. The third starts the
 * process a second time while SlowCheck is still running.
 */
package com.ixsalia.print.type.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixsalia.print.diagnose.DiagnoseProcess;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.print.type.net.diagnose.NetIpCheck;
import com.ixsalia.print.type.net.diagnose.NetPortCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The network printer diagnosis runs its checks in order against a printer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetPrinterDiagnoseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Replaces any listener set earlier and then starts the process. The 20-second bound keeps a
     * hung run from blocking the suite; if await returns false, the test fails.
     */
    private static void runToEnd(DiagnoseProcess process) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        process.setListener(new DiagnoseProcess.Listener() {
            @Override public void onStart() { }
            @Override public void onStop() { }
            @Override public void onComplete() { done.countDown(); }
        });
        process.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void printerPortTakesTheTestLine() throws Exception {
        // Backlog 1 on loopback keeps the listener local. Because the socket is bound before the
        // check runs, the check's connection waits in the backlog until accept below.
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            DiagnoseProcess process = new DiagnoseProcess();
            DiagnoseStep port = new NetPortCheck(context, "127.0.0.1");
            process.addStep(port);
            runToEnd(process);
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                // readAllBytes returns only at end of stream, so this also requires the check to
                // close its connection after writing.
                assertEquals("hello printer\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals(DiagnoseStep.PASSED, port.getResult().status);
        }
    }

    @Test
    public void badAddressFailsFirstStepAndStopsTheRest() throws Exception {
        DiagnoseProcess process = new DiagnoseProcess();
        // 300 is above 255, so the first octet makes this address invalid.
        DiagnoseStep ip = new NetIpCheck(context, "300.1.2.3");
        DiagnoseStep port = new NetPortCheck(context, "300.1.2.3");
        process.addStep(ip);
        process.addStep(port);
        runToEnd(process);
        assertEquals(DiagnoseStep.FAILED, ip.getResult().status);
        // WAITING shows the port check never ran once the IP check had failed.
        assertEquals(DiagnoseStep.WAITING, port.getResult().status);
        assertTrue(ip.getLog().contains("not a valid IPv4"));
    }

    /** A check that takes 300 ms and, once begun, ends its step even when the run is stopped. */
    private static class SlowCheck extends DiagnoseStep {
        /**
         * Lets the test know the step is inside run, so the restart happens while the step is in
         * progress.
         */
        final CountDownLatch begun = new CountDownLatch(1);

        SlowCheck() {
            super("slow");
        }

        @Override
        public void run() {
            markRunning();
            log("begin");
            begun.countDown();
            long end = System.currentTimeMillis() + 300;
            // Sleeps until 300 ms of wall time have passed and recomputes what is left after each
            // wake. An interrupt can cut one sleep short but cannot end the step early.
            for (long left = 300; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException ignored) {
                }
            }
            log("end");
            markPassed();
        }
    }

    @Test
    public void restartWhileAStepRunsGivesTheNewRunItsOwnLog() throws Exception {
        DiagnoseProcess process = new DiagnoseProcess();
        SlowCheck slow = new SlowCheck();
        process.addStep(slow);
        process.start();
        assertTrue(slow.begun.await(10, TimeUnit.SECONDS));
        // runToEnd sets a new listener and calls start again while SlowCheck is still sleeping.
        // The log must end up as a single begin and end, so the entries of the interrupted first
        // run do not pile up with the second run's.
        runToEnd(process);
        assertEquals("begin\nend", slow.getLog());
        assertEquals(DiagnoseStep.PASSED, slow.getResult().status);
    }
}
