/*
 * Opens a loopback server socket and registers it as a network printer for the receipt
 * destination's settle_receipt print type. It then sends a takeaway message about a changed
 * pre-order delivery time. The bytes that reach the socket must hold the new time, the old time
 * and the order time, each as year-month-day hour:minute:second.
 */
package com.ixsalia.takeaway.v1;

import static org.junit.Assert.assertTrue;

import com.ixsalia.entity.TakePrintMessageEntity;
import com.ixsalia.print.LoopbackPrinter;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.printtype.PrintTypeSelection;
import com.ixsalia.print.usage.PrinterUsageStore;
import com.ixsalia.takeaway.TakeOutOrderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Collections;

/** Takeaway print content: a delivery time change prints on the receipt printer with the new, old and order times as dates. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTakeawayPrintManagerTest {

    /**
     * clear() zeroes every field, milliseconds included, so for example at(11, 5) is exactly
     * 11:05:00 in the default zone and prints as 2024-05-01 11:05:00.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, 1, hour, minute, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void aDeliveryTimeChangePrintsItsTimes() throws Exception {
        // Port 0 lets the system pick a free port. The 20 second timeout keeps the read from
        // blocking forever if nothing is printed.
        try (ServerSocket printer = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            printer.setSoTimeout(20000);
            PrinterUsageStore.getInstance(RuntimeEnvironment.getApplication()).saveConfigs(Collections.singletonList(
                    new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", printer.getLocalPort()), new UsageSelections(
                            PrintDestination.RECEIPT, Collections.singletonList(new PrintTypeSelection("settle_receipt", 1))))));
            // The last argument carries the old ("origin") and new delivery times as millisecond
            // strings. at(11, 5) is the order time, which must print as 11:05:00.
            TakeOutOrderHelper.printTakeawayReceipt(new TakePrintMessageEntity("M100", "meituan", "PRE_ORDER_DELIVERY_TIME_CHANGED",
                    "12", at(11, 5), "{\"origin\":\"" + at(12, 0) + "\",\"new\":\"" + at(12, 30) + "\"}"));

            // Reads from the socket until the order number M100 has come through, so the times
            // printed with it are in the text.
            String printed = LoopbackPrinter.readUntil(printer, "M100");
            assertTrue(printed, printed.contains("2024-05-01 12:30:00") && printed.contains("2024-05-01 12:00:00")
                    && printed.contains("2024-05-01 11:05:00"));
        }
    }
}
