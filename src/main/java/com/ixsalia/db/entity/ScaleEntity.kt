/*
 * Holds scale settings as an immutable value: three flags for the kinds of scale connection, plus
 * the company type and address and the socket device with its alias. The extra constructors fill
 * omitted fields with false and empty text, isOpenScale merges the three flags, and
 * copyResetSocketInfo derives a copy with the socket connection off.
 */
package com.ixsalia.db.entity

import androidx.annotation.Keep

@Keep
data class ScaleEntity(
        //是否开启磅秤
        val isOpenWeigh: Boolean,
        //是否开启POS电子秤
        val isOpenPosScale: Boolean,
        //是否开启连接PosSocket电子秤
        val isOpenSocketPosScale: Boolean,
        //是否开启称重时重量转数量
        val isOpenWeight2Quantity: Boolean = false,
        val scaleCompanyType: Int,
        val scaleCompanyAddress: String = "",
        //连接电子秤设备信息
        val scaleSocketDevice: String = "",
        //连接电子秤别名
        val scaleSocketAlias: String = "",
        val identifier: String = "",
) {
    /**
     * For callers without the weight-to-quantity flag: it is set to false and identifier to empty
     * text.
     */
    constructor(
            isOpenWeigh: Boolean,
            isOpenPosScale: Boolean,
            isOpenSocketPosScale: Boolean,
            scaleCompanyType: Int,
            scaleCompanyAddress: String = "",
            scaleSocketDevice: String = "",
            scaleSocketAlias: String = ""
    ) : this(
            isOpenWeigh,
            isOpenPosScale,
            isOpenSocketPosScale,
            false,
            scaleCompanyType,
            scaleCompanyAddress,
            scaleSocketDevice,
            scaleSocketAlias,
            ""
    )

    constructor(
            isOpenWeigh: Boolean,
            isOpenPosScale: Boolean,
            isOpenSocketPosScale: Boolean,
            isOpenWeight2Quantity: Boolean,
            scaleCompanyType: Int,
            scaleCompanyAddress: String = "",
            scaleSocketDevice: String = "",
            scaleSocketAlias: String = ""
    ) : this(
            isOpenWeigh,
            isOpenPosScale,
            isOpenSocketPosScale,
            isOpenWeight2Quantity,
            scaleCompanyType,
            scaleCompanyAddress,
            scaleSocketDevice,
            scaleSocketAlias,
            ""
    )

    /**
     * Weight-to-quantity is not counted; e.g. only isOpenPosScale being true gives true.
     */
    val isOpenScale: Boolean
        get() = isOpenWeigh || isOpenPosScale || isOpenSocketPosScale

    /**
     * Every other field, identifier included, keeps its value.
     */
    fun copyResetSocketInfo(): ScaleEntity {
        return copy(isOpenSocketPosScale = false, scaleSocketDevice = "", scaleSocketAlias = "")
    }
}
