/*
 * Describes a gift plan picked in a dialog, where ID 0 means gifting by a proportion of spending
 * and ID 1 means gifting by spending tiers. The name comes from JSON or, with the one-argument
 * constructor, from the application's string resources. The same name is shown both in the dialog
 * list and in the text view.
 */
package com.ixsalia.db.promotion.entity;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.dialog.DialogItem;
import com.squareup.moshi.Json;

/**
 * 赠送方案
 */
public class GiftPlanEntity implements DialogItem {
    /**
     * @return {@code true}按消费比例。{@code false}按消费梯增
     */
    public boolean isConsumptionProportion() {
        return ID == 0;
    }

    /**
     * @return {@code true}按消费梯增.{@code false}按消费比例。
     */
    public boolean isConsumptionLadder() {
        return ID == 1;
    }

    @Json(name = "giftPlanID") private int ID;
    @Json(name = "giftPlanName") private String name;

    public GiftPlanEntity(int ID, String name) {
        this.ID = ID;
        this.name = name;
    }

    public GiftPlanEntity(int ID) {
        this.ID = ID;
        this.name = getStringName(ID);
    }

    /**
     * Only IDs 0 and 1 have a resource string, and any other ID gives an empty name. It reads
     * through the application object, so that object must exist when this constructor runs.
     */
    private String getStringName(int ID) {
        String string = "";
        switch (ID) {
            case 0: {
                string = DbApplication.Companion.getApplication().getResources().getString(R.string.consumption_ratio_by_amount);
                break;
            }
            case 1: {
                string = DbApplication.Companion.getApplication().getResources().getString(R.string.consumption_ladder_according_by_amount);
                break;
            }
            default:
                break;
        }
        return string;
    }

    /**
     * Two plans are equal when their IDs match; the name plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GiftPlanEntity that = (GiftPlanEntity) o;

        if (ID != that.ID) return false;

        return true;
    }

    @Override
    public long getIdOfItem() {
        return ID;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return name;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return name;
    }

    @Override
    public int hashCode() {
        return ID ^ (ID >>> 32);
    }

    @Override
    public String toString() {
        return "GiftPlanEntity{" +
                "ID=" + ID +
                ", name='" + name + '\'' +
                '}';
    }
}
