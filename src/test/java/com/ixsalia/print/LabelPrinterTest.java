/*
 * Runs a label printer end to end against a loopback server socket that plays the printer. A
 * background task accepts connections until the bytes gathered contain PRINT. Meanwhile the test
 * adds the printer with the label format, reads the stored config back and sends one plain-text
 * label through the model package's PrinterManager. The stored protocol must be TSC, and the bytes
 * that arrive must carry the label size, the text and the print command.
 */
package com.ixsalia.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.print.model.BluetoothPrinter;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.usage.PrintFormatFactory;
import com.ixsalia.print.usage.PrinterUsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** A printer added for labels is kept as a TSPL printer, and a label sent to it arrives as TSPL commands. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterTest {

    @Test
    public void labelPrinterIsStoredAsTsplAndPrintsTspl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port. A backlog of 4 lets the connect check and the
        // print connection queue up. The socket is closed when the try ends.
        try (ServerSocket standIn = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            ExecutorService pool = Executors.newSingleThreadExecutor();
            // the printer screen's connect check opens a connection first; the label comes on a later one
            Future<String> received = pool.submit((Callable<String>) () -> {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Bytes from every accepted connection go into one buffer, so the loop ends only
                // when PRINT has arrived, however many connections came before it. If PRINT never
                // comes, the task keeps blocking until the 10 second wait below gives up.
                while (!new String(out.toByteArray(), "GB18030").contains("PRINT")) {
                    try (Socket s = standIn.accept(); InputStream in = s.getInputStream()) {
                        byte[] buf = new byte[4096];
                        // Each connection is read until the sending side closes it and read
                        // returns -1.
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                }
                // The whole buffer is decoded as GB18030, the same charset the loop's check uses.
                return new String(out.toByteArray(), Charset.forName("GB18030"));
            });
            // A proxy that answers every callback with null serves as the screen, so
            // PrinterManager runs without an activity.
            PrinterManagerCallback screen = (PrinterManagerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{PrinterManagerCallback.class}, (proxy, method, args) -> null);
            // Saving an empty list first means the store holds only the printer added below, and
            // get(0) is that printer.
            PrinterUsageStore.getInstance(context).saveConfigs(new java.util.ArrayList<>());
            PrinterManager printers = new PrinterManager(context, screen);
            printers.initialize();

            // The printer is passed as a plain network printer with the label format. The
            // assertions below show the store keeps it with the TSC protocol and the TAG usage.
            printers.addConfiguredPrinter(new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", standIn.getLocalPort()),
                    PrintFormatFactory.createLabelFormat()));

            PrinterUsageConfig stored = PrinterUsageStore.getInstance(context).loadConfigs().get(0);
            assertEquals(PrinterConfig.PROTOCOL_TSC, stored.getPrinter().getProtocol());
            assertTrue(stored.hasUsage(PrintDestination.TAG));

            // The model package's PrinterManager singleton, not the manager built above, turns the
            // stored config into a printer and sends the job.
            BluetoothPrinter printer = com.ixsalia.print.model.PrinterManager.INSTANCE.getPrinter(stored.getPrinter());
            PrintJob job = printer.createJob(new PrintContent.Builder().appendPlainText("Milk tea  12.00").build());
            com.ixsalia.print.model.PrinterManager.INSTANCE.print(job);

            // Waits up to 10 seconds for the reader task. A timeout throws and fails the test.
            String tspl = received.get(10, TimeUnit.SECONDS);
            pool.shutdownNow();
            // Besides the text line, the bytes must hold the 40 by 30 mm size line and a PRINT 1,1
            // command.
            assertTrue(tspl.contains("SIZE 40 mm,30 mm"));
            assertTrue(tspl.contains("Milk tea  12.00"));
            assertTrue(tspl.contains("PRINT 1,1"));
        }
    }
}
