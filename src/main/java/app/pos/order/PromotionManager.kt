/*
 * Combines a randomized pre-sync pause with order and promotion queries against a caller-supplied
 * SQLite database, all held in one singleton. Deleting a held order soft-deletes its row,
 * broadcasts a change intent and logs the entry. The pause reads the three fields set through the
 * setters and is skipped while syncRunning is true. Loading gift promotions returns active,
 * in-date promotions of type 11 for a shop, and loadGiftLadders adds tier rows to those with
 * result type 1.
 */
package app.pos.order

import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.jaldevia.TrackLogger
import app.pay.config.AppConfig
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.GiftPlayLadderEntity
import com.ixsalia.db.promotion.entity.DateSelectEntity
import com.ixsalia.db.promotion.entity.GiftPlanEntity
import com.ixsalia.db.promotion.entity.GiftPromotion
import com.ixsalia.db.util.DayBoundsUtil
import com.ixsalia.db.sync.DbSyncHelper2
import java.util.HashSet
import java.util.Random

object PromotionManager {

    //执行同步的开始时和等待数
    private var maxDelay = 10
    /**
     * These are bounds in seconds for the random pause. The setters can leave max below min, and
     * sleepBeforeSync tolerates that.
     */
    private var minDelay = 1
    //是否执行同步操作
    private var syncRunning = false

    fun setSyncRunning(syncRunning: Boolean) {
        this.syncRunning = syncRunning
    }

    fun setMinDelay(minDelay: Int) {
        this.minDelay = minDelay
    }

    fun setMaxDelay(maxDelay: Int) {
        this.maxDelay = maxDelay
    }

    /**
     * 删除挂单
     */
    fun deleteOrder(sOrderNO: String, shopID: Long, mSqLiteDatabase: SQLiteDatabase): Boolean {
        // This is a soft delete: the row stays, sIsActive becomes N, the time is stamped and
        // nIsUpdated is reset to 0. nUpdateFlag grows by 10000, and a null counts as 0, so it
        // becomes 10000. An SQL error propagates, so reaching the return means the update ran.
        mSqLiteDatabase.execSQL("UPDATE T_ORDER SET nOperationTime = ?, nUpdateFlag = CASE WHEN nUpdateFlag is null then 10000 ELSE nUpdateFlag + 10000 END, sIsActive = ?, nIsUpdated = 0 WHERE sOrderNo = ? and nShopID = ?", arrayOf("" + System.currentTimeMillis(), "N", sOrderNO, java.lang.Long.toString(shopID)))
        // The broadcast is sent after the update, so receivers that refresh the held-order count
        // read the row already inactive.
        RootApplication.getInstance2().sendBroadcast(Intent("pos_activity_change_data_takeorderscount"))

        DbSyncHelper2.logOrderEntry(sOrderNO, 3, 5, "删除挂单订单")

        return true
    }

    fun sleepBeforeSync() {
        val appConfig = AppConfig.getInstance()
        if (appConfig.isSyncDelayEnabled() && !syncRunning) {
            try {
                val randSource = Random()
                var range = maxDelay - minDelay + 1
                if (range <= 0)
                    range = 1
                // The pause is minDelay plus a random 0 to range-1 extra seconds. With min 1 and
                // max 10, range is 10 and the sleep lasts 1000 to 10000 ms. If max is below min,
                // range is forced to 1 and the pause is exactly minDelay.
                Thread.sleep((minDelay * 1000 + randSource.nextInt(range) * 1000).toLong())
            } catch (e: Exception) {
                // A failed or interrupted sleep is only logged, and the caller goes on.
                TrackLogger.trackInfoLog("submit ", e.message!!)
                TrackLogger.logThrowable(e)
            }

        }
    }

    fun loadGiftPromotions(shopId: Long, mSqLiteDatabase: SQLiteDatabase): ArrayList<GiftPromotion> {
        val promotions = ArrayList<GiftPromotion>()
        var cursorPromotions: Cursor? = null
        try {
            // Rows are sorted by fRechargeAmount descending, so the highest recharge threshold
            // comes first in the result.
            cursorPromotions = mSqLiteDatabase.rawQuery("select _id,nDateType,nStartTime,nEndTime,sDateDay," +
                    "fGiftAmount,fRechargeAmount,fGiftTotalNum,nPromotionResultType from t_promotion_with_condition" +
                    " where nPromotionType=? and nShopID=?  and nDeletionFlag<>1 and sIsActive!='N' order by fRechargeAmount " + " desc ",
                    arrayOf(11.toString(), shopId.toString()))
            if (null != cursorPromotions) {
                val fGiftColumn = cursorPromotions.getColumnIndex("fGiftAmount")
                val fRechargeColumn = cursorPromotions.getColumnIndex("fRechargeAmount")
                while (cursorPromotions.moveToNext()) {
                    val nDateType = cursorPromotions.getInt(cursorPromotions.getColumnIndex("nDateType"))
                    val nStart = cursorPromotions.getLong(cursorPromotions.getColumnIndex("nStartTime"))
                    val nEnd = cursorPromotions.getLong(cursorPromotions.getColumnIndex("nEndTime"))
                    val sDays = cursorPromotions.getString(cursorPromotions.getColumnIndex("sDateDay"))
                    // The same sDateDay string feeds both startDay and endDay. Out-of-range rows
                    // are skipped before any amounts are read.
                    val inRange = DayBoundsUtil.isInRange(DateSelectEntity.Builder().apply {
                        startTime = nStart
                        dateType = nDateType
                        endTime = nEnd
                        startDay = StringBuilder(sDays)
                        endDay = StringBuilder(sDays)
                    }.build())
                    if (!inRange) {
                        continue
                    }
                    val fGift = cursorPromotions.getDouble(fGiftColumn)
                    val fRecharge = cursorPromotions.getDouble(fRechargeColumn)
                    val id = cursorPromotions.getLong(cursorPromotions.getColumnIndex("_id"))
                    val nPromotionResultType = cursorPromotions.getInt(cursorPromotions.getColumnIndex("nPromotionResultType"))
                    //结果类型为 1 时读取梯度信息
                    val ladders = if (nPromotionResultType == 1)
                        // Other result types get null ladders, not an empty list.
                        loadGiftLadders(id, shopId, mSqLiteDatabase)
                    else
                        null
                    promotions.add(GiftPromotion.Builder().run {
                        withExtraAmount(fGift)
                        withPlan(GiftPlanEntity(nPromotionResultType))
                        withLadders(ladders)
                        withAmount(fRecharge)
                        // This is gift per unit of recharge: a gift of 20 on a recharge of 100
                        // gives 0.2.
                        withQuantity(fGift / fRecharge)
                        // The title is just the row id as text.
                        withTitle("" + id.toString())
                        build()
                    })
                }
            }
        } catch (e: Exception) {
            // Any failure ends the scan, but the promotions gathered before it are still returned.
            e.printStackTrace()
        } finally {
            cursorPromotions?.close()
        }
        return promotions
    }

    //递增值梯度信息
    fun loadGiftLadders(promotionId: Long, shopId: Long, mSqLiteDatabase: SQLiteDatabase): ArrayList<GiftPlayLadderEntity> {
        val result = ArrayList<GiftPlayLadderEntity>()
        var cursorLadders: Cursor? = null
        try {
            // Columns are read by position below: 0 is _id, 1 is buy quantity and 2 is gift
            // quantity. Newest ids come first.
            cursorLadders = mSqLiteDatabase.rawQuery("select _id,fProductBuyQty,fProductGiftQty from t_promotion_product" +
                    " where nPromotionID=?" +
                    " and nShopID=?" +
                    " and nItemType=3" +
                    " and nDeletionFlag<>1" +
                    " order by _id desc",
                    arrayOf("$promotionId", shopId.toString()))
            // index counts rows already added, so the -1 check can only stop the scan while
            // nothing has been kept.
            var index = 0
            val contains = HashSet<Long>()
            while (cursorLadders.moveToNext()) {
                val childId = cursorLadders.getLong(0)
                if (index == 0 && childId == -1L) //不存在二级折扣
                    break
                // HashSet.add returns false for an id already seen, so only the first row for each
                // _id is kept.
                if (!contains.add(childId)) //resource出现重复的情况
                    continue
                result.add(GiftPlayLadderEntity(childId, cursorLadders.getDouble(1), cursorLadders.getDouble(2)))
                index++
            }
        } catch (e: Exception) {
            // On error, the ladders read so far are returned.
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            cursorLadders?.close()
        }
        return result
    }

}
