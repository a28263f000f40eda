/*
 * Tests the printer settings screen against loopback server sockets that take the screen's
 * connection checks. configure writes the printers to PrinterUsageStore before the activity is
 * built. The screen fills the first row of table_lower from background work, so the tests poll or
 * wait on latches and then idle the main looper so the posted UI work runs. The first test waits
 * for the connected state and then deletes the printer through its menu. The second holds three
 * overlapping refreshes until each has cleared the list, then checks that the two printers are
 * listed once each.
 */
package com.ixsalia.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.print.model.BluetoothPrinter;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.usage.PrintFormatFactory;
import com.ixsalia.print.usage.PrinterUsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The printer screen lists a configured network printer as connected, and its menu deletes it;
 * refreshes of its list that overlap leave each printer listed once.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsScreenTest {

    @Test
    public void configuredPrinterShowsConnectedAndIsDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A backlog of 4 leaves room for the screen's connect checks to queue on this socket,
        // which the test never accepts.
        try (ServerSocket printer = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            configure(printer);

            PrinterSettingsActivity screen = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
            TableLayout lower = screen.findViewById(R.id.table_lower);
            TextView state = null;
            // Polls up to 100 times, 100 ms apart, for about 10 seconds in all. Each pass idles
            // the main looper so the screen's posted updates run, and the loop stops once the
            // first printer row's state view is activated.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                if (lower.getChildCount() > 0 && ((ViewGroup) lower.getChildAt(0)).getChildCount() > 0) {
                    state = ((ViewGroup) lower.getChildAt(0)).getChildAt(0).findViewById(R.id.item_ctv);
                    if (state.isActivated()) break;
                }
            }
            // The activated state view must show the printer_connected string.
            assertEquals(screen.getString(R.string.printer_connected), state.getText().toString());

            ((ViewGroup) lower.getChildAt(0)).getChildAt(0).performClick();
            ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.ss_listview);
            // Item 1 of the menu dialog is tapped through its spinner_lay child. The store must be
            // empty afterwards, so this item deletes the printer.
            menu.getAdapter().getView(1, null, menu).findViewById(R.id.spinner_lay).performClick();
            // Idling first lets the main-thread work from the tap finish before the store is read.
            ShadowLooper.idleMainLooper();
            assertTrue(PrinterUsageStore.getInstance(context).loadConfigs().isEmpty());
        }
    }

    /** The loopback printers, configured for receipts. */
    private static void configure(ServerSocket... printers) {
        ArrayList<PrinterUsageConfig> configs = new ArrayList<>();
        for (ServerSocket printer : printers) {
            configs.add(new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", printer.getLocalPort()), PrintFormatFactory.createReceiptFormat()));
        }
        PrinterUsageStore.getInstance(RuntimeEnvironment.getApplication()).saveConfigs(configs);
    }

    /**
     * The printer screen, each of whose three refreshes on opening with two printers (the first, one
     * a connect result) is held after it cleared the list until all three have.
     */
    public static class OverlappingRefreshes extends PrinterSettingsActivity {
        /**
         * Counts the three refreshes expected on opening. Each refresh waits on this latch until
         * all three have cleared the list, so the three overlap.
         */
        final CountDownLatch cleared = new CountDownLatch(3);
        /**
         * Six showings are expected: two printers for each of the three refreshes.
         */
        final CountDownLatch shown = new CountDownLatch(6);

        @Override
        public void notifyPrintersRefreshed() {
            // The parent's refresh runs before the count and the wait, so each refresh has already
            // cleared the list when it is held.
            super.notifyPrintersRefreshed();
            cleared.countDown();
            try {
                // The wait is capped at 10 seconds, so a refresh that never comes lets the held
                // ones go on instead of blocking the test forever.
                cleared.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked because the overridden method declares no
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void showConfiguredPrinter(BluetoothPrinter printer, Set<PrintDestination> usages) {
            super.showConfiguredPrinter(printer, usages);
            // The count comes after the parent has shown the printer, so the latch reaches zero
            // only after six printers have been handed to the screen.
            shown.countDown();
        }
    }

    @Test
    public void overlappingRefreshesListEachPrinterOnce() throws Exception {
        try (ServerSocket one = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
             ServerSocket two = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            configure(one, two);
            OverlappingRefreshes screen = Robolectric.buildActivity(OverlappingRefreshes.class).setup().get();
            // await returns false if the six showings do not arrive within 10 seconds, and the
            // assertion then fails.
            assertTrue(screen.shown.await(10, TimeUnit.SECONDS));
            // Idling the main looper runs the UI work the refreshes posted before the table is
            // read.
            ShadowLooper.idleMainLooper();
            TableLayout lower = screen.findViewById(R.id.table_lower);
            // One row holding two children means each printer is listed once, although the screen
            // was asked to show printers six times.
            assertEquals(1, lower.getChildCount());
            assertEquals(2, ((ViewGroup) lower.getChildAt(0)).getChildCount());
        }
    }
}
