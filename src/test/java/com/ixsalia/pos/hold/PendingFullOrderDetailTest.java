/*
 * Builds held orders by hand and checks what toOrderTableRows and merge make of them. In the first
 * test an added tea is merged into the base tea, and the lunch set and the rice after it share one
 * item number. In the second, a rice line with no set before it ends in a NullPointerException. In
 * the third, an included tax and an added tax are totalled for one product.
 */
package com.ixsalia.pos.hold;

import static org.junit.Assert.assertEquals;

import com.ixsalia.db.bpartnercharge.BaseDbHelper;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.pos.model.orders.PendingOrderDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The order-table rows that a held order becomes: merged lines, item numbers, table and extra JSON. */
@RunWith(RobolectricTestRunner.class)
public class PendingFullOrderDetailTest {

    @Test
    public void addedLinesMergeAndMealSetItemsShareTheirSetsNumber() throws Exception {
        PendingFullOrderDetail order = new PendingFullOrderDetail();
        order.header.orderNo = "H001";
        // Every row gets table id 12 from "A12-3", as the loop below checks.
        order.header.tableNumber = "A12-3";
        order.header.firstPayValue = 40;
        PendingFullOrderDetail.Product tea = new PendingFullOrderDetail.Product(2, "tea", 10, 0);
        tea.productsSpareField1 = "no sugar";
        order.baseProducts.add(tea);
        order.baseProducts.add(new PendingFullOrderDetail.Product(1, "lunch set", 30, 2));
        order.baseProducts.add(new PendingFullOrderDetail.Product(1, "rice", 0, 3));
        order.baseProducts.add(new PendingFullOrderDetail.Product(1, "soup", 5, 0));
        PendingFullOrderDetail.ModifyEntry added = new PendingFullOrderDetail.ModifyEntry();
        added.products.add(new PendingFullOrderDetail.Product(1, "tea", 10, 0));
        // One more tea at the same price; it merges into the base tea line instead of becoming a
        // row of its own.
        order.modifyEntries.add(added);

        ArrayList<BaseDbHelper.Row> rows = order.toOrderTableRows();

        // Four base products, with the added tea merged into the first, give four rows.
        assertEquals(4, rows.size());
        String[] names = {"tea", "soup", "lunch set", "rice"};
        // Tea and soup come first, numbered 1 and 2; the lunch set and rice follow and share
        // number 3.
        String[] itemNos = {"1", "2", "3", "3"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], rows.get(i).column(BaseDbHelper.PRODUCT_NAME).getValue());
            assertEquals(itemNos[i], rows.get(i).column(BaseDbHelper.ITEM_NO).getValue());
            assertEquals("H001", rows.get(i).column(BaseDbHelper.ORDER_NO).getValue());
            assertEquals(12L, rows.get(i).column(BaseDbHelper.TABLE_ID).getValue());
            assertEquals("Y", rows.get(i).column(BaseDbHelper.ORDER_ROW_FLAG).getValue());
        }
        // The quantity is 2 + 1 = 3, and the amount is 3 × 10 = 30.
        assertEquals(3.0, rows.get(0).column(BaseDbHelper.QTY).getValue());
        assertEquals(30.0, rows.get(0).column(BaseDbHelper.AMOUNT).getValue());
        // The extra column holds a JSON string that carries the line's spare field and the
        // header's first pay value.
        JSONObject extra = new JSONObject((String) rows.get(0).column(BaseDbHelper.EXTRA_JSON).getValue());
        assertEquals("no sugar", extra.getString("productsSpareField1"));
        assertEquals(40.0, extra.getDouble("firstPayValue"), 0.001);
    }

    @Test(expected = NullPointerException.class)
    public void aMealSetItemWithoutItsSetIsRefused() {
        PendingFullOrderDetail order = new PendingFullOrderDetail();
        // The rice line has no set before it.
        order.baseProducts.add(new PendingFullOrderDetail.Product(1, "rice", 0, 3));
        order.toOrderTableRows();
    }

    @Test
    public void theTotalTaxOfAHeldOrderCountsIncludedAndAddedTaxes() {
        PendingFullOrderDetail order = new PendingFullOrderDetail();
        // The figures work out as follows: with 13 included in the 113 price, the net is 113 /
        // 1.13 = 100. Adding 6 on 100 gives 6, so the total is 113 + 6 = 119 and the tax is 13 + 6
        // = 19.
        PendingFullOrderDetail.Product tea = new PendingFullOrderDetail.Product(1, "tea", 113, 0);
        tea.taxList.add(new ProductTaxEntity(1, "included", 13, 1, ProductTaxEntity.TAX_OPEN, ProductTaxEntity.ADD_PRICE));
        tea.taxList.add(new ProductTaxEntity(2, "added", 6, 0, ProductTaxEntity.TAX_OPEN, ProductTaxEntity.ADD_PRICE));
        order.baseProducts.add(tea);

        // merge combines the held order's lines before calcTotalGst sums their taxes.
        PendingOrderDetail.GstSummary gst = order.merge().calcTotalGst();
        assertEquals(119.0, gst.totalAmount, 1e-9);
        assertEquals(19.0, gst.totalTax, 1e-9);
    }
}
