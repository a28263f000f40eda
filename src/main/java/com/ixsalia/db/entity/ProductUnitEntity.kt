/*
 * Models a product unit whose fields Moshi maps through the @Json names. Type marks the unit as
 * weighed or not weighed, and default equal to 1 marks it as the default unit. The DialogItem
 * methods hand the id and name to dialogs, showing the same name in both the dialog and the text
 * view.
 */
package com.ixsalia.db.entity

import androidx.annotation.Keep
import com.ixsalia.db.dialog.DialogItem
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class ProductUnitEntity(
    @Json(name = "id")
    val id: Long,
    @Json(name = "name")
    val name: String,
    @Json(name = "type")
    val type: Int = PRODUCT_WITHOUT_WEIGHT,
    @Json(name = "default")
    val default: Int = 0

) : DialogItem, Serializable {

    /**
     * Always sets default to 0, so units built with this constructor never report isDefaultUnit.
     */
    constructor(id: Long, name: String, type: Int) : this(id, name, type, 0)

    /**
     * 是否是重量单位
     */
    val isUnitOfWeight: Boolean get() = type == PRODUCT_WITH_WEIGHT

    /**
     * 是否是默认单位
     */
    val isDefaultUnit: Boolean get() = default == 1

    /**
     * 是否是常规（非称重）单位类型
     */
    val isConventionalUnitType: Boolean get() = type == PRODUCT_WITHOUT_WEIGHT

    override fun getIdOfItem() = id

    override fun getTextOfDialogItem() = name

    override fun getTextOfTextView() = name

    /**
     * Type codes: 255 means not weighed and 254 means weighed. Any other value makes both
     * isUnitOfWeight and isConventionalUnitType false.
     */
    companion object {
        //非称重
        private const val PRODUCT_WITHOUT_WEIGHT = 255
        //称重
        private const val PRODUCT_WITH_WEIGHT = 254
    }
}
