package com.ixsalia.db.util

import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.sync.DbSyncHelper
import com.ixsalia.db.sync.DbSyncHelper2

/**
 * A settlement's sync answered -4: the order's products are not on the server yet. They are
 * uploaded first, as the retry task does for queued messages, and the order is sent again only
 * when that upload went through.
 */
object SyncErrorHandler {

    fun shouldRetryWithNewTableId(entity: DbInfoEntity): Boolean {
        val productIds = HashSet<Long>()
        for (table in entity.tableEntityList) {
            if (table.tableName == "T_PRODUCTDOC" && table.operateType == 1) {
                val productId = table.data.getLong("nProductID")
                if (DbSyncHelper2.isSyncable(productId, table.data.getLong("nProductTransacType"))) {
                    productIds.add(productId)
                }
            }
        }
        return productIds.isNotEmpty() && DbSyncHelper.uploadProducts(productIds).lqkResponse.isResult
    }
}
