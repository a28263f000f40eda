/*
 * Builds the sale lines of one order and checks what buildReturnProducts makes of them: the items,
 * their quantities and the total. It covers three cases: the lines as they stand, one quantity
 * applied to every line, and a stated return total on one line. A second test checks that
 * startProductReturn with a quantity of "0" returns null and leaves the view's loading flag off.
 */
package com.ixsalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.main.SettlementSyncTask;
import com.ixsalia.report.models.OrderSettlementReport;
import com.ixsalia.report.transactiondetail.TransactionDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The products and amount of a return made from an order's sale lines. */
@RunWith(RobolectricTestRunner.class)
public class ReturnOrderUtilTest {

    /** Tea 3 x 10, cake 2 x 5, and juice 1 x 8 that was already returned. */
    private static ArrayList<OrderSettlementReport.OrderItem> lines() {
        OrderSettlementReport order = new OrderSettlementReport("S1", 100001, "op", 1700000000000L, 0, "", null, null);
        order.addItem(100001, true, 11, "Tea", "T", 3, 10, 30, 0, 1, 0, 0, 501, 30, 10, 2);
        order.addItem(100001, true, 12, "Cake", "C", 2, 5, 10, 0, 2, 0, 0, 502, 10, 5, 2);
        order.addItem(100001, true, 13, "Juice", "J", 1, 8, 8, 0, 3, 0, 0, 503, 8, 8, 2);
        // This entry, with the other number and the false flag, records the juice that was already
        // returned; with it, nothing of the juice line is left.
        order.addItem(100015, false, 13, "Juice", "J", 1, 8, 8, 0, 3, 0, 0, 504, 8, 8, 2);
        return order.itemList;
    }

    private static String names(ArrayList<PosActivityProductEntity> products) {
        StringBuilder s = new StringBuilder();
        // Renders each product as itemNo x sales volume, for example "1x3.0" for three teas, so
        // one string check covers both items and quantities.
        for (PosActivityProductEntity p : products) s.append(p.itemNo).append('x').append(p.getSalesVolumes()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void aReturnTakesTheLinesLeftOrTheQuantityGivenOrTheStatedTotal() {
        // The lines as they stand: the returned juice has nothing left and is not returned again.
        Pair<Double, ArrayList<PosActivityProductEntity>> all = ReturnOrderUtil.INSTANCE.buildReturnProducts(lines(), false, "1");
        // Tea 3 x 10 = 30 plus cake 2 x 5 = 10 gives 40, and the juice is absent.
        assertEquals("1x3.0 2x2.0", names(all.second));
        assertEquals(40.0, all.first, 1e-9);

        // Physical inventory: the quantity given, for every line.
        Pair<Double, ArrayList<PosActivityProductEntity>> two = ReturnOrderUtil.INSTANCE.buildReturnProducts(lines(), true, "2");
        // With 2 for each line: tea 2 x 10 = 20, cake 2 x 5 = 10 and juice 2 x 8 = 16, which adds
        // up to the expected 46.
        assertEquals(30.0 + 16.0, two.first, 1e-9);
        // A quantity of "0" yields null, not an empty pair.
        assertNull(ReturnOrderUtil.INSTANCE.buildReturnProducts(lines(), true, "0"));

        // A stated return total wins over the line's amount.
        ArrayList<OrderSettlementReport.OrderItem> stated = lines();
        stated.get(0).setReturnProductTotalAmount("25");
        Pair<Double, ArrayList<PosActivityProductEntity>> part = ReturnOrderUtil.INSTANCE.buildReturnProducts(stated, false, "1");
        // The stated 25 replaces the tea's 30, and the cake adds 10, giving 35.
        assertEquals(25.0 + 10.0, part.first, 1e-9);
    }

    @Test
    public void aPhysicalInventoryReturnOfNothingEndsTheWaiting() {
        // A one-element array, so the anonymous view can write the flag that the test reads
        // afterwards.
        boolean[] loading = {false};
        TransactionDetailView view = new TransactionDetailView() {
            @Override public void onLoadStart() { }
            @Override public void onLoadFinished() { }
            @Override public void onError() { }
            @Override public void setLoading(boolean l) { loading[0] = l; }
            @Override public void setPosModel(SettlementSyncTask posModel) { }
            @Override public PosActivityPayTypeItem getPayTypeItem(double amount) { return null; }
        };
        OrderSettlementReport order = new OrderSettlementReport("S1", 100001, "op", 1700000000000L, 0, "", null, null);
        // The test names this call a physical-inventory return. With the quantity "0" it returns
        // null, and the loading flag must end false so that nothing stays waiting.
        assertNull(ReturnOrderUtil.INSTANCE.startProductReturn(order, false, true, null, lines(), null, "0", null, view));
        assertFalse(loading[0]);
    }
}
