package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.main.module.settlement.PosActivityRapidSettlementFragmentTest;
import com.ixsalia.start.StartProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.PayEndpoints;
import stubs.server.StandInServer;

/**
 * The quick settlement's scan-code pay dialog, opened by the quick settlement's pay with the customer's pay code
 * scanned at the till: the barcode pay request carries the code and the cart's amount; the dialog waits while the
 * order is unpaid, and once the customer has paid the sale is saved and the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RapidOnlinePayDialogTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theCustomersPayCodePaysTheCartAndTheSaleIsSaved() throws Exception {
        StartProgram.useStandInServer();
        PosActivity[] pos = new PosActivity[1];
        PosActivityRootViewModel rootVm = PosActivityRapidSettlementFragmentTest.openTill(pos);
        // the code field hands a scanned pay code to the settlement this way (quick pay)
        rootVm.scannedPayCode.accept("134567890123456789");

        OnlinePayDialog pay = PosActivityRapidSettlementFragmentTest.scanAndSettle(pos[0]);
        String orderNo = pay.getOrderNo();
        StartProgram.waitFor(() -> StandInServer.STORE.containsKey("pay.order." + orderNo));
        JSONObject request = new JSONObject(StandInServer.STORE.get("pay.order." + orderNo).toString());
        assertEquals("134567890123456789", request.getString("auth_code"));
        assertEquals(12.0, request.getDouble("total_amount"), 0.001);
        assertEquals("70", request.getString("shop_id"));
        assertTrue(pay.isShowing());

        PayEndpoints.setPaid(orderNo);
        // the pay task asks the order's state every five seconds
        for (int i = 0; i < 400 && pay.isShowing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(pay.isShowing());
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select fAmount from T_PRODUCTDOC_HEADER where sOrderNo=?", new String[]{orderNo})) {
            assertTrue(c.moveToFirst());
            assertEquals(12.0, c.getDouble(0), 0.001);
        }
    }
}
