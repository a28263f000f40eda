/*
 * A sub type row, shown in the shared dialog lists through DialogItem. Both the dialog text and
 * the view text are the name, and the item id is the row id.
 */
package com.ixsalia.cashflow.entity;

import com.ixsalia.db.dialog.DialogItem;

/** A shop's own sub type of a cash flow type (rent, wages, ...). */
public class CashFlowSubType implements DialogItem {
    private final long id;
    private final String name;
    private final long typeId;

    public CashFlowSubType(long id, String name, long typeId) {
        this.id = id;
        this.name = name;
        this.typeId = typeId;
    }

    /**
     * The same value as getIdOfItem(), which is the sub type's _id.
     */
    public long getID() { return id; }
    public String getName() { return name; }
    /**
     * The type it belongs to: CashFlowType.EXPENSE or INCOME as stored in nTypeID.
     */
    public long getTypeID() { return typeId; }

    @Override public long getIdOfItem() { return id; }
    @Override public CharSequence getTextOfDialogItem() { return name; }
    @Override public CharSequence getTextOfTextView() { return name; }

    @Override
    public String toString() { return name; }
}
