/*
 * Named send condition, serializable and listable as a dialog item.
 */
package com.ixsalia.member.setting.marketing.entity

import com.ixsalia.db.dialog.DialogItem
import java.io.Serializable

data class SmsSendConditionEntity @JvmOverloads constructor(
        val name: String,
        val type: Int,
        val value: Any?,
        val valueDesc: Any? = null
) : Serializable, DialogItem {
    override fun getTextOfDialogItem(): CharSequence = name
    /**
     * Item id is the type, so equal types give equal ids.
     */
    override fun getIdOfItem(): Long = type.toLong()
    override fun getTextOfTextView(): CharSequence = name
}
