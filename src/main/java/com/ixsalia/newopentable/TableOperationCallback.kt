/*
 * Callback contract for table actions on one TableOrderEntity, extending TableOrderCallback. Only
 * opening with a member also passes an optional VipEntity and a StatusCallback that reports the
 * outcome.
 */
package com.ixsalia.newopentable

import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.TableOrderEntity

interface TableOperationCallback : TableOrderCallback {
    fun onTableOpen(tableOrder: TableOrderEntity)
    fun onTableOpenWithMember(tableOrder: TableOrderEntity, vip: VipEntity?, statusCallback: StatusCallback)
    fun onTableClose(tableOrder: TableOrderEntity)
    fun onTableTransfer(tableOrder: TableOrderEntity)
    fun onTableMerge(tableOrder: TableOrderEntity)
}
