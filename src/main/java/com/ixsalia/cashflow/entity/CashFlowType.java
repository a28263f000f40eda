/*
 * One of the two fixed cash flow types that CashFlowDao.getTypeList builds, shown in dialogs
 * through DialogItem under its localized name.
 */
package com.ixsalia.cashflow.entity;

import com.ixsalia.db.dialog.DialogItem;

/** A cash flow type: expense ({@link #EXPENSE}) or income ({@link #INCOME}). */
public class CashFlowType implements DialogItem {
    /**
     * These ids are stored in the sub type table's nTypeID and passed back as the typeId of the
     * sub type queries.
     */
    public static final long EXPENSE = 300001L;
    public static final long INCOME = 300002L;

    private final long id;
    private final String name;

    public CashFlowType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getID() { return id; }
    public String getName() { return name; }

    /**
     * Returns EXPENSE or INCOME, so a selection made in a dialog maps straight to the stored type
     * id.
     */
    @Override public long getIdOfItem() { return id; }
    @Override public CharSequence getTextOfDialogItem() { return name; }
    @Override public CharSequence getTextOfTextView() { return name; }

    @Override
    public String toString() { return name; }
}
