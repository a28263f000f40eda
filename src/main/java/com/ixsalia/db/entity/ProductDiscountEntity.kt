/*
 * Carries a discounted product's cart state between Android components as a Parcel or through Java
 * serialization. That state is the original and discounted prices, the discount strength, the
 * merchant-configured and user-purchased quantities, and a discount type. No values are computed
 * here. The Parcel constructor and writeToParcel must keep the same field order, and CREATOR
 * rebuilds instances from a Parcel.
 */
package com.ixsalia.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

/**
 * 商品折扣的购物车模型
 */
@Keep
data class ProductDiscountEntity(
    /* 折扣ID */
    var id: Long,
    /* 折扣商品的的原始价格 */
    var originPrice: Double,
    /* 折扣商品的折扣价格 */
    var discountPrice: Double,
    /* 折扣商品的折扣力度 */
    var discount: Double,
    /* 折扣商品的商家配置是数量*/
    var quantity: Double,
    /* 折扣商品的用户购买数量*/
    var purchasedQuantity: Double,
    /** 该折扣类型*/
    var nProductDiscountType: Int

) : Serializable, Parcelable {
    /**
     * Reads one long, five doubles and a final int. Five fields in a row share the Double type, so
     * any ordering mismatch with writeToParcel moves values into the wrong fields without an
     * error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeDouble(originPrice)
        parcel.writeDouble(discountPrice)
        parcel.writeDouble(discount)
        parcel.writeDouble(quantity)
        parcel.writeDouble(purchasedQuantity)
        // The type is written last so that it lines up with the readInt at the end of the Parcel
        // constructor.
        parcel.writeInt(nProductDiscountType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductDiscountEntity> {
        override fun createFromParcel(parcel: Parcel): ProductDiscountEntity {
            return ProductDiscountEntity(parcel)
        }

        override fun newArray(size: Int): Array<ProductDiscountEntity?> {
            return arrayOfNulls(size)
        }
    }
}
