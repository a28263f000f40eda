/*
 * Holds per-item discount maps, an extra item list and a discount map, and can merge the per-item
 * maps into one by key. Getters return a fresh empty collection when a field has been set to null,
 * so writes into that returned collection are not kept.
 */
package com.ixsalia.db.pricing.promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 计价结果
 * <p>
 */
public class PromotionSummary {

    private ArrayList<ItemDiscountMap> items = new ArrayList<>();
    private ArrayList<ItemDiscountMap> extraItems = new ArrayList<>();
    private HashMap<Long, Double> discounts = new HashMap<>();

    public PromotionSummary setItems(ArrayList<ItemDiscountMap> items) {
        this.items = items;
        return this;
    }

    public ArrayList<ItemDiscountMap> getItems() {
        return items == null ? new ArrayList<ItemDiscountMap>() : items;
    }

    /**
     * Only items are merged, not extraItems or the discounts field. A key seen again combines
     * multiplicatively as a percentage: 80 then 90 gives 80 / 100 × 90 = 72, and a third value of
     * 50 gives 36.
     */
    public HashMap<Long, Double> mergeDiscounts() {
        HashMap<Long, Double> mergedDiscounts = new HashMap<>();
        for (ItemDiscountMap i : getItems()) {
            HashMap<Long, Double> temp = i.getDiscounts();
            for (Map.Entry<Long, Double> discountEntry : temp.entrySet()) {
                // 同一 key 已存在时，按百分比与新值相乘
                if (mergedDiscounts.containsKey(discountEntry.getKey())) {
                    mergedDiscounts.put(discountEntry.getKey(), mergedDiscounts.get(discountEntry.getKey()) / 100 * discountEntry.getValue());
                } else {
                    mergedDiscounts.put(discountEntry.getKey(), discountEntry.getValue());
                }
            }
        }
        return mergedDiscounts;

    }

    public ArrayList<ItemDiscountMap> getExtraItems() {
        return extraItems == null ? new ArrayList<ItemDiscountMap>() : extraItems;
    }

    public HashMap<Long, Double> getDiscounts() {
        return discounts == null ? new HashMap<Long, Double>() : discounts;
    }

    public PromotionSummary setExtraItems(ArrayList<ItemDiscountMap> extraItems) {
        this.extraItems = extraItems;
        return this;
    }
}
