/*
 * Represents one numbered entry on a table: its number, order number, creation time, guest count,
 * state, owning table ID, cost string and a related ID. Entries can be deep-copied one by one, or
 * as a whole list through newList, and they sort by table number through compareTo. The
 * no-argument constructor gives an all-zero entry with order number "0", which TableEntity uses as
 * its fallback value.
 */
package com.ixsalia.opentable.common.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class TableNumberEntity implements Serializable, Comparable<TableNumberEntity> {
    private int tableNumber;
    private String orderNo;
    private long createTime;
    private int realPeople;
    private int tableState;
    private long tableID;
    /**
     * Defaults to "0"; only the seven-argument constructor replaces it, so the copy constructor
     * and the other constructors leave it at "0".
     */
    private String tableCost = "0";
    private long releatedId;

    /**
     * Sets releatedId to 0 and leaves tableCost at its default of "0".
     */
    public TableNumberEntity(int tableNumber, String orderNo, long createTime, int realPeople, int tableState, long tableId) {
        this.tableNumber = tableNumber;
        this.orderNo = orderNo;
        this.createTime = createTime;
        this.realPeople = realPeople;
        this.tableState = tableState;
        this.tableID = tableId;
        this.releatedId = 0;
    }

    public static List<TableNumberEntity> newList(List<TableNumberEntity> tableNumberEntities) {
        // A null or empty input yields a fresh empty ArrayList, never null, so TableEntity's copy
        // constructor can cast the result and iterate it.
        if (tableNumberEntities == null || tableNumberEntities.size() == 0) {
            return new ArrayList<>();
        }
        List<TableNumberEntity> tableNumbers = new ArrayList<>(tableNumberEntities.size());

        for (TableNumberEntity number : tableNumberEntities) {
            // Each element is rebuilt through the copy constructor, so the returned list shares no
            // entries with the input; tableCost in each copy is "0" whatever the source held.
            tableNumbers.add(new TableNumberEntity(number));
        }
        return tableNumbers;
    }

    public TableNumberEntity() {
        tableNumber = 0;
        orderNo = "0";
        createTime = 0;
        realPeople = 0;
        tableState = 0;
        tableID = 0;
        releatedId = 0;
    }

    public TableNumberEntity(TableNumberEntity tableNumberEntity) {
        this(tableNumberEntity.tableNumber, tableNumberEntity.orderNo, tableNumberEntity.createTime, tableNumberEntity.realPeople, tableNumberEntity.tableState, tableNumberEntity.tableID);
        // Copied separately because the delegated constructor always resets releatedId to 0.
        releatedId = tableNumberEntity.releatedId;
    }

    public int getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getRealPeople() {
        return realPeople;
    }

    public void setRealPeople(int realPeople) {
        this.realPeople = realPeople;
    }

    public int getTableState() {
        return tableState;
    }

    public void setTableState(int tableState) {
        this.tableState = tableState;
    }

    public long getTableID() {
        return tableID;
    }

    public void setTableID(long tableID) {
        this.tableID = tableID;
    }

    /**
     * releatedId is not assigned here, so it keeps its field default of 0.
     */
    public TableNumberEntity(String tableCost, int tableNumber, String orderNo, long createTime, int realPeople, int tableState, long tableId) {
        this.tableNumber = tableNumber;
        this.orderNo = orderNo;
        this.createTime = createTime;
        this.realPeople = realPeople;
        this.tableState = tableState;
        this.tableID = tableId;
        this.tableCost = tableCost;
    }

    public String getTableCost() {
        return tableCost;
    }

    public void setTableCost(String tableCost) {
        this.tableCost = tableCost;
    }

    public long getReleatedId() {
        return releatedId;
    }

    public void setReleatedId(long releatedId) {
        this.releatedId = releatedId;
    }

    @Override
    public String toString() {
        return "TableNumberEntity{" +
                "tableNumber=" + tableNumber +
                ", orderNo='" + orderNo + '\'' +
                ", createTime=" + createTime +
                ", realPeople=" + realPeople +
                ", tableState=" + tableState +
                ", tableID=" + tableID +
                ", tableCost='" + tableCost + '\'' +
                ", releatedId=" + releatedId +
                '}';
    }

    @Override
    public int compareTo(@NonNull TableNumberEntity o) {
        // Orders ascending by tableNumber only; for example an entry numbered 3 against one
        // numbered 5 gives -1, and two entries with the same number compare as 0 even if their
        // other fields differ.
        return compare(this.tableNumber, o.tableNumber);
    }

    private static int compare(int x, int y) {
        return x < y ? -1 : x == y ? 0 : 1;
    }
}
