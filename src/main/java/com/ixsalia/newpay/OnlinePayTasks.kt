/*
 * Writes online-pay status records to the local temp product table on the RxJava IO scheduler, so
 * callers never wait and never see errors. Each task opens a TempProductDocModel, works with it,
 * and closes it through use. saveOnlinePay records an order's status when no matching record
 * exists, and updateOnlinePayRecord rewrites an order's info.
 */
package com.ixsalia.newpay

import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.OnlinePayEntity
import com.ixsalia.entity.VipTempEntity
import com.ixsalia.models.TempProductDocModel
import com.ixsalia.util.log.Logger2
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

object OnlinePayTasks {
    fun saveOnlinePay(orderStatus: Int, onlinePayInfo: String?, onlinePayEntity: OnlinePayEntity<*>) {
        Schedulers.io().scheduleDirect {
            TrackLogger.trackReadyPayStatus(onlinePayEntity.toString(), orderStatus, onlinePayInfo!!)
            // A payment without an entity gets only the tracking log; nothing is stored.
            if (onlinePayEntity.entity != null) {
                val recordTime = System.currentTimeMillis()// 生成扫码付表的时间
                try {
                    TempProductDocModel(RootApplication.getInstance2()).use { tempProductDocModel ->
                        var info = onlinePayInfo
                        val entity = onlinePayEntity.entity
                        // For a VipTempEntity with entityType 0, the stored info becomes JSON:
                        // startTime 1000 and info abc give {"time":"1000","info":"abc"}. The
                        // entity's specificPayTypeID is also set from payment before toDbEntity
                        // reads it.
                        if (onlinePayEntity.entityType == 0 && entity != null
                                && entity is VipTempEntity) {
                            val jsonObject = JSONObject()
                            jsonObject.put("time", entity.startTime.toString())
                            jsonObject.put("info", onlinePayInfo)
                            info = jsonObject.toString()
                            entity.specificPayTypeID = onlinePayEntity.payment
                        }

                        // Skips the insert when the model reports the order already matched with
                        // status 1, so a repeat call for such an order writes nothing.
                        if (!tempProductDocModel.isStatusMatched(onlinePayEntity.toDbEntity().orderNo, 1)) {
                            // 未生成表数据之前，需要先生成表数据
                            tempProductDocModel.recordStatus(onlinePayEntity.toDbEntity(), orderStatus, info)
                        }
                    }
                } catch (e: Exception) {
                    // Failures are printed and swallowed, and the elapsed time is still logged
                    // afterwards.
                    e.printStackTrace()
                }

                val elapsed = System.currentTimeMillis() - recordTime
                Logger2.d("生成表的时间差", " " + elapsed + " ");
            }
        }
    }

    fun updateOnlinePayRecord(orderNo: String?, info: String?) {
        Schedulers.io().scheduleDirect {
            try {
                // Fire-and-forget like saveOnlinePay; the caller gets neither a result nor an
                // error.
                TempProductDocModel(RootApplication.getInstance2()).use { tempProductDocModel -> tempProductDocModel.saveInfo(orderNo, info) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
