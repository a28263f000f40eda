/*
 * Checks ChargeRecordDb's product rules for shop 31 on rows seeded through
 * StartProgram.insertProduct. It covers name clashes on add, lookup by code, and stock changes by
 * delta. It also covers the cap on a special price, finding the meal sets that contain a product,
 * and deletion.
 */
package com.ixsalia.db.productext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The till's product rules: names and codes, stock changes, meal sets and the discount price check. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRecordDbTest {

    @Test
    public void productsAreFoundByCodeAndTheirStockFollowsSalesAndReturns() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("31");
        ChargeRecordDb db = new ChargeRecordDb(context);

        StartProgram.insertProduct(db.getDatabase(), 7001, 31, "Tea", 5, 0, 12, 11, 10, "690123");
        StartProgram.insertProduct(db.getDatabase(), 7002, 31, "Milk", 5, 0, 6, 6, 3, "690456");
        // "Tea" already exists in the shop, so the add fails, sets nameError, and code 690789 is
        // not stored.
        assertFalse(db.addProduct("7003", "Tea", "5", "9", "1", "690789", "", "", "400001"));
        assertTrue(db.nameError);

        ProductEntity tea = db.getProductByCode("690123");
        assertEquals(7001L, tea.getID());
        assertEquals(11.0, tea.getMemberPrice(), 0.0);
        assertNull(db.getProductByCode("690789"));
        // A 19-digit id reads back exactly, so the id keeps its full long value through lookup.
        StartProgram.insertProduct(db.getDatabase(), 1234567890123456789L, 31, "Tea", 5, 0, 12, 11, 10, "690999");
        assertEquals(1234567890123456789L, db.getProductByCode("690999").getID());

        // Tea's stock goes from 10 to 10 − 2.5 + 1 = 8.5. The unknown id 7999 returns false.
        assertTrue(db.changeStockQty(7001, -2.5));
        assertTrue(db.changeStockQty(7001, 1));
        assertEquals(8.5, db.queryProduct(7001).getQuantity(), 0.0);
        assertFalse(db.changeStockQty(7999, 1));

        // A special price above any product's sale price is refused.
        assertTrue(db.applyDiscount(new long[]{7001, 7002}, 6));
        assertFalse(db.applyDiscount(new long[]{7001, 7002}, 7));

        // A product inside a meal set knows the set; a deleted product is no longer found.
        db.getDatabase().execSQL("insert into T_PRODUCT (_id,nShopID,sProductName,nProductStatus,nFoodCategory,sSpareField3) values (?,?,?,?,?,?)",
                new Object[]{7100, 31, "Breakfast", 600001, 2, "[{\"products\":[{\"nProductID\":7002,\"sProductName\":\"Milk\"}]}]"});
        // The shop id is passed as text. Milk finds set 7100, while Tea is in no set and gives an
        // empty array.
        assertArrayEquals(new long[]{7100}, db.queryComboParentIds(7002, "31"));
        assertEquals(0, db.queryComboParentIds(7001, "31").length);
        assertTrue(db.deleteProducts(new long[]{7001}, System.currentTimeMillis(), ""));
        assertNull(db.queryProduct(7001));
        db.close();
    }
}
