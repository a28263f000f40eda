package com.ixsalia.report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PayEndpoints;
import stubs.server.StandInServer;

/**
 * Online refund: a sale paid by WeChat barcode, returned whole from its details, is refunded to the
 * customer through the pay service (the stand-in refunds the order the test marked paid) and its return is written.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailsRefundTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void wechatSaleIsRefundedOnlineAndReturned() throws Exception {
        StartProgram.useStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceManager2(app).setShopId("31");
        long time = System.currentTimeMillis();
        // The sale's product must exist with stock for the return to act on.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCT (_id, nShopID, sProductName,"
                + " nStockQty) values (7, 31, 'Green tea', 10)");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_PRODUCTDOC (nShopID, nProductTransacType,"
                + " nStcokDirection, nProductID, sProductName, nProductQty, fSpareField1, fSpareField2, fAmount, fReceived, sOrderNo, nDateTime)"
                + " values (31, 100001, 300002, 7, 'Green tea', 2, 3.5, 0, 7, 7, 'S1217003', ?)", new Object[]{time});
        // The payment is linked to the sale by sText = S1217003, with money direction 1 and amount
        // 7.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("insert into T_ACCOUNTDOC (_id, nShopID, nAccountID,"
                + " sAccountName, nAccountTransacType, nMoneyDirection, fAccountAmount, sText, nDateTime, nSpareField1)"
                + " values (9003, 31, 10009, 'WeChat', 800001, 1, 7, 'S1217003', ?, 5)", new Object[]{time});
        // Marked before the screen opens, so the refund call finds the order paid.
        PayEndpoints.setPaid("S1217003");

        TransactionDetails screen = TransactionDetailsTest.openDetails("S1217003", time);

        screen.findViewById(R.id.btnFullReturn).performClick();
        // The return dialog is shown asynchronously after the click, so the test waits until the
        // latest dialog exists and is showing.
        StartProgram.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog returnDialog = ShadowDialog.getLatestDialog();
        returnDialog.findViewById(com.ixsalia.db.R.id.sure).performClick();
        // Finishing of the details screen is taken as the end of the refund and return flow.
        StartProgram.waitFor(screen::isFinishing);

        assertNotNull(StandInServer.STORE.get("pay.order.S1217003.refunded"));
        // Counts rows of the return type 100015 for shop 31, which are expected to be exactly one
        // for the one sold line.
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery("select count(*) from T_PRODUCTDOC"
                + " where nProductTransacType = 100015 and nShopID = 31", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }
}
