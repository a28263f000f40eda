/*
 * Integer codes for how a fee is charged: per seat, as a fixed amount or as a percentage; @IntDef
 * makes lint reject other ints where @FeeType is used.
 */
package com.ixsalia.entity

import androidx.annotation.IntDef

@IntDef(FeeType.NUMBERS, FeeType.DEFAULTAMOUNT, FeeType.PERCENTAGEAMOUNT)
@Retention(AnnotationRetention.SOURCE)
annotation class FeeType {

    companion object {


        /**
         * 以餐位计费
         */
        const val NUMBERS = 0

        /**
         * 固定金额计费
         */
        const val DEFAULTAMOUNT = 1

        /**
         * 按比例计费
         */
        const val PERCENTAGEAMOUNT = 2
    }
}
