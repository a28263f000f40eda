/*
 * Adds a string of table IDs to the area record and adapts it to the DialogItem interface, so an
 * area can be listed in a dialog and shown in a text view by its area name, and identified by its
 * area ID.
 */
package com.ixsalia.opentable.common.entity;

import com.ixsalia.db.dialog.DialogItem;

import java.io.Serializable;

/**
 * 餐桌列表区域
 */
public class AreaListItem extends AreaEntity implements Serializable, Cloneable, DialogItem {
    //TODO: 当前区域下的餐桌数据信息
    private String tableIDs;

    public AreaListItem(long id, String areaName) {
        super(id, areaName);
        // Starts with an empty string rather than null when no table IDs are given.
        tableIDs = "";
    }

    public AreaListItem(long id, String areaName, String tableIDs) {
        super(id, areaName);
        this.tableIDs = tableIDs;
    }

    @Override
    public long getIdOfItem() {
        return getId();
    }

    /**
     * TODO: 返回当前区域下的餐桌拼接字符串
     */
    public String getTableIDs() {
        return tableIDs;
    }

    /**
     * TODO: 设置拼接字符串
     */
    public AreaListItem setTableIDs(String tableIDs) {
        // Returns this so calls can be chained.
        this.tableIDs = tableIDs;
        return this;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return getAreaName();
    }

    @Override
    public CharSequence getTextOfTextView() {
        return getAreaName();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
