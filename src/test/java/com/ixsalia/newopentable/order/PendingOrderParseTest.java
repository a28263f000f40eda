/*
 * Checks how table orders are converted. parsePendingOrder turns an order JSON (header, products,
 * modifyEntries) into a PendingFullOrderDetail in which each meal set's children are expanded into
 * rows of their own. clearZeroQtyPrices and formatDuration prepare rows and times for settlement.
 * buildPrintProducts writes rows back to JSON, and addProductWithMealset reads that JSON again.
 * The product and row helpers build the inputs, and each test builds its own data, so the tests
 * share no state.
 */
package com.ixsalia.newopentable.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixsalia.db.entity.ProductUnitEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Open table (H): a table order sent to print is read back with its meal sets and returns, as the kitchen slips list it. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderParseTest {

    /**
     * Builds one product as JSON whose member price equals its price, with typeid 3 and an item
     * number equal to its id.
     */
    private static JSONObject product(long id, String name, double qty, double price) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("quantity", qty).put("price", price)
                .put("memberPrice", price).put("typeid", 3).put("itemNo", id);
    }

    @Test
    public void mealSetChildrenFollowTheirSetWithoutPriceAndPerSetQuantities() throws Exception {
        // The set is ordered 3 times. Its mealset field holds the children as a JSON string, not a
        // nested array: Rice at 2 per set, and Soup with no quantity given.
        JSONObject set = product(10, "Set A", 3, 25.0).put("mealsetNames", "Rice,Soup")
                .put("mealset", new JSONArray().put(new JSONObject().put("products", new JSONArray()
                        .put(new JSONObject().put("nProductID", 11).put("sProductName", "Rice").put("quantity", 2))
                        .put(new JSONObject().put("nProductID", 12).put("sProductName", "Soup")))).toString());
        // The returned Tea row has quantity -1 plus deleteRelatedId and deleteNo, and it sits
        // inside a modify entry stamped 1000 rather than in the main product list.
        JSONObject returned = product(20, "Tea", -1, 4.0).put("deleteRelatedId", 5).put("deleteNo", 2);
        JSONObject order = new JSONObject()
                .put("header", new JSONObject().put("tableTitle", "A-3").put("realPeople", 4).put("orderType", 7))
                .put("products", new JSONArray().put(set))
                .put("modifyEntries", new JSONArray().put(new JSONObject().put("time", 1000L)
                        .put("products", new JSONArray().put(returned))));

        PendingFullOrderDetail detail = PendingOrderConverter.INSTANCE.parsePendingOrder(order);

        assertEquals("A-3", detail.header.tableTitle);
        assertEquals(4, detail.header.realPeople);
        // The single set expands to three rows: the set, then its two children in mealset order.
        assertEquals(3, detail.baseProducts.size());
        PendingFullOrderDetail.Product parent = detail.baseProducts.get(0);
        // The set row is expected in category 2 and keeps its price of 25. Its children get
        // category 3, a name prefixed with "|-", and price 0.
        assertEquals(2L, parent.category);
        assertEquals(25.0, parent.price, 0);
        PendingFullOrderDetail.Product rice = detail.baseProducts.get(1);
        assertEquals("|-Rice", rice.name);
        assertEquals(3L, rice.category);
        // Rice's quantity is 2 per set × 3 sets = 6.
        assertEquals(6.0, rice.qty, 0);
        assertEquals(0.0, rice.price, 0);
        // Soup gives no quantity of its own, so its row is expected at 3, the set's quantity.
        assertEquals(3.0, detail.baseProducts.get(2).qty, 0);

        assertEquals(1, detail.modifyEntries.size());
        // The modify entry's time is read back as a date at exactly 1000 ms, and its returned row
        // keeps its -1 quantity and gets category 0.
        assertEquals(1000L, detail.modifyEntries.get(0).modifyTime.getTime());
        PendingFullOrderDetail.Product tea = detail.modifyEntries.get(0).products.get(0);
        assertEquals(-1.0, tea.qty, 0);
        assertEquals(0L, tea.category);
    }

    @Test
    public void returnedRowsLoseTheirPricesBeforeSettlement() throws Exception {
        PendingFullOrderDetail detail = PendingOrderConverter.INSTANCE.parsePendingOrder(new JSONObject()
                .put("products", new JSONArray().put(product(1, "Tea", -2, 4.0)).put(product(2, "Rice", 1, 3.0)))
                .put("modifyEntries", new JSONArray()));
        // Tea (quantity -2) is expected to lose both its price and its member price, while Rice
        // (quantity 1) keeps its 3.0.
        PendingOrderConverter.INSTANCE.clearZeroQtyPrices(detail);
        assertEquals(0.0, detail.baseProducts.get(0).price, 0);
        assertEquals(0.0, detail.baseProducts.get(0).memberPrice, 0);
        assertEquals(3.0, detail.baseProducts.get(1).price, 0);
        // 90,061,000 ms is 1 day (86,400,000) + 1 hour (3,600,000) + 1 minute (60,000) + 1 s, so
        // the text shows 1 day, 1 hour and 1 minute and drops the second. A negative duration
        // gives all zeros.
        assertEquals("1天1小时1分钟", PendingOrderConverter.INSTANCE.formatDuration(90_061_000L));
        assertEquals("0天0小时0分钟", PendingOrderConverter.INSTANCE.formatDuration(-5));
    }

    @Test
    public void aSetSentAfterAPlainProductKeepsItsOwnIdUnitAndSpecification() throws Exception {
        // Tea is a plain row (category 0) with its own unit. It comes first so the test can check
        // that the set sent after it does not pick up that unit.
        PendingFullOrderDetail.Product tea = row(1, "Tea", 0);
        tea.productUnitEntity = new ProductUnitEntity(7, "cup", 0);
        PendingFullOrderDetail.Product rice = row(11, "|-Rice", 3);
        rice.specificationId = 5;
        rice.productDescription = "large";
        JSONArray sent = new JSONArray();
        // Rows go in the order plain, set (category 2), child (category 3), and the child is
        // written under its set rather than as a row of its own.
        PendingOrderConverter.INSTANCE.buildPrintProducts(new ArrayList<>(Arrays.asList(tea, row(10, "Set A", 2), rice)), sent, false);

        // The set is at index 1 because Tea is at index 0. It has unit id 0, an empty unit name
        // and no specification fields, while its child carries specificationId 5 inside the set's
        // mealset products.
        JSONObject set = sent.getJSONObject(1);
        assertEquals(0L, set.getLong("unitId"));
        assertEquals("", set.getString("unitName"));
        assertFalse(set.has("specificationId") || set.has("productDescription"));
        assertEquals(5L, set.getJSONArray("mealset").getJSONObject(0).getJSONArray("products").getJSONObject(0).getLong("specificationId"));
        ArrayList<PendingFullOrderDetail.Product> read = new ArrayList<>();
        // Reading the sent set back gives the set (id 10) first, then its child (id 11).
        PendingOrderConverter.INSTANCE.addProductWithMealset(set, read);
        assertEquals(10L, read.get(0).id);
        assertEquals(11L, read.get(1).id);
    }

    /**
     * Builds a bare row with quantity 1 and no prices, for the print-building test.
     */
    private static PendingFullOrderDetail.Product row(long id, String name, long category) {
        PendingFullOrderDetail.Product product = new PendingFullOrderDetail.Product();
        product.id = id;
        product.name = name;
        product.category = category;
        product.qty = 1;
        return product;
    }
}
