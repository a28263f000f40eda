/*
 * Holds one cash flow row as read back from storage, with fields that never change after
 * construction. The constructor takes its arguments in the same order as the columns CashflowSaver
 * selects.
 */
package com.ixsalia.cashflow.entity;

/** One cash flow entry: an amount paid out or taken in outside of sales, with its type and remark. */
public class CashFlowEntity {
    private final long id;
    /**
     * Kept as a double, as it is read from the REAL fAmount column.
     */
    private final double amount;
    private final long typeId;
    private final long subTypeId;
    /**
     * The sub type's name is stored with the entry, so the entry keeps the name it was saved with
     * even if the sub type is later renamed.
     */
    private final String subTypeName;
    /**
     * The entry's own time in milliseconds, which the newest-first list is sorted by.
     */
    private final long dateTime;
    private final String remark;

    public CashFlowEntity(long id, double amount, long typeId, long subTypeId, String subTypeName, long dateTime,
                          String remark) {
        this.id = id;
        this.amount = amount;
        this.typeId = typeId;
        this.subTypeId = subTypeId;
        this.subTypeName = subTypeName;
        this.dateTime = dateTime;
        this.remark = remark;
    }

    public long getId() { return id; }
    public double getAmount() { return amount; }
    public long getTypeId() { return typeId; }
    public long getSubTypeId() { return subTypeId; }
    public String getSubTypeName() { return subTypeName; }
    public long getDateTime() { return dateTime; }
    public String getRemark() { return remark; }

    @Override
    public String toString() {
        // Only for logs. Null text fields print as "null".
        return "CashFlowEntity{id=" + id + ", amount=" + amount + ", typeId=" + typeId + ", subTypeId=" + subTypeId
                + ", subTypeName=" + subTypeName + ", dateTime=" + dateTime + ", remark=" + remark + "}";
    }
}
