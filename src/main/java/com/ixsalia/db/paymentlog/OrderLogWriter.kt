/*
 * Records payment order processing entries in a Room table and reads back the newest ones for the
 * current shop. writeLog checks its input and reads the shop id on the caller's thread, then hands
 * formatting, pruning and insertion to one background thread, so writes run one at a time in the
 * order they were submitted. queryRecent runs on the caller's thread: it prunes the same way, then
 * reads one page of the shop's rows. Exceptions on either path go to TrackLogger and are not
 * thrown.
 */
package com.ixsalia.db.paymentlog

import com.ixsalia.db.DbQueryHelper
import com.ixsalia.db.retrylog.DbRetryLogManager
import com.ixsalia.db.util.TrackLogger
import kotlin.jvm.JvmStatic
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 支付订单处理记录写入
 * Java 层可直接调用：OrderLogWriter.writeLog(...)
 */
object OrderLogWriter {
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun writeLog(
        orderNo: String,
        requestId: String?,
        status: Int,
        reason: String?,
        logText: String,
        createTime: Long,
        updateTime: Long = System.currentTimeMillis(),
        formatter: ((String) -> String)? = null
    ) {
        // A blank order number or log text drops the call silently, and nothing is queued.
        if (orderNo.isBlank() || logText.isBlank()) {
            return
        }
        // The shop id is read before queueing, so the row carries the shop that was current at
        // call time; a null id is stored as an empty string.
        val shopId = DbQueryHelper.getInstance().getShopId() ?: ""
        executor.execute {
            try {
                // The formatter runs on the background thread; without one the raw text is stored.
                val finalLogText = formatter?.invoke(logText) ?: logText
                val dao = DbRetryLogManager.getDatabase().paymentOrderLogDao()
                // The cutoff is now minus 2,592,000,000 ms (30 days); older rows of every shop are
                // deleted, not just this shop's.
                dao.deleteExpired(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30))
                // A row with the same shopId and orderNo is replaced, because of the unique index
                // and the REPLACE strategy.
                dao.insert(
                    PaymentOrderLog(
                        shopId = shopId,
                        orderNo = orderNo,
                        requestId = requestId.orEmpty(),
                        status = status,
                        reason = reason.orEmpty(),
                        logText = finalLogText,
                        createTime = createTime,
                        updateTime = updateTime
                    )
                )
            } catch (e: Exception) {
                TrackLogger.reportError(e)
            }
        }
    }

    @JvmStatic
    fun queryRecent(limit: Int, offset: Int): List<PaymentOrderLog> {
        // A limit of zero or below returns an empty list without opening the database; a negative
        // offset is clamped to 0 below.
        if (limit <= 0) return emptyList()
        return try {
            val dao = DbRetryLogManager.getDatabase().paymentOrderLogDao()
            dao.deleteExpired(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30))
            val shopId = DbQueryHelper.getInstance().getShopId() ?: ""
            dao.queryByShop(shopId, limit, offset.coerceAtLeast(0))
        } catch (e: Exception) {
            TrackLogger.reportError(e)
            emptyList()
        }
    }
}
