/*
 * Receives deletion outcomes; onSyncRollback signals a server sync that failed and was re-queued.
 */
package com.ixsalia.report.transactiondetail

interface TransactionReturnCallback {
    fun onDeleteStart()
    fun onDeleteFinished(success: Boolean)
    fun onDeleteResult(success: Boolean, message: String)
    fun onSyncRollback()
}
