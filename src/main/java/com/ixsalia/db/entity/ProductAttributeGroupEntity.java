/*
 * Describes a group of product attributes shown in a dialog: id, name, attributeType, whether a
 * choice is mandatory or may be multiple, a selection mark, and the list of
 * ProductAttributeRuleEntity items. The constructors differ only in how much they set. Setters
 * return this so calls can be chained. The DialogItem methods use groupID as the id and groupName
 * as both texts.
 */
package com.ixsalia.db.entity;

import com.ixsalia.db.dialog.DialogItem;
import java.io.Serializable;
import java.util.ArrayList;

public class ProductAttributeGroupEntity implements DialogItem, Serializable, Cloneable {
    //分组ID
    private long groupID;
    //分组名称
    private String groupName;
    private long attributeType;
    //是否必须选择
    private boolean isMandatorySelect;
    //是否可以多选
    private boolean isMultipleSelect;
    //标记是否勾选
    private boolean isSelect = false;
    //属性集合
    private ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities;

    /**
     * All defaults are zero, empty or false, and a fresh empty list is created, so a group built
     * this way never returns a null list until a setter replaces it.
     */
    public ProductAttributeGroupEntity() {
        groupID = 0l;
        groupName = "";
        attributeType = 0l;
        isMandatorySelect = false;
        isMultipleSelect = false;
        productAttributeRuleEntities = new ArrayList<>();
    }

    /**
     * No constructor sets isSelect; every new group starts unselected through the field
     * initializer.
     */
    public ProductAttributeGroupEntity(long groupID, String groupName, long attributeType, boolean isMandatorySelect, boolean isMultipleSelect) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.attributeType = attributeType;
        this.isMandatorySelect = isMandatorySelect;
        this.isMultipleSelect = isMultipleSelect;
        this.productAttributeRuleEntities = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so the group and the caller share it; passing null leaves
     * the group's list null.
     */
    public ProductAttributeGroupEntity(long groupID, String groupName, long attributeType, boolean isMandatorySelect, boolean isMultipleSelect, ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.attributeType = attributeType;
        this.isMandatorySelect = isMandatorySelect;
        this.isMultipleSelect = isMultipleSelect;
        this.productAttributeRuleEntities = productAttributeRuleEntities;
    }

    public long getAttributeType() {
        return attributeType;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isMandatorySelect() {
        return isMandatorySelect;
    }

    public boolean isMultipleSelect() {
        return isMultipleSelect;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public ProductAttributeGroupEntity setAttributeType(long attributeType) {
        this.attributeType = attributeType;
        return this;
    }

    public ProductAttributeGroupEntity setGroupID(long groupID) {
        this.groupID = groupID;
        return this;
    }

    public ProductAttributeGroupEntity setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public ProductAttributeGroupEntity setMandatorySelect(boolean mandatorySelect) {
        isMandatorySelect = mandatorySelect;
        return this;
    }

    public ProductAttributeGroupEntity setMultipleSelect(boolean multipleSelect) {
        isMultipleSelect = multipleSelect;
        return this;
    }

    public ProductAttributeGroupEntity setSelect(boolean select) {
        isSelect = select;
        return this;
    }

    /**
     * Replaces the list by reference, without copying, so later changes the caller makes to that
     * list show in this group.
     */
    public ProductAttributeGroupEntity setProductAttributeRuleEntities(ArrayList<ProductAttributeRuleEntity> productAttributeRuleEntities) {
        this.productAttributeRuleEntities = productAttributeRuleEntities;
        return this;
    }

    /**
     * Returns the live list; adding or removing rules through it changes the group directly.
     */
    public ArrayList<ProductAttributeRuleEntity> getProductAttributeRuleEntities() {
        return productAttributeRuleEntities;
    }

    @Override
    public long getIdOfItem() {
        return groupID;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        return groupName;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return groupName;
    }
}
