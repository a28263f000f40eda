/*
 * Tests the failed-jobs dialog against a loopback ServerSocket that acts as a network printer.
 * Jobs go into the FailedJobStore singleton, the dialog is shown, and row buttons are clicked. The
 * test then drains what the socket receives and polls job status, idling the main looper between
 * polls so status updates posted there can run. Because the store is shared through getInstance,
 * it may already hold jobs, so rows are addressed relative to the count before the test's own
 * jobs.
 */
package com.ixsalia.print.failed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.network.NetworkPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collections;

/** A kitchen slip that failed is listed in the failed jobs dialog; its print button sends it again to the printer. */
@RunWith(RobolectricTestRunner.class)
public class FailedJobsDialogTest {

    @Test
    public void failedSlipIsReprintedFromTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 takes any free port, with a backlog of one, bound to loopback only.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PrintContent slip = new PrintContent.Builder().appendPlainText("Table 5  Noodles x1").build();
            slip.putProperty("name", "Kitchen");
            slip.putProperty("number", "K-9");
            // The singleton may hold jobs from earlier tests, so the new job is found at the last
            // index rather than at 0.
            FailedJobStore store = FailedJobStore.getInstance(activity);
            store.addJob(new FailedPrintJob(new NetworkPrinter("127.0.0.1", printer.getLocalPort()), Collections.singletonList(slip)));

            FailedJobsDialog dialog = new FailedJobsDialog(activity);
            dialog.show();
            ListView list = dialog.findViewById(com.ixsalia.vip.R.id.lv);
            // With two jobs already stored, for example, the added job sits at row 2 and last is
            // 2.
            int last = list.getAdapter().getCount() - 1;
            android.view.View row = list.getAdapter().getView(last, null, list);
            // The number property set on the slip is what the row shows in tv_num.
            assertEquals("K-9", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());

            row.findViewById(R.id.btn_print).performClick();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reading goes on until the reprint closes its connection and read returns -1.
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            // The bytes are decoded as GB18030 to find the slip's plain text.
            assertTrue(new String(out.toByteArray(), Charset.forName("GB18030")).contains("Table 5  Noodles x1"));
            // Up to 50 rounds of 100 ms, about five seconds, for the status to reach
            // STATUS_PRINTED.
            for (int i = 0; i < 50 && store.getJobs().get(last).getStatus() != PrintJob.STATUS_PRINTED; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(PrintJob.STATUS_PRINTED, store.getJobs().get(last).getStatus());
            // Dismissing drops the printed job, so the count falls from last + 1 to last.
            dialog.dismiss();
            assertEquals(last, store.getJobCount());
        }
    }

    @Test
    public void aReprintEndingAfterTheDialogClosesMarksItsOwnJob() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FailedJobStore store = FailedJobStore.getInstance(activity);
            // The four new jobs take indexes first to first + 3.
            int first = store.getJobCount();
            for (String dish : new String[]{"Soup", "Rice", "Noodles", "Tea"}) {
                store.addJob(new FailedPrintJob(new NetworkPrinter("127.0.0.1", printer.getLocalPort()),
                        Collections.singletonList(new PrintContent.Builder().appendPlainText(dish).build())));
            }
            FailedJobsDialog dialog = new FailedJobsDialog(activity);
            dialog.show();
            ListView list = dialog.findViewById(com.ixsalia.vip.R.id.lv);
            // Cancels Soup, the first of the four.
            list.getAdapter().getView(first, null, list).findViewById(com.ixsalia.db.R.id.btn_cancel).performClick();
            // Reprints Noodles, at first + 2 while the dialog is open.
            list.getAdapter().getView(first + 2, null, list).findViewById(R.id.btn_print).performClick();
            dialog.dismiss(); // the cancelled Soup leaves the store, so Noodles moves up one place

            // The printer accepts only after the dialog is dismissed, so the reprint finishes
            // after the list has shifted.
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                while (in.read() >= 0) { }
            }
            // After Soup leaves the store, Noodles sits at first + 1. The object is held so the
            // loop watches this job itself rather than whatever sits at an index.
            PrintJob noodles = store.getJobs().get(first + 1);
            for (int i = 0; i < 50 && noodles.getStatus() != PrintJob.STATUS_PRINTED; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(PrintJob.STATUS_PRINTED, noodles.getStatus());
            // Tea, now at first + 2, was never reprinted and stays failed: the late result marked
            // only Noodles.
            assertEquals(PrintJob.STATUS_FAILED, store.getJobs().get(first + 2).getStatus());
            // Clears finished jobs from the shared store before another test uses it.
            store.removeFinished();
        }
    }
}
