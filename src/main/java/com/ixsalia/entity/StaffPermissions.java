/*
 * Serializable set of six boolean staff permissions, false until set either all at once by the
 * six-argument constructor or one by one through setters.
 */
package com.ixsalia.entity;

import java.io.Serializable;

public class StaffPermissions implements Serializable {
    private boolean settlePermission = false;           // 本店结算
    private boolean deliveryManagerPermission = false;  // 外卖管理
    private boolean deliveryPermission = false;         // 外卖员权限
    private boolean createProductPermission = false;    // 是否有新增商品或服务的权限
    private boolean editProductPermission = false;      // 是否有编辑商品或服务的权限
    private boolean deleteProductPermission = false;    // 是否有删除商品或服务的权限

    /**
     * Parameter order differs from field order: edit comes before create, so a caller passing
     * booleans by position must follow this signature. For example, (true, false, false, true,
     * false, false) grants settle and edit only.
     */
    public StaffPermissions(boolean settlePermission, boolean deliveryManagerPermission,
                            boolean deliveryPermission, boolean editProductPermission,
                            boolean createProductPermission, boolean deleteProductPermission) {
        this.settlePermission = settlePermission;
        this.deliveryManagerPermission = deliveryManagerPermission;
        this.deliveryPermission = deliveryPermission;
        this.editProductPermission = editProductPermission;
        this.createProductPermission = createProductPermission;
        this.deleteProductPermission = deleteProductPermission;
    }

    /**
     * Leaves all six permissions false, their field defaults.
     */
    public StaffPermissions() {

    }
    public boolean hasDeliveryManagerPermission() {
        return deliveryManagerPermission;
    }

    public boolean hasDeliveryPermission() {
        return deliveryPermission;
    }

    public boolean hasEditProductPermission() {
        return editProductPermission;
    }

    public boolean hasSettlePermission() {
        return settlePermission;
    }

    /**
     * The create and delete getters use an is prefix, unlike the has getters above.
     */
    public boolean isCreateProductPermission() {
        return createProductPermission;
    }

    public boolean isDeleteProductPermission() {
        return deleteProductPermission;
    }

    /**
     * Only the create and delete setters return this, so just these two can be chained; the other
     * four are void.
     */
    public StaffPermissions setCreateProductPermission(boolean createProductPermission) {
        this.createProductPermission = createProductPermission;
        return this;
    }
    public StaffPermissions setDeleteProductPermission(boolean deleteProductPermission) {
        this.deleteProductPermission = deleteProductPermission;
        return this;
    }

    public void setDeliveryManagerPermission(boolean deliveryManagerPermission) {
        this.deliveryManagerPermission = deliveryManagerPermission;
    }

    public void setDeliveryPermission(boolean deliveryPermission) {
        this.deliveryPermission = deliveryPermission;
    }

    public void setEditProductPermission(boolean editProductPermission) {
        this.editProductPermission = editProductPermission;
    }

    public void setSettlePermission(boolean settlePermission) {
        this.settlePermission = settlePermission;
    }
}
