/*
 * Keeps two separate lists of promotion items, primary and secondary, each replaceable through
 * chaining setters and searchable by id.
 */
package com.ixsalia.db.pricing.promotion;

import java.util.ArrayList;

/**
 *
 * @description 可用优惠
 * <p>
 */
public class PromotionList {

    private ArrayList<PromotionItem> promotions = new ArrayList<>();
    private ArrayList<PromotionItem> secondaryPromotions = new ArrayList<>();

    public ArrayList<PromotionItem> getPromotions () {
        return promotions;
    }

    public ArrayList<PromotionItem> getSecondaryPromotions () {
        return secondaryPromotions;
    }

    public PromotionList setPromotions(ArrayList<PromotionItem> promotions) {
        this.promotions = promotions;
        return this;
    }

    public PromotionList setSecondaryPromotions(ArrayList<PromotionItem> secondaryPromotions) {
        this.secondaryPromotions = secondaryPromotions;
        return this;
    }

    /**
     * A linear scan returns the first item with a matching id, or null when none matches;
     * secondary items are not searched here.
     */
    public PromotionItem findPromotionById(long id) {
        for (PromotionItem p : promotions) {
            if (id == p.getId()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Searches only the secondary list, under the same first-match-or-null rule.
     */
    public PromotionItem findSecondaryPromotionById(long id) {
        for (PromotionItem p : secondaryPromotions) {
            if (id == p.getId()) {
                return p;
            }
        }
        return null;
    }
}
