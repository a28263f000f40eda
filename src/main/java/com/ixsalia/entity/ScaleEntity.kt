/*
 * Holds scale settings that cannot be changed after construction; @Keep keeps the class through
 * code shrinking, and only scaleCompanyAddress may be omitted when constructing it.
 */
package com.ixsalia.entity

import androidx.annotation.Keep

@Keep
data class ScaleEntity constructor(
    val isOpenWeigh: Boolean,
    val isOpenPosScale: Boolean,
    val isOpenWeight2Quantity: Boolean,
    val scaleCompanyType: Int,
    val scaleCompanyAddress: String = ""
)
