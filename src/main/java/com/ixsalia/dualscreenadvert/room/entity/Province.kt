/*
 * Maps a row of table t_province to a Room entity and lets it serve as a DialogItem, with both
 * display texts taken from province_name.
 */
package com.ixsalia.dualscreenadvert.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixsalia.db.dialog.DialogItem
import java.io.Serializable

/**
 * 数据库单表实体类
 */
@Entity(tableName = "t_province")
data class ProvinceEntity(
    /**
     * province_no作为主键
     * */
    @PrimaryKey val province_no:Int,
    val province_name:String,
    val aliasp:String,
    val province_cups_no:Int
):Serializable,DialogItem{

    /**
     * Returns province_cups_no, not the primary key province_no, widened to Long.
     */
    override fun getIdOfItem(): Long {
        return province_cups_no.toLong()
    }

    override fun getTextOfDialogItem(): CharSequence {
        return province_name
    }

    override fun getTextOfTextView(): CharSequence {
        return province_name
    }

}
