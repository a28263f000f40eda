/*
 * Prints to cloud printers through PrinterManager.INSTANCE with a CloudPrintCallback that puts
 * each request in a queue instead of sending it. awaitEnd registers a status listener before
 * starting the print and waits up to ten seconds for a finished status, because the end may be
 * reported from another thread. The callback is a shared setting, so tearDown resets it to null,
 * and the second test depends on none being set.
 */
package com.ixsalia.print.model.type.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A job for a cloud printer becomes the cloud service's markup request, sent through the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class CloudPrintTest {
    /**
     * Capacity 4; add throws once it is full.
     */
    private final BlockingQueue<JSONArray> sent = new ArrayBlockingQueue<>(4);

    @After
    public void tearDown() {
        PrinterManager.INSTANCE.setCloudPrintCallBack(null);
    }

    private static int awaitEnd(PrintJob job) throws InterruptedException {
        BlockingQueue<Integer> ends = new ArrayBlockingQueue<>(4);
        // Only finished statuses are queued, and the listener is set before print so an early end
        // is not missed.
        job.setStatusListener((j, status) -> { if (j.isFinished()) ends.add(status); });
        PrinterManager.INSTANCE.print(job);
        return ends.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void xinYeJobIsSentAsMarkupWithoutTheBeep() throws Exception {
        PrinterManager.INSTANCE.setCloudPrintCallBack(new CloudPrintCallback() {
            // With this return of 0 the job ends in status 4.
            @Override public int sendPrintRequest(JSONArray request, PrinterConfig printer) { sent.add(request); return 0; }
            @Override public ArrayList<CloudPrinterInfo> listPrinters() { return new ArrayList<>(); }
            @Override public boolean connect(PrinterConfig printerConfig) { return true; }
        });
        PrintContent receipt = new PrintContent.Builder(new PrintContent(), false)
                .appendAlignedText("Total 9.50", PrintContent.IntFontSize.FONT_SIZE_LARGE, PrintContent.IntAlign.TEXT_ALIGN_CENTER)
                .setCopies(2).build();
        PrintContent beep = new PrintContent();
        // The second content holds only these bytes. The request carries a single entry, so this
        // content is not sent.
        beep.addObject(new byte[]{0x1B, 'B', 3, 2}, 0, 0);
        ArrayList<PrintContent> contents = new ArrayList<>();
        contents.add(receipt);
        contents.add(beep);
        PrintJob job = PrinterManager.INSTANCE.getPrinter(new CloudPrinterInfo("SN-1", 1, 7)).createJob(contents);

        assertEquals(4, awaitEnd(job));
        JSONArray request = sent.poll(1, TimeUnit.SECONDS);
        assertEquals(1, request.length());
        JSONObject obj = request.getJSONObject(0);
        assertEquals("SN-1", obj.getString("sn"));
        // The two copies travel as the copies field rather than as repeated markup.
        assertEquals(2, obj.getInt("copies"));
        // Large, centred text becomes nested C, N and WB tags, with BR ending the line.
        assertEquals("<C><N><WB>Total 9.50<BR></WB></N></C>", obj.getString("content"));
    }

    @Test
    public void withoutTheAppCallbackTheJobFails() throws Exception {
        PrintJob job = PrinterManager.INSTANCE.getPrinter(new CloudPrinterInfo("SN-2", 2, 8))
                .createJob(new PrintContent.Builder().appendLine("x").build());
        // With no callback set, the job ends in status 5, named Unknown.
        assertEquals(5, awaitEnd(job));
        assertTrue(job.getName().equals("Unknown"));
    }
}
