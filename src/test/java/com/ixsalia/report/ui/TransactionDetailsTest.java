/*
 * Checks that a settled sale opened the way the reports open it shows its product lines, its
 * received total and its payment. The test inserts one product document row and one cash account
 * row that share an order number and a time. The openDetails helpers start TransactionDetails
 * through its own start method, capture the intent it sends and build the screen from that intent.
 * They then wait until the expected rows are on screen, and the return test reuses them.
 */
package com.ixsalia.report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Transaction details: a settled sale, opened as the reports open it, shows its lines, total and payment. */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void settledSaleShowsItsLinesTotalAndPayment() throws Exception {
        StartProgram.useStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceManager2(app).setShopId("31");
        // The same time goes into both rows and into openDetails, because the screen is opened by
        // order number and time together.
        long time = System.currentTimeMillis();
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType,"
                + " nStcokDirection, nProductID, sProductName, nProductQty, fSpareField1, fAmount, fReceived, sOrderNo, nDateTime)"
                + " values (31, 100001, 300002, 7, 'Green tea', 2, 3.5, 7, 7, 'S1217001', ?)", new Object[]{time});
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_ACCOUNTDOC (_id, nShopID, nAccountID,"
                + " sAccountName, nAccountTransacType, nMoneyDirection, fAccountAmount, sText, nDateTime)"
                + " values (9001, 31, 10001, 'Cash', 800001, 1, 7, 'S1217001', ?)", new Object[]{time});

        TransactionDetails screen = openDetails("S1217001", time);
        ViewGroup lines = screen.findViewById(R.id.order_details_products);
        ViewGroup pays = screen.findViewById(R.id.order_details_pays);

        assertEquals("Green tea", ((TextView) lines.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        String received = ((TextView) screen.findViewById(R.id.order_details_received)).getText().toString();
        // A quantity of 2 at 3.5 makes fAmount and fReceived 7, so the received text has to
        // contain "7" whatever way it is formatted.
        assertTrue(received, received.contains("7"));
        String pay = ((TextView) pays.getChildAt(0)).getText().toString();
        assertTrue(pay, pay.startsWith("Cash"));
    }

    /** Opens sale [orderNo]'s details as the reports do (TransactionDetails.start) and waits for its line and payment. */
    static TransactionDetails openDetails(String orderNo, long time) throws InterruptedException {
        // This passes a line count of 1, which fits sales that have a single product line.
        return openDetails(orderNo, time, 1);
    }

    /** Opens sale [orderNo]'s details as the reports do and waits for its [lineCount] lines and its payment. */
    public static TransactionDetails openDetails(String orderNo, long time, int lineCount) throws InterruptedException {
        // A plain set-up Activity stands in as the report screen, so the intent built by start can
        // be read back from its shadow.
        Activity report = Robolectric.buildActivity(Activity.class).setup().get();
        // The time is passed as a decimal string made by "" + time.
        TransactionDetails.start(report, orderNo, "" + time, TransactionDetails.TYPE_NORMAL_ORDER);
        // This is the intent that start launched, and building the screen from it makes the screen
        // receive exactly the extras the reports send.
        Intent opened = shadowOf(report).getNextStartedActivity();
        TransactionDetails screen = Robolectric.buildActivity(TransactionDetails.class, opened).setup().get();
        ViewGroup lines = screen.findViewById(R.id.order_details_products);
        ViewGroup pays = screen.findViewById(R.id.order_details_pays);
        // Rows are added when the sale has loaded, so the helper waits for exactly lineCount
        // product rows and one payment row and only then returns.
        StartProgram.waitFor(() -> lines.getChildCount() == lineCount && pays.getChildCount() == 1);
        return screen;
    }
}
