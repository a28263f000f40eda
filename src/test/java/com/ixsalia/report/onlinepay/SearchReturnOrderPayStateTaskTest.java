/*
 * Checks that SearchReturnOrderPayStateTask goes on to later pending returns when one refund
 * throws. Two pending return rows with an empty JSON detail are inserted for shop 52. An anonymous
 * subclass records each order number that reaches uploadPayment before delegating to the real
 * refund. The recorded list must equal both order numbers, once each and in this order.
 */
package com.ixsalia.report.onlinepay;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.ReturnOrderInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The return pay-state poller: each pending return of the last day goes through the online refund. */
@RunWith(RobolectricTestRunner.class)
public class SearchReturnOrderPayStateTaskTest {

    @Test
    public void aReturnWhoseRefundThrowsDoesNotStopTheLaterOnes() throws Exception {
        new PreferenceManager2(RootApplication.getInstance2()).setShopId("52");
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        long now = System.currentTimeMillis();
        // Two pending returns whose stored detail lacks the order number, so each one's refund throws.
        String[] orderNos = {"R-FIRST", "R-SECOND"};
        for (int i = 0; i < orderNos.length; i++) {
            // _id now + i keeps the two ids distinct. nDateTime puts R-FIRST 10 and R-SECOND 9
            // minutes in the past, inside the last day. nStatus 0 and shop 52 match the pending
            // rows of the set shop.
            db.execSQL("insert into T_TEMP_PRODUCTDOC(_id,sOrderNo,sOrder,nPayType,fPayAmount,nStatus,nDateTime,nShopID,nSpareField1)"
                            + " values (?,?,'{}',1,10.0,0,?,52,4)",
                    new Object[]{now + i, orderNos[i], now - (10 - i) * 60 * 1000L});
        }
        ArrayList<String> tried = new ArrayList<>();
        SearchReturnOrderPayStateTask task = new SearchReturnOrderPayStateTask(RootApplication.getInstance2()) {
            @Override
            public void uploadPayment(ReturnOrderInfoEntity order) {
                // Recorded before super runs, so a refund that throws still leaves its number in
                // the list.
                tried.add(order.getOrderNo());
                super.uploadPayment(order);
            }
        };

        task.execute();

        // Equality with the exact list proves that both returns were tried, each once, with
        // R-FIRST first.
        assertEquals(Arrays.asList(orderNos), tried);
    }
}
