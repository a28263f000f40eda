/*
 * Suspending contract for saving, opening and paying a table. Opening and paying also take a Long
 * select value passed alongside the table.
 */
package com.ixsalia.newopentable.dialog

import com.ixsalia.entity.TableEntity2
import com.ixsalia.util.network.model.LqkDataResponse

interface TableRepository {

    suspend fun saveTable(tableEntity: TableEntity2): LqkDataResponse<TableEntity2>

    suspend fun openTable(tableEntity: TableEntity2, select: Long): LqkDataResponse<TableEntity2>

    suspend fun payTable(tableEntity: TableEntity2, select: Long): LqkDataResponse<TableEntity2>
}
