/*
 * Holds one product category that can be shown in lists and selection dialogs through DialogItem
 * and passed between Android components as a Parcelable. The display name is fixed at construction
 * from a preference setting, while the selection, quantity, sort and support flags stay mutable.
 * writeToParcel and the Parcel constructor must handle fields in the same order. attributeGroupIDs
 * is neither parceled nor compared, so it comes back unset after a trip through a Parcel.
 */
package com.ixsalia.product.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.util.common.StringUtil;

/**
 * 此处是定义商品分类的实体类
 */
@Keep
public class ProductTypeEntity implements DialogItem, Parcelable, Cloneable {

    public long ID;
    public final String name;
    public final String name2;
    /**
     * Holds either name2 or name, chosen once in the constructor. A later change to the
     * second-name preference does not update existing entities.
     */
    public final String nameOfListShow;
    public boolean hasQty;
    public boolean isFirst;
    /**
     * Although private, this field takes part in equals, hashCode and the Parcel form.
     */
    private boolean isSelect;
    public int sort;
    public boolean isSupportDiscount;
    public boolean isSupportPromotion;
    /**
     * Among the public constructors, only the two-argument one sets this to true.
     */
    public final boolean isMealSetType;
    private String attributeGroupIDs;
    /**
     * Starts as true unless the five-argument constructor passes false.
     */
    private boolean isShowOnCash;

    public ProductTypeEntity(long ID, String name, String name2, boolean hasQty) {
        // Delegates with isMealSetType false and isShowOnCash true.
        this(ID, name, name2, hasQty, false, true);
    }

    public ProductTypeEntity(long ID, String name, String name2, boolean hasQty, boolean isShowOnCash) {
        this(ID, name, name2, hasQty, false, isShowOnCash);
    }

    public ProductTypeEntity(long ID, String name) {
        // Passes name as both names, so nameOfListShow is always name here.
        this(ID, name, name, false, true, true);
    }

    private ProductTypeEntity(long ID, String name, String name2, boolean hasQty, boolean isMealSetType, boolean isShowOnCash) {
        this.isSelect = false;
        this.ID = ID;
        this.name = name;
        this.name2 = name2;
        // The second name wins only when it is non-empty, differs from name and the preference
        // allows it. For example, name "Tea" with name2 "Tea" shows "Tea" whatever the setting.
        // The preference is read last, so it is consulted only when the names differ.
        if (name2 != null && name2.length() > 0 && !name2.equals(name) && RootApplication.getIxsaliaPreferenceManager().isShowSecondName()) {
            nameOfListShow = name2;
        } else {
            nameOfListShow = name;
        }
        this.hasQty = hasQty;
        // Discount support starts true, while promotion support, isFirst and sort keep their
        // defaults of false and 0.
        this.isSupportDiscount = true;
        this.isMealSetType = isMealSetType;
        this.isShowOnCash = isShowOnCash;
    }

    protected ProductTypeEntity(Parcel in) {
        this.isSelect = false;
        // Reads in exactly the order writeToParcel writes. nameOfListShow is taken as written, not
        // recomputed, so the receiver keeps the sender's choice whatever its own preference says.
        this.ID = in.readLong();
        this.nameOfListShow = in.readString();
        this.name = in.readString();
        this.name2 = in.readString();
        this.hasQty = in.readByte() != 0;
        this.isFirst = in.readByte() != 0;
        this.sort = in.readInt();
        this.isSupportDiscount = in.readByte() != 0;
        this.isMealSetType = in.readByte() != 0;
        this.isShowOnCash = in.readByte() != 0;
        this.isSupportPromotion = in.readByte() != 0;
        this.isSelect = in.readByte() != 0;
    }


    /**
     * Android needs this static field to rebuild instances from a Parcel.
     */
    public static final Creator<ProductTypeEntity> CREATOR = new ProductTypeEntityCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(nameOfListShow);
        dest.writeString(name);
        dest.writeString(name2);
        dest.writeByte((byte) (hasQty ? 1 : 0));
        dest.writeByte((byte) (isFirst ? 1 : 0));
        dest.writeInt(sort);
        dest.writeByte((byte) (isSupportDiscount ? 1 : 0));
        dest.writeByte((byte) (isMealSetType ? 1 : 0));
        dest.writeByte((byte) (isShowOnCash ? 1 : 0));
        dest.writeByte((byte) (isSupportPromotion ? 1 : 0));
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductTypeEntity that = (ProductTypeEntity) o;

        // Compares every parceled field, including isSelect, but not attributeGroupIDs. Two copies
        // of the same category stop being equal once one of them is selected.
        if (ID != that.ID) return false;
        if (hasQty != that.hasQty) return false;
        if (isFirst != that.isFirst) return false;
        if (isSelect != that.isSelect) return false;
        if (sort != that.sort) return false;
        if (isSupportDiscount != that.isSupportDiscount) return false;
        if (isMealSetType != that.isMealSetType) return false;
        if (isShowOnCash != that.isShowOnCash) return false;
        if (isSupportPromotion != that.isSupportPromotion) return false;
        if (nameOfListShow != null ? !nameOfListShow.equals(that.nameOfListShow) : that.nameOfListShow != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return name2 != null ? name2.equals(that.name2) : that.name2 == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits by XOR-ing its halves, then mixes in the same fields as
        // equals with the factor 31. Because mutable flags such as isSelect take part, changing
        // one of them changes the hash of an entity already stored in a hash-based collection.
        int result = (int) (ID ^ (ID >>> 32));
        result = 31 * result + (nameOfListShow != null ? nameOfListShow.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (name2 != null ? name2.hashCode() : 0);
        result = 31 * result + (hasQty ? 1 : 0);
        result = 31 * result + (isFirst ? 1 : 0);
        result = 31 * result + (isSelect ? 1 : 0);
        result = 31 * result + sort;
        result = 31 * result + (isSupportDiscount ? 1 : 0);
        result = 31 * result + (isMealSetType ? 1 : 0);
        result = 31 * result + (isShowOnCash ? 1 : 0);
        result = 31 * result + (isSupportPromotion ? 1 : 0);
        return result;
    }

    /**
     * 返回商品属性组ID，为空时返回空字符串
     */
    public String getAttributeGroupIDs() {
        // Returns "" whenever StringUtil.isNull reports the stored value as null, so callers need
        // no null check.
        return StringUtil.isNull(attributeGroupIDs)?"":attributeGroupIDs;
    }

    public void setAttributeGroupIDs(String attributeGroupIDs) {
        this.attributeGroupIDs = attributeGroupIDs;
    }

    @Override
    public long getIdOfItem() {
        return ID;
    }

    @Override
    public CharSequence getTextOfDialogItem() {
        // Dialog text and text-view text both use name, not nameOfListShow, so the second-name
        // preference does not affect them.
        return name;
    }

    @Override
    public CharSequence getTextOfTextView() {
        return name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


    public boolean isShowOnCash() {
        return isShowOnCash;
    }

    public void setShowOnCash(boolean showOnCash) {
        isShowOnCash = showOnCash;
    }

}
