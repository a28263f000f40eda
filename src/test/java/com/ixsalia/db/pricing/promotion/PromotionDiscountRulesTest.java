/*
 * Checks that PromotionSummary.mergeDiscounts combines per-category discount rates from several
 * ItemDiscountMap items. Rates on the same category id multiply as percentages, and categories
 * that occur once pass through unchanged. Null item lists are held as empty lists.
 */
package com.ixsalia.db.pricing.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** Promotion pricing (job G3): discounts of several promotions on one category compound as percentages. */
public class PromotionDiscountRulesTest {

    /**
     * Builds one item whose discount map holds a single category-to-rate entry, using chained
     * setters.
     */
    private static ItemDiscountMap item(long id, long typeId, double rate) {
        HashMap<Long, Double> discounts = new HashMap<>();
        discounts.put(typeId, rate);
        return new ItemDiscountMap().setId(id).setDiscounts(discounts);
    }

    @Test
    public void ratesOfOneCategoryMultiplyAndOtherCategoriesStay() {
        ArrayList<ItemDiscountMap> items = new ArrayList<>();
        items.add(item(1, 100, 90));
        items.add(item(2, 100, 80));
        items.add(item(3, 200, 85));
        // Category 100 gets 90 × 80 / 100 = 72. Category 200, seen once, stays at 85, and there
        // are only two keys.
        HashMap<Long, Double> merged = new PromotionSummary().setItems(items).mergeDiscounts();

        assertEquals(72.0, merged.get(100L), 1e-9);
        assertEquals(85.0, merged.get(200L), 1e-9);
        assertEquals(2, merged.size());
    }

    @Test
    public void noPromotionsGiveNoDiscounts() {
        // Null passed to the setters reads back as empty lists, and a summary with no items merges
        // to an empty map.
        PromotionSummary summary = new PromotionSummary().setItems(null).setExtraItems(null);
        assertTrue(summary.getItems().isEmpty());
        assertTrue(summary.getExtraItems().isEmpty());
        assertTrue(new PromotionSummary().mergeDiscounts().isEmpty());
    }
}
