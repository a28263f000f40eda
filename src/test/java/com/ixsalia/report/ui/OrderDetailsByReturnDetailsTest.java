package com.ixsalia.report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.report.transactiondetail.OrderDetailsRoot;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Order details: a sale's return order, opened as the details screen opens it, shows its lines, its total and the payment paid back. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsByReturnDetailsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void returnOrderShowsItsLinesTotalAndRefund() throws Exception {
        StartProgram.useStandInServer();
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("31");
        long time = System.currentTimeMillis();
        // Transaction type 100015 is the type TransactionDetailsRefundTest counts as a return.
        // Quantity 2 at 3.5 gives the amount and received value of 7.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType,"
                + " nStcokDirection, nProductID, sProductName, nProductQty, fSpareField1, fAmount, fReceived, sOrderNo, nDateTime)"
                + " values (31, 100015, 300001, 7, 'Green tea', 2, 3.5, 7, 7, 'R1216001', ?)", new Object[]{time});
        // Linked to the order by sText = R1216001. Money direction -1 and amount 7 make it the
        // payment paid back.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_ACCOUNTDOC (_id, nShopID, nAccountID,"
                + " sAccountName, nAccountTransacType, nMoneyDirection, fAccountAmount, sText, nDateTime)"
                + " values (9001, 31, 10001, 'Cash', 800002, -1, 7, 'R1216001', ?)", new Object[]{time});

        // The order number and the time, the latter passed as a string, are what the screen uses
        // to find the rows.
        OrderDetailsByReturnDetails screen = Robolectric.buildActivity(OrderDetailsByReturnDetails.class,
                OrderDetailsRoot.obtainIntent(context, OrderDetailsByReturnDetails.class, "R1216001", "" + time)).setup().get();
        ViewGroup lines = screen.findViewById(R.id.order_details_products);
        ViewGroup pays = screen.findViewById(R.id.order_details_pays);
        // The rows fill in after setup, so both counts are awaited together before any text is
        // read.
        StartProgram.waitFor(() -> lines.getChildCount() == 1 && pays.getChildCount() == 1);

        assertEquals("Green tea", ((TextView) lines.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        String amount = ((TextView) lines.getChildAt(0).findViewById(R.id.product_amount)).getText().toString();
        // Only the suffix is checked, so the test does not depend on any prefix the amount text
        // carries; 2 × 3.5 = 7.00.
        assertTrue(amount, amount.endsWith("7.00"));
        String received = ((TextView) screen.findViewById(R.id.order_details_received)).getText().toString();
        assertTrue(received, received.contains("7"));
        String pay = ((TextView) pays.getChildAt(0)).getText().toString();
        // The payment row is expected to begin with the account name.
        assertTrue(pay, pay.startsWith("Cash"));
    }
}
