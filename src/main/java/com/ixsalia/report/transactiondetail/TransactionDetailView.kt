/*
 * Contract a transaction detail screen implements for load state, the settlement sync task and
 * building a pay type item from an amount.
 */
package com.ixsalia.report.transactiondetail

import com.ixsalia.db.entity.PosActivityPayTypeItem
import com.ixsalia.main.SettlementSyncTask

interface TransactionDetailView {
    fun onLoadStart()
    fun onLoadFinished()
    fun onError()

    fun setLoading(loading: Boolean)

    fun setPosModel(posModel: SettlementSyncTask?)

    fun getPayTypeItem(amount: Double): PosActivityPayTypeItem
}
