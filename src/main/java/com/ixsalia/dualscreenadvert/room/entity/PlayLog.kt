/*
 * A playback record, stored as a row of t_play_log and converted to and from JSON through
 * PlayLogJsonAdapter.
 */
package com.ixsalia.dualscreenadvert.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Entity(tableName = "t_play_log")
data class PlayLog internal constructor(
    @PrimaryKey
    val id: Long,
    val userAccount: String,
    val adId: String,
    val platformId: Int,
    val gmtBegin: Int,
    val gmtEnd: Int,
    val sourceUrl: String,
    val requestId: String,
    val adPositionId: Int,
    val bizStatus: Int,
    val hasUpload: Int

 ):Serializable{
}
