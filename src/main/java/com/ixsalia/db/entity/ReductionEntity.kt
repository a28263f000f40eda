/*
 * Holds one reduction tier, made of an id, a consumption amount and the amount taken off, and
 * passes it between Android components as a Parcel or through Java serialization. writeToParcel
 * and the Parcel constructor share a fixed field order, and CREATOR lets Android rebuild
 * instances.
 */
package com.ixsalia.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ReductionEntity(
    /* 折扣阶梯ID */
    var id: Long,
    /* 消费金额 */
    var consumptionAmount: Double,
    /* 优惠金额 */
    var reductionAmount: Double
): Serializable, Parcelable {

    /**
     * Uses the same long-then-two-doubles layout as writeToParcel. Both amounts are doubles, so a
     * mismatched order would swap consumptionAmount and reductionAmount without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeDouble(consumptionAmount)
        parcel.writeDouble(reductionAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReductionEntity> {
        override fun createFromParcel(parcel: Parcel): ReductionEntity {
            return ReductionEntity(parcel)
        }

        override fun newArray(size: Int): Array<ReductionEntity?> {
            return arrayOfNulls(size)
        }
    }
}
