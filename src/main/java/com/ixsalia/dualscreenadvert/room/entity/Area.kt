/*
 * Maps a row of table t_area to a Room entity and lets it serve as a DialogItem, with both display
 * texts taken from area_name.
 */
package com.ixsalia.dualscreenadvert.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixsalia.db.dialog.DialogItem
import java.io.Serializable

/**
 * 数据库单表实体类
 */
@Entity(tableName = "t_area")
data class AreaEntity(
    /**area_no主键*/
    @PrimaryKey val area_no:Int,
    val area_name:String,
    val aliasc:String,
    val area_cups_no:Int,
    val city_no:Int,
    val x:String,
    val y:String
): Serializable, DialogItem {
    /**
     * Returns area_cups_no, not the primary key area_no, widened to Long.
     */
    override fun getIdOfItem(): Long {
        return area_cups_no.toLong()
    }

    override fun getTextOfDialogItem(): CharSequence {
        return area_name
    }

    override fun getTextOfTextView(): CharSequence {
        return area_name
    }

}
