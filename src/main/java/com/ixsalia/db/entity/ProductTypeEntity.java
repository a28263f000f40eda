/*
 * Represents a product category that can be shown in dialogs and passed between Android components
 * as a Parcelable. The name used in lists is fixed at construction from name, name2 and the
 * database helper's second-name setting. That list name is carried through the parcel rather than
 * recomputed. The category discount is stored as a string and converted on read. equals and
 * hashCode cover every field, and writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.ixsalia.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.ixsalia.db.dialog.DialogItem;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.util.StringUtils2;

/**
 * 商品类别信息
 */
@Keep
public class ProductTypeEntity implements DialogItem, Parcelable, Cloneable {
	public long ID;
	private boolean isSelect = false;
	public final String name;  //商品分类名称
	public final String name2; //商品分类的另一个名称
	public final String nameOfListShow; // 商品分类列表显示的名称
	public boolean hasQty;            // 是否有库存
	public boolean isFirst;           //是否首选
	public int sort;
	public boolean isSupportDiscount;
	/**
	 * Declared final, so the meal-set flag can only come from a constructor or a parcel.
	 */
	public final boolean isMealSetType;

	/**
	 * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
	 */
	public static final Creator<ProductTypeEntity> CREATOR = new Creator<ProductTypeEntity>() {

		public ProductTypeEntity createFromParcel(Parcel in) {
			return new ProductTypeEntity(in);
		}

		public ProductTypeEntity[] newArray(int size) {
			return new ProductTypeEntity[size];
		}
	};
	private boolean isShowOnCash;
	public boolean isSupportPromotion;
	/**
	 * Stored as text; setTypeDiscount writes it and getTypeDiscount parses it.
	 */
	private String typeDiscount;
	private String attributeGroupIDs;

	/**
	 * Builds an ordinary category: not a meal set, and shown on the cash screen.
	 */
	public ProductTypeEntity(long ID, String name, String name2, boolean hasQty) {
		this(ID, name, name2, hasQty, false, true);
	}

	private ProductTypeEntity(long id, String nameOfItem, String name2, boolean hasQty, boolean isMealSetType, boolean isShowOnCash) {
		ID = id;
		name = nameOfItem;
		this.name2 = name2;
		// name2 is used for lists only if it is non-empty, differs from name, and the helper's
		// isShowSecondName returns true. For example, name "Tea" and name2 "Cha" with the setting
		// on give "Cha". This requires DbQueryHelper.getDbHelper() to be usable whenever a
		// category is constructed this way.
		if (null == name2 || 0 >= name2.length() || name2.equals(nameOfItem) || !DbQueryHelper.getDbHelper().isShowSecondName()) {
			// 未输入另一个名称或未开启时显示name
			// 否则显示name2
			nameOfListShow = nameOfItem;
		} else {
			nameOfListShow = name2;
		}
		this.hasQty = hasQty;
		// Every category built through this constructor starts with discount support on; isFirst,
		// sort and isSupportPromotion keep their Java defaults.
		this.isSupportDiscount = true;
		this.isMealSetType = isMealSetType;
		this.isShowOnCash = isShowOnCash;
	}

	public ProductTypeEntity(long ID, String name, String nickName, boolean hasQty, boolean isShowOnCash) {
		this(ID, name, nickName, hasQty, false, isShowOnCash);
	}


	/**
	 * This shortcut uses name for both names and marks the category as a meal set.
	 */
	public ProductTypeEntity(long ID, String name) {
		this(ID, name, name, false, true, true);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
	 * one place but not the other shifts every field after it.
	 */
	protected ProductTypeEntity(Parcel in) {
		ID = in.readLong();
		// nameOfListShow is taken from the parcel, so the second-name setting is not consulted
		// again.
		nameOfListShow = in.readString();
		name = in.readString();
		name2 = in.readString();
		hasQty = in.readByte() != 0;
		isFirst = in.readByte() != 0;
		sort = in.readInt();
		isSupportDiscount = in.readByte() != 0;
		isMealSetType = in.readByte() != 0;
		isShowOnCash = in.readByte() != 0;
		isSupportPromotion = in.readByte() != 0;
		typeDiscount = in.readString();
		isSelect = in.readByte()!=0;
		attributeGroupIDs =in.readString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ProductTypeEntity that = (ProductTypeEntity) o;

		if (ID != that.ID) return false;
		if (hasQty != that.hasQty) return false;
		if (isFirst != that.isFirst) return false;
		if (sort != that.sort) return false;
		if (isSelect != that.isSelect) return false;
		if (isSupportDiscount != that.isSupportDiscount) return false;
		if (isMealSetType != that.isMealSetType) return false;
		if (isShowOnCash != that.isShowOnCash) return false;
		if (isSupportPromotion != that.isSupportPromotion) return false;
		if (typeDiscount != null ? !typeDiscount.equals(that.typeDiscount) : that.typeDiscount != null) return false;
		if (nameOfListShow != null ? !nameOfListShow.equals(that.nameOfListShow) : that.nameOfListShow != null)
			return false;
		if(attributeGroupIDs != null ? !attributeGroupIDs.equals(that.attributeGroupIDs) : that.attributeGroupIDs != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		return name2 != null ? name2.equals(that.name2) : that.name2 == null;
	}

	@Override
	public int hashCode() {
		// Mixes the same fields that equals compares, so equal objects hash equally; the long ID
		// is folded into an int by XOR-ing its two halves.
		int result = (int) (ID ^ (ID >>> 32));
		result = 31 * result + (nameOfListShow != null ? nameOfListShow.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (name2 != null ? name2.hashCode() : 0);
		result = 31 * result + (hasQty ? 1 : 0);
		result = 31 * result + (isFirst ? 1 : 0);
		result = 31 * result + sort;
		result = 31 * result + (isSelect ? 1 : 0);
		result = 31 * result + (attributeGroupIDs != null ? attributeGroupIDs.hashCode() : 0);
		result = 31 * result + (isSupportDiscount ? 1 : 0);
		result = 31 * result + (isMealSetType ? 1 : 0);
		result = 31 * result + (isShowOnCash ? 1 : 0);
		result = 31 * result + (isSupportPromotion ? 1 : 0);
		result = 31 * result + (typeDiscount != null ? typeDiscount.hashCode() : 0);
		return result;
	}

	/**
	 * When StringUtils2.isEmpty reports the stored value empty, callers get "" instead of the
	 * stored value.
	 */
	public String getAttributeGroupIDs() {
		if(StringUtils2.isEmpty(attributeGroupIDs)){
			return "";
		}
		return attributeGroupIDs;
	}

	@Override
	public long getIdOfItem() {
		return ID;
	}

	/**
	 * Dialogs and text views show name, not nameOfListShow.
	 */
	@Override
	public CharSequence getTextOfDialogItem() {
		return name;
	}

	@Override
	public CharSequence getTextOfTextView() {
		return name;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public boolean isShowOnCash() {
		return isShowOnCash;
	}

	public void setAttributeGroupIDs(String attributeGroupIDs) {
		this.attributeGroupIDs = attributeGroupIDs;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	public void setShowOnCash(boolean showOnCash) {
		isShowOnCash = showOnCash;
	}

	public double getTypeDiscount() {
		return StringUtils2.Converter.toDouble(typeDiscount);
	}

	/**
	 * Uses Java's double-to-string conversion, so 85 is stored as "85.0".
	 */
	public void setTypeDiscount(double discount){
		typeDiscount = discount + "";
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the format that the Parcel constructor reads.
	 */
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
		dest.writeString(typeDiscount);
		dest.writeByte((byte) (isSelect ? 1 : 0));
		dest.writeString(attributeGroupIDs);
	}
}
