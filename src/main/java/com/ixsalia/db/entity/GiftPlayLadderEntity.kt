/*
 * Holds one tier of a spend-and-gift ladder, made of an id, a consumption amount and a gift
 * amount, and passes it between Android components as a Parcel or through Java serialization. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, and CREATOR is what
 * Android uses to rebuild instances.
 */
package com.ixsalia.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class GiftPlayLadderEntity(
    /* 折扣阶梯ID */
    var id: Long,
    /* 消费金额 */
    var consumptionAmount: Double,
    /* 赠送金额 */
    var giftAmount: Double
): Serializable, Parcelable {

    /**
     * Reads a long and then two doubles. Both amounts are doubles, so changing the order here or
     * in writeToParcel alone would swap consumptionAmount and giftAmount without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeDouble(consumptionAmount)
        parcel.writeDouble(giftAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GiftPlayLadderEntity> {
        override fun createFromParcel(parcel: Parcel): GiftPlayLadderEntity {
            return GiftPlayLadderEntity(parcel)
        }

        /**
         * Returns slots that are all null, and Android fills them in after unparceling.
         */
        override fun newArray(size: Int): Array<GiftPlayLadderEntity?> {
            return arrayOfNulls(size)
        }
    }
}
