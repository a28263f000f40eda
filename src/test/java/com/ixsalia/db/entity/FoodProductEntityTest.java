/*
 * Checks that FoodProductEntity reads a meal set's items from the stored groups JSON given to its
 * constructor. A pick is swapped in between beginAppendProductItem and endProductItemListString;
 * the latter returns the new groups JSON, and the name list then follows the pick.
 */
package com.ixsalia.db.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;

/** Meal sets: the items come from the stored groups until a customer's pick replaces them. */
public class FoodProductEntityTest {

    /**
     * Two groups with one product each. Rice has quantity 2, while Tea has no quantity field.
     */
    private static final String GROUPS = "[{\"products\":[{\"nProductID\":11,\"sProductName\":\"Rice\",\"nProductType\":3,\"quantity\":2}]},"
            + "{\"products\":[{\"nProductID\":12,\"sProductName\":\"Tea\",\"nProductType\":4}]}]";

    @Test
    public void storedItemsThenThePick() throws Exception {
        FoodProductEntity set = new FoodProductEntity(1, "Lunch", "", 25.0, ProductEntity.STATUS_NORMAL, 5, 22.0, GROUPS);
        // Names are joined with commas in group order. Tea's missing quantity is read as 1.0.
        assertEquals("Rice,Tea", set.getMealsetProductNameList());
        assertEquals(2.0, set.getProductListOfMealSet().get(0).quantity, 0);
        assertEquals(1.0, set.getProductListOfMealSet().get(1).quantity, 0);

        set.beginAppendProductItem();
        ArrayList<ProductEntity> picked = new ArrayList<>();
        picked.add(new ProductEntity(13, "Soup", 1d));
        set.setProductListOfMealSet(null, picked);
        // The returned string is a groups array whose first group's products hold the picked Soup,
        // id 13.
        JSONArray stored = new JSONArray(set.endProductItemListString());
        assertEquals(13, stored.getJSONObject(0).getJSONArray("products").getJSONObject(0).getLong("nProductID"));
        assertEquals("Soup", set.getMealsetProductNameList());

        // "{}" is an object, not a groups array, so the item list comes back null.
        assertNull(new FoodProductEntity(2, "Broken", "", 1.0, ProductEntity.STATUS_NORMAL, 5, 1.0, "{}").getProductListOfMealSet());
    }
}
