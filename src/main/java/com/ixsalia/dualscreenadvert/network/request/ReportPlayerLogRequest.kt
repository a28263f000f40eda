/*
 * Wraps a list of PlayLog entries from the room entity package in one Serializable JSON body.
 */
package com.ixsalia.dualscreenadvert.network.request

import com.ixsalia.dualscreenadvert.room.entity.PlayLog
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ReportPlayerLogRequest(
    val playLogs: List<PlayLog>
) : Serializable
