/*
 * Models a table's record: identity, warehouse ID, name, capacity, state and order details, plus
 * the numbered entries (TableNumberEntity) that carry per-entry guest counts. One entry is held as
 * the current entry and the full set as numberEntities. The short constructors chain down to the
 * seventeen-argument one and fill in defaults, while the copy constructor deep-copies the list and
 * points the current entry into the copy. Guest totals are computed from the list through
 * TableUtils rather than read from a stored count, and the getters for the current entry and the
 * list create empty defaults on demand.
 */
package com.ixsalia.opentable.common.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ixsalia.opentable.common.TableUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 餐桌初始实体类 包括餐桌号,餐桌名,餐桌区域,创建时间,餐桌状态
 */
@Keep
public class TableEntity implements Serializable {
    //TODO: 初始化, 添加个空餐桌!~~~~~~~~~~~
    public final static TableEntity TABLE_ENTITY_NONE = new TableEntity(0, 0, 0, 0);
    //TODO: 实体类的唯一标识 餐桌号
    private final long ID;
    //TODO: 店铺id
    private long warehouseID;
    //TODO: 餐桌名称
    private String tableName;
    //TODO: 当前桌上最大人数
    private int maxPerson;
    //TODO: 状态
    private int state;
    //TODO: 创建时间
    private long createTime;
    //TODO: 是否被选中
    private boolean isSelect;
    //TODO: 当前桌用餐人数
    private int realPerson;
    //TODO: 是否是本地保存
    private boolean isLocal;
    //TODO: 抽屉ID
    private String drawerID;
    //TODO: 账单号
    private String settlementID;
    //TODO: 当前桌订单类型
    private int orderType;
    //TODO: 区域名
    private String areaName;
    //TODO: 换台之前的id
    private long fromTableID;
    //TODO: 添加单个餐桌时的序号信息
    private TableNumberEntity numberEntity;
    //TODO: 用来定义一个结账桌的集合, 合并结账时使用
    private ArrayList<TableNumberEntity> numberEntities = new ArrayList<>();
    /**
     * Flag read by isExistMessage(); the defaulting constructors start it at false and
     * emptyOrderInfo clears it.
     */
    private boolean isExistMessage;


    /**
     * Assigns every field as given with no checks; numberEntity and numberEntities may arrive null
     * here, and getNumberEntity() and getNumberEntities() replace null on first access.
     */
    public TableEntity(long ID, long warehouseID, String tableName, int maxPerson, int state,
                       long createTime, boolean isSelect, int realPerson, boolean isLocal,
                       String drawerID, String settlementID, int orderType, String areaName,
                       long fromTableID, TableNumberEntity numberEntity,
                       ArrayList<TableNumberEntity> numberEntities, boolean isExistMessage) {
        this.ID = ID;
        this.warehouseID = warehouseID;
        this.tableName = tableName;
        this.maxPerson = maxPerson;
        this.state = state;
        this.createTime = createTime;
        this.isSelect = isSelect;
        this.realPerson = realPerson;
        this.isLocal = isLocal;
        this.drawerID = drawerID;
        this.settlementID = settlementID;
        this.orderType = orderType;
        this.areaName = areaName;
        this.fromTableID = fromTableID;
        this.numberEntity = numberEntity;
        // Overwrites the field initializer's empty list, so a null argument leaves the list null
        // until getNumberEntities() is called.
        this.numberEntities = numberEntities;
        this.isExistMessage = isExistMessage;
    }

    /**
     * @return 当前桌是否为空餐桌(ID为0)
     */
    public static boolean isNull(TableEntity tableInfo) {
        // The argument must not be null, since its field is read directly; the shared
        // TABLE_ENTITY_NONE instance, built with ID 0, always tests true.
        return tableInfo.ID == 0;
    }

    /**
     * Clears order data so the same table can be reused: a new default current entry, no entry
     * list (recreated empty by getNumberEntities()), create time and state 0, order type 2 as in
     * the defaulting constructor, and no message. Other fields such as ID, name and settlement ID
     * are left unchanged, and this is returned for chaining.
     */
    public TableEntity emptyOrderInfo() {
        setNumberEntity(new TableNumberEntity());
        setNumberEntities(null);
        setCreateTime(0);
        setState(0);
        setOrderType(2);
        setExistMessage(false);
        return this;
    }

    /**
     * @param areaName TODO: 餐桌区域名称
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * @param isSelect TODO: 设置餐桌是否选中
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public TableEntity(long ID, int realPerson, int state, long beginTime, int TableNumber) {
        // The guest count goes into the new current entry rather than into the realPerson field,
        // which stays 0; warehouse ID and capacity are 0 and the name is null.
        this(ID, 0, null, 0, state, beginTime, new TableNumberEntity(TableNumber, "0", beginTime, realPerson, state, ID));
    }

    /**
     * Same as the five-argument form with table number 0; TABLE_ENTITY_NONE is built through this
     * constructor with all zeros, giving a current entry with number 0, order "0" and no guests.
     */
    public TableEntity(long ID, int realPerson, int state, long beginTime) {
        this(ID, 0, null, 0, state, beginTime, new TableNumberEntity(0, "0", beginTime, realPerson, state, ID));
    }

    public TableEntity(long ID, long warehouseID, String tableName, int maxPerson) {
        // A fresh table: state 0, create time 0 and a default all-zero current entry, which also
        // becomes the only element of the list.
        this(ID, warehouseID, tableName, maxPerson, 0, 0, new TableNumberEntity());
    }

    public TableEntity(long ID, long warehouseID, String tableName, int maxPerson, int state
            , long createTime, @NonNull TableNumberEntity numberEntity) {
        // Passes a null list because this() must come first; the one-element list is built
        // afterwards from the stored entry, so the current entry and the list element are the same
        // object.
        this(ID, warehouseID, tableName, maxPerson, state, createTime, numberEntity, null);
        // 列表中只包含当前的序号信息
        numberEntities = new ArrayList<>();
        numberEntities.add(this.numberEntity);
    }

    @Deprecated
    public TableEntity(long ID, long warehouseID, String tableName, int maxPerson, int state
            , long createTime) {
        // Unlike the other short forms, this one leaves numberEntities null and keeps the current
        // entry outside any list.
        this(ID, warehouseID, tableName, maxPerson, state, createTime, new TableNumberEntity(), null);
    }

    public TableEntity(long ID, long warehouseID, String tableName, int maxPerson, int state,
                       long createTime, @NonNull TableNumberEntity numberEntity, @NonNull ArrayList<TableNumberEntity> numberEntities) {
        // Fills the remaining fields with defaults: not selected, 0 guests, not local, null
        // drawer, settlement and area name, order type 2, from-table 0 and no message.
        this(ID, warehouseID, tableName, maxPerson, state, createTime, false, 0, false, null, null,
                2, null, 0, numberEntity, numberEntities, false);
    }

    public TableEntity(TableEntity entity) {
        // The entry list is deep-copied through newList, whose result is always an ArrayList, so
        // the cast holds; null is passed for the current entry so that it can be chosen from the
        // copy below.
        this(entity.ID, entity.warehouseID, entity.tableName, entity.maxPerson, entity.state
                , entity.createTime, entity.isSelect, entity.realPerson
                , entity.isLocal, entity.drawerID, entity.settlementID, entity.orderType
                , entity.areaName, entity.fromTableID, null, (ArrayList<TableNumberEntity>) TableNumberEntity.newList(entity.numberEntities), entity.isExistMessage);
        // Picks the copied entry whose table number matches the source's current entry, so the
        // copy's current entry is an element of its own list; e.g. a source list numbered [1, 2]
        // with current entry 2 selects the copied 2. If none matches, numberEntity stays null and
        // getNumberEntity() later substitutes a default.
        for (TableNumberEntity number : numberEntities) {
            if (number.getTableNumber() == entity.numberEntity.getTableNumber()) {
                numberEntity = number;
                break;
            }
        }

    }

    /**
     * @return 餐桌编号 long  TODO: 获取餐桌Id
     */
    public long getID() {
        return ID;
    }

    /**
     * @return 餐桌名称 String  TODO: 获取餐桌名称
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @return 餐桌状态 int  TODO: 获取餐桌状态
     */
    @TableStatus
    public int getState() {
        return state;
    }

    /**
     * @return 餐桌容量 int TODO: 获取餐桌容量
     */
    public int getMaxPerson() {
        return maxPerson;
    }

    /**
     * @return 是否选中 boolean TODO: 获取餐桌是否选中
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * @return 创建时间 long       TODO: 获取餐桌创建时间
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime 创建时间long TODO: 设置餐桌创建时间
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * @return 餐桌区域名称 String      TODO: 获取餐桌所属区域
     */
    public String getAreaName() {
        return areaName;
    }

    /**
     * @return TableNumberEntity  TODO: 获取餐桌所属编号实体对象, 为空时创建默认对象
     */
    public TableNumberEntity getNumberEntity() {
        // Lazily stores a default entry so callers never get null; the new entry is not added to
        // numberEntities.
        if (numberEntity == null) {
            numberEntity = new TableNumberEntity();
        }
        return numberEntity;
    }

    /**
     * @param state       TODO: 设置餐桌状态
     */
    public void setState(int state) {
        this.state = state;
    }


    /**
     * @return 用餐人数 int
     */
    public int getRealPerson() {
        // Computed from the entry list by TableUtils on each call; the stored realPerson field is
        // not read.
        return TableUtils.countRealPeople(numberEntities);
    }


    /**
     * @return 获取结账单号 String
     */
    public String getSettlementID() {
        return settlementID;
    }

    /**
     * @param settlementID 设置结账流水号 String TODO: 设置结账流水号
     */
    public void setSettlementID(String settlementID) {
        this.settlementID = settlementID;
    }


    /**
     * @return 抽屉ID String
     */
    public String getDrawerID() {
        return drawerID;
    }

    /**
     * @param drawerID 抽屉ID String
     */
    public void setDrawerID(String drawerID) {
        this.drawerID = drawerID;
    }

    /**
     * @return 是否本地使用
     */
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * @param local 设置是否本地使用
     */
    public void setLocal(boolean local) {
        isLocal = local;
    }


    /**
     * @return 店铺id
     */
    public long getWarehouseID() {
        return warehouseID;
    }

    /**
     * Equality depends only on ID, warehouse, create time, state and local flag. Name and the
     * number entries are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false without a separate check.
        if (!(obj instanceof TableEntity)) {
            return false;
        }
        TableEntity tableEntity = (TableEntity) obj;
        if (ID != tableEntity.getID()) {
            return false;
        } else if (warehouseID != tableEntity.getWarehouseID()) {
            return false;
        } else if (createTime != tableEntity.getCreateTime()) {
            return false;
        } else if (state != tableEntity.getState()) {
            return false;
        } else if (isLocal != tableEntity.isLocal()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits by XOR of its high and low halves; e.g. ID 5 gives 5.
        // Only ID is used, and equals also compares ID, so equal tables hash alike.
        return (int) (ID ^ (ID >>> 32));
    }

    /**
     * @return 当前餐桌是否存在消息
     */
    public boolean isExistMessage() {
        return isExistMessage;
    }
    public void setExistMessage(boolean existMessage) {
        isExistMessage = existMessage;
    }
    /**
     * @return 返回餐桌关联其他餐桌数据列表
     */
    public ArrayList<TableNumberEntity> getNumberEntities() {
        // Replaces a null list, as left by emptyOrderInfo or the deprecated constructor, with an
        // empty one and stores it, so entries added to the returned list stay on this table.
        if (numberEntities == null) {
            numberEntities = new ArrayList<>();
        }
        return numberEntities;
    }
    /**
     * @param numberEntities 设置餐桌列表数据
     */
    public void setNumberEntities(ArrayList<TableNumberEntity> numberEntities) {
        this.numberEntities = numberEntities;
    }
    /**
     * @return long转台之前的tableId
     */
    public long getFromTableID() {
        return fromTableID;
    }
    /**
     * @param fromTableID 设置餐桌转台之前id
     */
    public void setFromTableID(long fromTableID) {
        this.fromTableID = fromTableID;
    }
    /**
     * @return 餐桌订单类型
     */
    public int getOrderType() {
        return orderType;
    }
    /**
     * @return 是否发生换台操作
     */
    public boolean isTableChanged() {
        // True only for a positive from-table ID that differs from this ID; e.g. fromTableID 0 or
        // 7 on table 7 gives false, while 3 on table 7 gives true.
        return getFromTableID() > 0 && getFromTableID() != getID();
    }

    /**
     * @param orderType 设置订单类型
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Does not add the entry to numberEntities; keeping the two in step is up to the caller.
     */
    public void setNumberEntity(TableNumberEntity numberEntity) {
        this.numberEntity = numberEntity;
    }

    @Override
    public String toString() {
        // Prints the stored realPerson field, which can differ from the count that getRealPerson()
        // returns.
        return "TableEntity{" +
                "ID=" + ID +
                ", warehouseID=" + warehouseID +
                ", tableName='" + tableName + '\'' +
                ", maxPerson=" + maxPerson +
                ", state=" + state +
                ", createTime=" + createTime +
                ", isSelect=" + isSelect +
                ", realPerson=" + realPerson +
                ", isLocal=" + isLocal +
                ", drawerID='" + drawerID + '\'' +
                ", settlementID='" + settlementID + '\'' +
                ", orderType=" + orderType +
                ", areaName='" + areaName + '\'' +
                ", fromTableID=" + fromTableID +
                ", numberEntity=" + numberEntity +
                ", numberEntities=" + numberEntities +
                ", isExistMessage=" + isExistMessage +
                '}';
    }

    /**
     * Source-retention marker on getState(); the compiler discards it, and it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TableStatus {
    }
}
