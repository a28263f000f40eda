package com.ixsalia.opentable.common

import com.ixsalia.newopentable.table.TableListRemoteRepository
import com.ixsalia.opentable.common.entity.TableEntity
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * The shop's tables as the classic table screens read them: held here once loaded, loaded from the server's table
 * list of each area of the shop (the same lists the table management screen reads).
 */
object TableDataManager {
    private val tables = ArrayList<TableEntity>()
    private val loader = Executors.newSingleThreadExecutor()

    /** The tables loaded last (a copy; empty before the first load). */
    @JvmStatic
    @Synchronized
    fun getTables(): ArrayList<TableEntity> = ArrayList(tables)

    /**
     * Loads the shop's tables in the background unless they are loaded and [force] is off; [callback] gets whether
     * the load succeeded, on the main thread.
     */
    @JvmStatic
    @Throws(OpenTableException::class)
    fun refreshTables(force: Boolean, callback: StatusCallback?) {
        if (!force && getTables().isNotEmpty()) {
            callback?.onStatus(true)
            return
        }
        loader.execute {
            val success = load()
            Handler(Looper.getMainLooper()).post {
                try {
                    callback?.onStatus(success)
                } catch (e: OpenTableException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun load(): Boolean {
        val remote = TableListRemoteRepository()
        val areas = remote.fetchAreas()
        if (!areas.lqkResponse.isSuccess) return false
        val loaded = ArrayList<TableEntity>()
        for (area in areas.data) {
            val areaTables = remote.fetchTables(area.areaID)
            if (!areaTables.lqkResponse.isSuccess) return false
            for (table in areaTables.data) {
                loaded.add(TableEntity(table.tableId, area.areaID, table.tableName, table.maxPerson.toIntOrNull() ?: 0)
                    .also { it.setAreaName(area.areaName) })
            }
        }
        synchronized(this) {
            tables.clear()
            tables.addAll(loaded)
        }
        return true
    }
}
