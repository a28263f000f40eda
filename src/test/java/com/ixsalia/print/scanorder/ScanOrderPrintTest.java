/*
 * Saves two printer configurations: a kitchen one on a loopback ServerSocket and a receipt one on
 * port 1. A JSON kitchen request is then sent through ScanOrderPrinter, and the test checks that
 * exactly one job is made, aimed at the kitchen port, and that the socket receives the dish text.
 * The steps run in order: configs are saved, PrinterManager is set up with the context, and
 * KitchenPrintType is registered with PrintCore before the request.
 */
package com.ixsalia.print.scanorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.print.PrintCore;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.printtype.KitchenPrintType;
import com.ixsalia.print.printtype.PrintTypeSelection;
import com.ixsalia.print.usage.PrinterUsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A print request goes through PrintCore to the configured printers of its usage only. */
@RunWith(RobolectricTestRunner.class)
public class ScanOrderPrintTest {

    @Test
    public void kitchenRequestReachesOnlyTheKitchenPrinter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (ServerSocket kitchen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PrinterUsageConfig kitchenPrinter = new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", kitchen.getLocalPort()),
                    new UsageSelections.KitchenUsageSelection(Collections.singletonList(new PrintTypeSelection("kitchen_port", 1)),
                            Collections.emptyList(), Collections.emptyList(), Collections.emptyList()));
            // The receipt printer points at port 1, where nothing listens; the request must not
            // reach it.
            PrinterUsageConfig receiptPrinter = new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", 1),
                    new UsageSelections(PrintDestination.RECEIPT, Collections.singletonList(new PrintTypeSelection("settle_receipt", 1))));
            PrinterUsageStore.getInstance(context).saveConfigs(Arrays.asList(kitchenPrinter, receiptPrinter));
            // The manager is set up with the context before printing; its return value is not
            // needed.
            PrinterManager.getInstance(context);
            PrintCore.instance.registerPrintType(new KitchenPrintType());

            // The usage field kitchen selects the printers; printType is empty.
            List<PrintJob> jobs = ScanOrderPrinter.INSTANCE.print("{\"usage\":\"kitchen\",\"printType\":\"\",\"contents\":[{\"copies\":1,"
                    + "\"items\":[{\"type\":1,\"flag\":17,\"data\":\"Table 5\"},{\"type\":1,\"data\":\"Dumplings x2\"}]}]}");

            assertEquals(1, jobs.size());
            // The one job targets the kitchen socket's port.
            assertEquals(kitchen.getLocalPort(), ((NetworkPrinter) jobs.get(0).getPrinter()).getPort());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads until the printer side closes the connection.
            try (Socket s = kitchen.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            assertTrue(new String(out.toByteArray(), Charset.forName("GB18030")).contains("Dumplings x2"));
        }
    }
}
