/*
 * Maps a row of table t_city to a Room entity and lets it serve as a DialogItem, with both display
 * texts taken from city_name.
 */
package com.ixsalia.dualscreenadvert.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixsalia.db.dialog.DialogItem
import java.io.Serializable

/**
 * 数据库单表实体类
 */
@Entity(tableName = "t_city")
data class CityEntity(
    /**city_no主键*/
    @PrimaryKey val city_no:Int,
    val city_name:String,
    val aliasc:String,
    val city_cups_no:Int,
    val province_no:Int,
    val x:String,
    val y:String
):Serializable, DialogItem {
    /**
     * Returns city_cups_no, not the primary key city_no, widened to Long.
     */
    override fun getIdOfItem(): Long {
        return city_cups_no.toLong()
    }

    override fun getTextOfDialogItem(): CharSequence {
        return city_name
    }

    override fun getTextOfTextView(): CharSequence {
        return city_name
    }
}
