/*
 * Drives a reprint end to end under Robolectric. A settled sale is written straight into the shop
 * database, and a local server socket acts as the network receipt printer. The point-of-sale
 * screen's more menu is clicked through to the reprint entry. Robolectric records the intent
 * instead of starting it, so the test replays that intent into a new ReprintActivity. The row's
 * button then prints to the socket, and the received text is checked for the order number and the
 * product name.
 */
package com.ixsalia.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.main.module.misc.MoreMenuDialog;
import com.ixsalia.print.LoopbackPrinter;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.usage.PrintFormatFactory;
import com.ixsalia.print.usage.PrinterUsageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

/** Reprint from the more menu: the menu's reprint entry opens the shop's settled orders; an order's button prints its receipt again. */
@RunWith(RobolectricTestRunner.class)
public class ReprintActivityTest {

    @Test
    public void settledOrderIsPrintedAgainFromTheMoreMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The row below is written for shop 31, so the current shop is set to the same id before
        // anything reads it.
        new PreferenceManager2(context).setShopId("31");
        // Quantity 2 at 3.5 gives 7, which matches the 7 received and the "7.00" the list shows
        // later; the timestamp is the current time.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType,"
                + " nStcokDirection, nProductID, sProductName, nProductQty, fPrice, fReceived, sOrderNo, nDateTime)"
                + " values (31, 100001, 300002, 7, 'Green tea', 2, 3.5, 7, 'S1216001', ?)", new Object[]{System.currentTimeMillis()});
        // Port 0 lets the system pick a free port bound to loopback only, and try-with-resources
        // closes the socket even when an assertion fails.
        try (ServerSocket printer = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            // The saved list holds one network printer at that port with the receipt format, so
            // the reprint has exactly one destination.
            PrinterUsageStore.getInstance(context).saveConfigs(new ArrayList<>(Collections.singletonList(
                    new PrinterUsageConfig(new NetworkPrinter("127.0.0.1", printer.getLocalPort()), PrintFormatFactory.createReceiptFormat()))));
            PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
            pos.findViewById(R.id.pos_main_more).performClick();
            // The menu is a dialog, so it is taken from Robolectric's record of the latest dialog
            // shown.
            MoreMenuDialog menu = (MoreMenuDialog) ShadowDialog.getLatestDialog();

            menu.findViewById(R.id.ll_pos_navigation_bar_reprint).performClick();
            // The intent carries whatever extras the menu set, and the next line starts the screen
            // with it.
            Intent next = shadowOf(pos).getNextStartedActivity();
            ReprintActivity screen = Robolectric.buildActivity(ReprintActivity.class, next).setup().get();
            ListView orders = screen.findViewById(R.id.reprint_list);
            // Only the one inserted order exists for the shop, so the list has exactly one row.
            assertEquals(1, orders.getAdapter().getCount());
            // With a null convertView the adapter inflates a fresh row, whose texts can be read
            // without laying out the list.
            View row = orders.getAdapter().getView(0, null, orders);
            assertEquals("S1216001", ((TextView) row.findViewById(R.id.tv_order_no)).getText().toString());
            assertEquals("7.00", ((TextView) row.findViewById(R.id.tv_order_amount)).getText().toString());

            row.findViewById(R.id.btn_reprint).performClick();
            String printed = LoopbackPrinter.readUntil(printer, "Green tea");
            // The printed text is passed as each assertion's message, so a failure shows what the
            // printer received.
            assertTrue(printed, printed.contains("S1216001"));
            assertTrue(printed, printed.contains("Green tea"));
        }
    }
}
