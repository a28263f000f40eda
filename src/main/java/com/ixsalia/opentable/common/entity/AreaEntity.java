/*
 * Stores a dining area's final numeric ID and its name, both set once in the constructor and
 * exposed only through getters.
 */
package com.ixsalia.opentable.common.entity;

import java.io.Serializable;

/**
 * 餐桌区域
 */
public class AreaEntity implements Serializable, Cloneable {

    /**
     * 当前桌别唯一ID
     */
    private final long id;
    /**
     * 当前桌别名称
     */
    private String areaName;

    public AreaEntity(long id, String areaName) {
        this.id = id;
        this.areaName = areaName;
    }

    /**
     * 桌别唯一ID
     */
    public long getId() {
        return id;
    }

    /**
     * Delegates to Object.clone for a shallow field copy; the class implements Cloneable, so the
     * call does not throw here.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 返回桌别名称
     */
    public String getAreaName() {
        return areaName;
    }
}
