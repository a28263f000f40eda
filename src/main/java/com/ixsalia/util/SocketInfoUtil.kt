package com.ixsalia.util

import com.google.gson.Gson
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.socket.entity.SocketInfoEntity

/**
 * The socket device's setting as the socket setting screen saved it (JSON of SocketInfoEntity).
 */
object SocketInfoUtil {

    /** The stored setting; off, with the entity's default address, when none is stored or it can't be read. */
    @JvmStatic
    fun getSocketInfo(): SocketInfoEntity {
        val json = DbQueryHelper.dbHelper.getSocketSetting()
        return try {
            Gson().fromJson(json, SocketInfoEntity::class.java) ?: SocketInfoEntity(false)
        } catch (e: Exception) {
            SocketInfoEntity(false)
        }
    }
}
