/*
 * Represents a storewide-type choice as a dialog item with an int id and a display label, mapped
 * by Moshi from the JSON keys StorewideTypeID and StorewideTypeName. The one-argument constructor
 * looks up the label in the app's string resources, so the application context must be available
 * at that point. The two-argument constructor takes the label as given. Equality looks only at the
 * id.
 */
package com.ixsalia.db.promotion.entity;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.dialog.DialogItem;
import com.squareup.moshi.Json;

public class StorewideTypeEntity implements DialogItem {
    @Json(name = "StorewideTypeID")
    private int ID;
    @Json(name = "StorewideTypeName")
    private String name;

    public StorewideTypeEntity(int ID) {
        this.ID = ID;
        name = getStringName(ID);
    }

    /**
     * Ids 0 and 1 share the category-distinguish label and id 2 gets the storewide label. Any
     * other id, such as 3 or -1, gets an empty string, so the dialog shows a blank entry.
     */
    private String getStringName(int type) {
        switch (type) {
            case 0:
            case 1:
                return DbApplication.Companion.getContext().getResources().getString(R.string.promotion_category_distinguish);
            case 2:
                return DbApplication.Companion.getContext().getResources().getString(R.string.promotion_storewide);
            default:
                return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StorewideTypeEntity.class != o.getClass()) return false;

        StorewideTypeEntity that = (StorewideTypeEntity) o;

        return ID == that.ID;

    }

    @Override
    public long getIdOfItem() {
        // Widens the int id to the long that the dialog interface expects.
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
        return "StorewideTypeEntity{" +
                "ID=" + ID +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * No resource lookup happens here, so the label can differ from what getStringName would give
     * for the same id, and equals still treats such entries as equal.
     */
    public StorewideTypeEntity(int ID, String name) {
        this.ID = ID;
        this.name = name;
    }

}
