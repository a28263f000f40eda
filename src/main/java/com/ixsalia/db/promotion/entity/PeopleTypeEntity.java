/*
 * Wraps a people-type id and name, mapped by Moshi from the JSON keys peopleTypeID and
 * peopleTypeName, as an item for the project's dialogs; the dialog text and the text-view text
 * both return the same name. Equality and hashing look only at the id, so two entries with the
 * same id but different names count as equal.
 */
package com.ixsalia.db.promotion.entity;

import com.ixsalia.db.dialog.DialogItem;
import com.squareup.moshi.Json;

public class PeopleTypeEntity implements DialogItem {
    @Json(name = "peopleTypeID")
    private long ID;
    @Json(name = "peopleTypeName")
    private String name;

    public PeopleTypeEntity(long ID,String name) {
        this.ID = ID;
        this.name = name;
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
    public String toString() {
        return "PeopleTypeEntity{" +
                "ID=" + ID +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PeopleTypeEntity.class != o.getClass()) return false;

        PeopleTypeEntity that = (PeopleTypeEntity) o;

        return ID == that.ID;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same result
        // Long.hashCode gives; id 5 hashes to 5.
        return (int) (ID ^ (ID >>> 32));
    }
}
