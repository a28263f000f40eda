/*
 * Reconciles a locally saved order with the server's upload status. When the server confirms the
 * order, the code rebuilds its local records and finishes the sale. checkUploadStatus either
 * passes the temp record's stored data to handleSettlement or marks the record -9 with a reason.
 * handleSettlement writes the records through applyRecords. Only on success does it send an
 * optional member SMS, start printing, append a log entry and set status 7. Each step opens its
 * own database helpers and closes them before returning.
 */
package app.pay2

import android.util.Pair
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.AccountDocDao
import com.ixsalia.db.bpartnercharge.BPartnerChargeDao
import com.ixsalia.db.bpartnercharge.ProductDocDb
import com.ixsalia.db.bpartnercharge.ProductDocExt1Dao
import com.ixsalia.db.bpartnercharge.ProductDocHeaderDao
import com.ixsalia.diamond.R
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.main.PosActivitySettlementModel
import com.ixsalia.main.PrintTask
import com.ixsalia.member.setting.MemberSettings
import com.ixsalia.models.PayStatusRequest
import com.ixsalia.models.TempProductDocModel
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.JsonUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object PayOrderSync {

    fun checkUploadStatus(timestamp: Long, sOrderNo: String,
                          operationLog: String): Pair<LqkResponse, Boolean> {
        // first is the query response and second the server's answer. Records are written only
        // when both are true, and the pair is returned unchanged whichever branch runs.
        val response = PayStatusRequest().queryUploadOrderStatus(sOrderNo)
        if (response.first.isResult && response.second) {
            val tempRootDb = TempProductDocModel(RootApplication.getInstance2())
            // Both reads use timestamp as the lower and upper bound. The helper is closed before
            // handleSettlement, which opens its own.
            val recordDetail = tempRootDb.getSpareField3(sOrderNo, timestamp, timestamp)
            val settlementEntity = tempRootDb.getOrderObject(PosActivitySettementEntity::class.java, sOrderNo, timestamp, timestamp)
            tempRootDb.close()
            handleSettlement(recordDetail, sOrderNo, timestamp, operationLog, settlementEntity)
        } else if (response.first.isResult && !response.second) {
            val tempRootDb = TempProductDocModel(RootApplication.getInstance2())
            // The update window runs from 24 hours (86 400 000 ms) before timestamp up to now; for
            // example, timestamp 100 000 000 starts it at 13 600 000.
            tempRootDb.updateStatusRecord(sOrderNo, (-9).toString(), RootApplication.getAppResources().getString(R.string.order_not_deducted),
                    timestamp - 24 * 60 * 60 * 1000, System.currentTimeMillis())
            tempRootDb.close()
        } else {
            val tempRootDb = TempProductDocModel(RootApplication.getInstance2())
            tempRootDb.updateStatusRecord(sOrderNo, (-9).toString(),
                    RootApplication.getAppResources().getString(com.ixsalia.db.R.string.pos_repair_self_find_fail),
                    timestamp - 24 * 60 * 60 * 1000, System.currentTimeMillis())
            tempRootDb.close()
        }
        return response
    }

    fun handleSettlement(recordDetail: String?, sOrderNo: String, timestamp: Long, operationLog: String,
                         settementEntity: PosActivitySettementEntity) {
        // If applyRecords fails, nothing below runs: no SMS, print or status change happens.
        if (applyRecords(recordDetail, sOrderNo, timestamp, operationLog).isResult) {
            // An SMS needs both member settings on and either a non-zero balance change or
            // non-zero first-spending credits, where a null vipEntity counts as 0.0. Even with the
            // network up, no SMS is sent without a vipEntity.
            if (MemberSettings.getInstance().isEnabled("isOpenSMSNotice")
                    && MemberSettings.getInstance().isEnabled("isMemberConsumeNoticed")
                    && (settementEntity.balanceChange != 0.0 || (settementEntity.vipEntity?.firstSpendingCredits ?: 0.0) != 0.0)) {
                if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance2())) {//网络不可用
                    ToastUtils.showResource(R.string.notice_sms_send_fail)//短信提醒失败，网络异常
                } else {//网络可用
                    if (settementEntity.vipEntity != null) {
                        PosActivitySettlementModel.SendSmsTask(RootApplication.getInstance2(),
                                settementEntity, true).forceLoad()
                    }
                }
            }
            PrintTask(RootApplication.getInstance2(), settementEntity).start()
            val tempRootDb = TempProductDocModel(RootApplication.getInstance2())
            // operationLog must be a JSON array string; otherwise a JSONException leaves this
            // method after printing has already started.
            val jsonArr = JSONArray(operationLog)
            val json = JSONObject()
            json.put("time", System.currentTimeMillis())
            json.put("isClick", true)
            json.put("info", RootApplication.getAppResources().getString(R.string.order_generated))
            jsonArr.put(json)
            tempRootDb.prepareValues(timestamp)
            tempRootDb.saveSpareInfo(jsonArr.toString(), sOrderNo, (-9).toString())
            tempRootDb.updateStatusRecord(sOrderNo, 7.toString(),
                    RootApplication.getAppResources().getString(com.ixsalia.db.R.string.pay_status_success),
                    timestamp - 24 * 60 * 60 * 1000, System.currentTimeMillis())
            tempRootDb.close()
        }
    }

    @Throws(JSONException::class)
    fun applyRecords(json: String?, sOrderNo: String, timestamp: Long, operationLog: String): LqkResponse {

        // Blank input, or JSON without a data key, fails before any database helper is opened;
        // malformed JSON throws JSONException here, outside the try.
        if (StringUtils.isBlank(json)) {
            return LqkResponse(false, 0, "")
        }

        var success = false
        val recordJson = JSONObject(json);
        if (!recordJson.has("data")) {
            return LqkResponse(false, 0, "")
        }
        val data = recordJson.getJSONArray("data")
        val productDb = ProductDocDb(RootApplication.getInstance2())
        val accountDb = AccountDocDao(RootApplication.getInstance2())
        val headerDb = ProductDocHeaderDao(RootApplication.getInstance2())
        val ext1Db = ProductDocExt1Dao(RootApplication.getInstance2())
        val partenerDb = BPartnerChargeDao(RootApplication.getInstance2())
        try {
            productDb.beginTransaction()
            for (i in 0 until data.length()) {
                val record = data.getJSONObject(i);
                val tableName = record.getString("table")
                // The value is unused, but getString still throws when the key is missing, and the
                // catch turns that into a failed response.
                record.getString("operate_type")
                val recordData = JsonUtil.jsonToMap(record.getString("record"))
                // Table names match case-insensitively, so T_ProductDoc matches t_productdoc. An
                // unmatched table leaves success as the previous record set it, so an unknown
                // table in the first record fails the batch.
                if ("t_productdoc" == tableName.lowercase(Locale.getDefault())) {
                    for (entry in recordData.entries) {
                        productDb.putField(entry.key, entry.value.toString())
                    }
                    success = productDb.saveIfValid()
                } else if ("t_accountdoc" == tableName.lowercase(Locale.getDefault())) {
                    for (entry in recordData.entries) {
                        accountDb.putField(entry.key, entry.value.toString())
                    }
                    success = accountDb.isReady
                } else if ("t_productdoc_ext1" == tableName.lowercase(Locale.getDefault())) {
                    for (entry in recordData.entries) {
                        ext1Db.putField(entry.key, entry.value.toString())
                    }
                    success = ext1Db.save()
                } else if ("t_bpartner_chargedoc" == tableName.lowercase(Locale.getDefault())) {
                    for (entry in recordData.entries) {
                        partenerDb.putField(entry.key, entry.value.toString())
                    }
                    success = partenerDb.save()
                } else if ("t_productdoc_header" == tableName.lowercase(Locale.getDefault())) {
                    for (entry in recordData.entries) {
                        headerDb.putField(entry.key, entry.value.toString())
                    }
                    success = headerDb.save()
                }
                // The first failed record returns at once, skipping setTransactionSuccessful, with
                // a message naming that table.
                if (!success) {
                    return LqkResponse(success, 0, tableName + "记录生成失败")
                }
            }
            // With an empty data array the loop never runs, so the transaction is marked
            // successful while the response still reports false.
            productDb.setTransactionSuccessful();
            return LqkResponse(success, 0, "")
        } catch (e: Exception) {
            e.printStackTrace()
            return LqkResponse(false, 0, e.message ?: "")
        } finally {
            // finally runs on every return path, ending the transaction and closing all five
            // helpers.
            productDb.endTransaction();
            productDb.close()
            accountDb.close()
            headerDb.close()
            ext1Db.close()
            partenerDb.close()
        }
    }

}
