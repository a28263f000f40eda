/*
 * Carries a buy-and-get-free cart entry between Android components as a Parcel or through Java
 * serialization. The entry is an id plus four quantities: the gift base, the bought quantity, the
 * free quantity and the total free quantity. No quantity is derived here, so callers must set all
 * four themselves. The Parcel constructor and writeToParcel share one field order, and CREATOR
 * uses it to rebuild instances.
 */
package com.ixsalia.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

/**
 * 商品买满赠送的购物车模型
 */
@Keep
data class ProductFullGiftEntity(
    /* 赠送ID */
    var id: Long,
    /* 赠送基数 */
    var quantity: Double,
    /* 购买数量*/
    var buyQuantity: Double,
    /* 赠送数量*/
    var freeQuantity: Double,
    /* 总赠送数量 */
    var freeTotalQuantity : Double
) : Serializable, Parcelable {

    /**
     * Four doubles follow the id, and their order must mirror writeToParcel. A swap such as
     * buyQuantity with freeQuantity would still parse, just with the wrong values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
    ) {
    }

    /**
     * The flags are ignored, and every field is written as a primitive.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeDouble(quantity)
        parcel.writeDouble(buyQuantity)
        parcel.writeDouble(freeQuantity)
        parcel.writeDouble(freeTotalQuantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductFullGiftEntity> {
        override fun createFromParcel(parcel: Parcel): ProductFullGiftEntity {
            return ProductFullGiftEntity(parcel)
        }

        override fun newArray(size: Int): Array<ProductFullGiftEntity?> {
            return arrayOfNulls(size)
        }
    }
}
