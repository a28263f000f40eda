/*
 * Drives the SMS marketing screen by running member-rank lookups, recipient counts and SMS
 * send-task requests off the view and reporting each result back through DiscountMarketActivity
 * callbacks. Each request follows the same pattern: a fromCallable body builds a parameter map,
 * posts it with HttpClient2.postEncryptedResponse, and the result is delivered through
 * applySchedulers under a binding that ends at the activity's DESTROY event. The two condition
 * lists are built once per presenter from string resources. loadSmsDetail also uses them as lookup
 * tables to turn server type codes back into display names. Purchases go through SmsPurchaseClient
 * instead, and their success is broadcast on EventBus.
 */
package com.ixsalia.member.setting.marketing

import android.annotation.SuppressLint
import android.content.Context
import com.ixsalia.db.bpartnercharge.ShopDao
import com.ixsalia.member.setting.MemberSettings
import com.ixsalia.member.setting.marketing.value.IntValue
import com.ixsalia.member.setting.marketing.y.SmsSendCondition
import com.ixsalia.member.setting.marketing.y.SmsSendDetail
import com.ixsalia.member.setting.sms.SmsRequest as SmsEntity
import com.ixsalia.member.setting.sms.SmsPurchaseClient
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.ApiClient as HttpClient2
import com.ixsalia.util.network.HttpException
import com.ixsalia.util.numeral.JsonUtil
import com.ixsalia.vip.R
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no mutable state beyond the two condition lists, so each public call is independent and
 * may be made in any order; every Rx call is tied to mView's lifecycle.
 */
class SmsMarketingPresenter(
        private val mContext: Context,
        private val mView: DiscountMarketActivity
) {
    /**
     * Type codes shared with the server: the first group goes in the timeCondition "type" field
     * and the second in the targetUser "type" field, as loadSmsDetail reads them back.
     */
    companion object {
        private const val TYPE_CURRENT_MONTH = 1
        private const val TYPE_BEFORE_BIRTHDAY = 2
        private const val TYPE_IMMEDIATE = 3
        private const val TYPE_FIXED_TIME = 4
        private const val TYPE_EVERY_MONTH = 5

        private const val TYPE_ALL_MEMBER = 1
        private const val TYPE_MEMBER_RANK = 2
        private const val TYPE_REPURCHASE = 3
        private const val TYPE_NONE_SHOPPING = 4
    }

    /**
     * Send-time choices in a fixed order, each starting with a null value; loadSmsDetail looks up
     * names here by type, so an unknown type gives an empty name.
     */
    val sendTimeConditions = ArrayList<SmsSendCondition>().apply {
        add(SmsSendCondition(mContext.getString(R.string.pos_sms_send_time_ondition_current_month_birthday), TYPE_CURRENT_MONTH, null))
        add(SmsSendCondition(mContext.getString(R.string.pos_sms_send_time_condition_birthday_before_n_day), TYPE_BEFORE_BIRTHDAY, null))
        add(SmsSendCondition(mContext.getString(R.string.pos_sms_send_time_condition_at_once), TYPE_IMMEDIATE, null))
        add(SmsSendCondition(mContext.getString(R.string.pos_sms_send_time_condition_fixed_time), TYPE_FIXED_TIME, null))
        add(SmsSendCondition(mContext.getString(R.string.pos_sms_send_time_condition_month_n_day), TYPE_EVERY_MONTH, null))
    }

    /**
     * Recipient choices; loadSmsDetail maps a targetUser type to its name through this list.
     */
    val recipientConditions = ArrayList<SmsSendCondition>().apply {
        add(SmsSendCondition(mContext.getString(R.string.recipient_all_memeber), TYPE_ALL_MEMBER, null))
        add(SmsSendCondition(mContext.getString(R.string.recipient_by_member_level), TYPE_MEMBER_RANK, null))
        add(SmsSendCondition(mContext.getString(R.string.recipient_n_times_month), TYPE_REPURCHASE, null))
        // Unlike the other entries, this one starts with a preset value of 2 instead of null.
        add(SmsSendCondition(mContext.getString(R.string.recipient_none_consumption), TYPE_NONE_SHOPPING, 2))
    }

    /**
     * Reads ranks from MemberSettings inside the callable so the read happens on the scheduler
     * chosen by applySchedulers, not at call time.
     */
    @SuppressLint("CheckResult")
    fun loadMemberRanks() {
        Observable.fromCallable {
            MemberSettings.getInstance().getMemberRanks()
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    mView.showMemberRanks(it)
                },{
                    mView.showError(R.string.pos_query_vipsms_member_rank_fail)
                })
    }

    /**
     * Serialises the whole condition object under "targetUser" and asks the server how many
     * members match it.
     */
    @SuppressLint("CheckResult")
    fun countRecipients(smsSendConditionEntity: SmsSendCondition) {

        Observable.fromCallable {
            val builder = NetworkClient()
            val params = HashMap<String, Any>()
            // toJson3 gives a JSON string that is wrapped in a JSONObject so the map holds a
            // nested object, not a quoted string.
            params["targetUser"] = JSONObject(JsonUtils2.toJson3(smsSendConditionEntity))
            val content = builder.buildContent(params)
            HttpClient2.postEncryptedResponse(content, ServerUrls.vipGetMemberCount(), 1)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    // A false isResult and a thrown exception both show the same count-failure
                    // message; only a true result is parsed for "count".
                    if (it.isResult) {
                        JsonUtil.jsonToMap(it.message).let { map ->
                            mView.showRecipientCount(CommonUtil.parseInt(map["count"].toString()))
                        }
                    }else{
                        mView.showError(R.string.pos_query_vipsms_member_rank_count_fail)
                    }
                },{
                    mView.showError(R.string.pos_query_vipsms_member_rank_count_fail)
                })
    }

    /**
     * Loads one send task and rebuilds it as an SmsSendDetail; any failure, including a missing
     * JSON key, ends in a toast and closes the page.
     */
    @SuppressLint("CheckResult")
    fun loadSmsDetail(id: Long) {
        Observable.fromCallable {
            val builder = NetworkClient()
            val params = HashMap<String, Any>()
            params["id"] = id
            val content = builder.buildContent(params)
            val response = HttpClient2.postEncryptedResponse(content, ServerUrls.vipSendTaskDetail(), 1)
            // Turning a failed response into an exception routes it to the error handler below
            // instead of parsing an error body.
            if (!response.isResult) {
                throw HttpException(-1, "getDetail fail")
            }
            val jsonObject = JSONObject(response.message)
            // getLong, getString, getInt and getJSONObject throw JSONException when a key is
            // missing or has the wrong type, which also ends in the error handler.
            val smsId = jsonObject.getLong("id")
            val smsContent = jsonObject.getString("smsContent")
            val smsType = jsonObject.getString("smsType")
            val status = jsonObject.getInt("status")
            val targetUser = jsonObject.getJSONObject("targetUser")
            val timeCondition = jsonObject.getJSONObject("timeCondition")
            val type = timeCondition.getInt("type")
            // The server sends JSON null as "value" when nothing is set
            val value = if (timeCondition.get("value").toString() == "null") null else timeCondition.get("value")
            val targetUserType = targetUser.getInt("type")
            val targetUserValue = if (targetUser.get("value").toString() == "null") null else targetUser.get("value")
            // The name is not sent by the server; it is recovered from recipientConditions by
            // type, e.g. type 2 gives the member-level label.
            val targetUserName = recipientConditions.firstOrNull { it.type == targetUserType }?.name ?: ""
            val targetUserEntity = when {
                // A JSON array value, such as rank ids [3, 7], becomes LongArray [3, 7]; any other
                // value, including null, is kept as it is.
                targetUserValue is JSONArray -> {
                    SmsSendCondition(targetUserName, targetUserType,
                            LongArray(targetUserValue.length()) { index -> targetUserValue.getLong(index) })
                }
                else -> {
                    SmsSendCondition(targetUserName, targetUserType, targetUserValue)
                }
            }
            // Same lookup as for the recipient, done against sendTimeConditions.
            val sendTimeName = sendTimeConditions.firstOrNull { it.type == type }?.name ?: ""
            SmsSendDetail(smsId, smsContent, smsType, status, targetUserEntity,
                    SmsSendCondition(sendTimeName, type, value))
        }.map { sendTimeEntity ->
            // Member-rank recipients carry rank ids; attach the rank names for display
            if (sendTimeEntity.targetUser.type == 2) {
                val queryMemberRankList = MemberSettings.getInstance().getMemberRanks()
                val value = sendTimeEntity.targetUser.value
                if (value != null) {
                    val rankNames = ArrayList<String>()
                    (value as LongArray).forEach { rankId ->
                        val rank = queryMemberRankList.firstOrNull { it.id == rankId }
                        // A rank id with no matching rank keeps its number as text, so rankNames
                        // always has one entry per id, in the same order.
                        rankNames.add(rank?.rankName ?: rankId.toString())
                    }
                    // copy leaves the parsed detail unchanged and adds valueDesc only to the
                    // targetUser condition.
                    return@map sendTimeEntity.copy(
                            targetUser = sendTimeEntity.targetUser.copy(valueDesc = rankNames.toTypedArray()))
                }
            }
            sendTimeEntity
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    mView.showSmsDetail(it)
                }, {
                    ToastUtils.showResource(R.string.pos_get_vip_sms_detail_fail)
                    mView.finishPage()
                })
    }

    /**
     * A null smsSetting is turned into an exception so the error branch shows a message and closes
     * the page.
     */
    @SuppressLint("CheckResult")
    fun loadSmsSetting() {
        Observable.fromCallable {
            MemberSettings.getInstance().smsSetting ?: throw HttpException(-1, "queryVipSmsSetting fail")
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe {mView.showProgress() }
                .doFinally { mView.hideProgress() }
                .subscribe({
                    mView.showSmsSetting(it)
                }, {
                    mView.showError(R.string.pos_query_vipsms_setting_fail)
                    mView.finishPage()
                })
    }

    /**
     * Posts only the task id; a server refusal passes its errorCode to showError, while a thrown
     * error shows the message without a code.
     */
    @SuppressLint("CheckResult")
    fun pauseSms(id: Long) {

        Observable.fromCallable {
            val builder = NetworkClient()
            val params = HashMap<String, Any>()
            params["id"] = id
            val content = builder.buildContent(params)
            HttpClient2.postEncryptedResponse(content, ServerUrls.vipPauseSendTask(), 1)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    if (it.isResult) {
                        mView.onPauseSuccess()
                    }else{
                        mView.showError(R.string.pos_sms_edit_pause_fail,it.errorCode)
                    }
                },{
                    mView.showError(R.string.pos_sms_edit_pause_fail)
                })
    }

    /**
     * Creates a new send task from the content, recipient condition and time condition, with
     * sending indicators shown for the whole request.
     */
    @SuppressLint("CheckResult")
    fun sendSms(smsType: String, smsContent: String, smsSendConditionEntity: SmsSendCondition, sendTimeEntity: SmsSendCondition) {
        Observable.fromCallable {
            val builder = NetworkClient()
            val params = HashMap<String, Any>()
            params["smsType"] = smsType
            // Removes every occurrence of this fixed text from the content before upload; saveSms
            // sends its content unchanged.
            params["smsContent"] = smsContent.replace("回复T退订", "")
            params["targetUser"] = JSONObject(JsonUtils2.toJson3(smsSendConditionEntity))
            params["timeCondition"] = JSONObject(JsonUtils2.toJson3(sendTimeEntity))
            val content = builder.buildContent(params)
            HttpClient2.postEncryptedResponse(content, ServerUrls.vipAddSendTask(), 1)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe {
                    mView.showSending()
                }
                .doFinally {
                    mView.hideSending()
                }
                .subscribe({
                    if (it.isResult) {
                        mView.onSuccess()
                    }else{
                        // Server codes: -1 means the chosen send time is not after the current
                        // time, -2 triggers onRestricted, and any other code or an exception calls
                        // onSendFailed.
                        when(it.errorCode){
                            -1-> {
                                 mView.showError(R.string.pos_send_time_must_after_current_time)
                            }
                            -2-> {
                                 mView.onRestricted()
                            }
                            else-> {
                                mView.onSendFailed()
                            }

                        }
                    }
                },{
                    mView.onSendFailed()
                })
    }

    @SuppressLint("CheckResult")
    fun submitSms(id: Long) {

        Observable.fromCallable {
            val builder = NetworkClient()
            val params = HashMap<String, Any>()
            params["id"] = id
            val content = builder.buildContent(params)
            HttpClient2.postEncryptedResponse(content, ServerUrls.vipDeleteSendTask(), 1)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    // A server refusal passes its errorCode to showError; an exception shows the
                    // same message without a code.
                    if (it.isResult) {
                        mView.onSubmitSuccess()
                    }else{
                        mView.showError(R.string.pos_sms_edit_submit_fail,it.errorCode)
                    }
                },{
                    mView.showError(R.string.pos_sms_edit_submit_fail)
                })
    }


    @SuppressLint("CheckResult")
    fun deleteSms(id: Long) {

        Observable.fromCallable {
            val builder = NetworkClient()
            val params = HashMap<String, Any>()
            params["id"] = id
            val content = builder.buildContent(params)
            HttpClient2.postEncryptedResponse(content, ServerUrls.vipDeleteSendTask(), 1)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    // Same result handling as the other id-only calls: success callback, or the
                    // delete-failure message with the server code when there is one.
                    if (it.isResult) {
                        mView.onDeleteSuccess()
                    }else{
                        mView.showError(R.string.pos_sms_edit_delete_fail,it.errorCode)
                    }
                },{
                    mView.showError(R.string.pos_sms_edit_delete_fail)
                })
    }

    /**
     * Runs synchronously on the caller's thread, unlike the other methods, and closes the DAO
     * before returning the name.
     */
    fun getShopName(): String {
        val shopDao = ShopDao(mContext)
        val shopInfo = shopDao.findShopData()
        shopDao.close()
        return shopInfo.name
    }

    /**
     * Updates an existing task by id with the same fields sendSms uses; there is no progress
     * indicator here.
     */
    @SuppressLint("CheckResult")
    fun saveSms(id: Long, smsType: String, smsContent: String, smsSendConditionEntity: SmsSendCondition, sendTimeEntity: SmsSendCondition) {
        Observable.fromCallable {
            val builder = NetworkClient()
            val params = HashMap<String, Any>()
            params["id"] = id
            params["smsType"] = smsType
            params["smsContent"] = smsContent
            params["targetUser"] = JSONObject(JsonUtils2.toJson3(smsSendConditionEntity))
            params["timeCondition"] = JSONObject(JsonUtils2.toJson3(sendTimeEntity))
            val content = builder.buildContent(params)
            HttpClient2.postEncryptedResponse(content, ServerUrls.vipUpdateSendTask(), 1)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    if (it.isResult) {
                        mView.onSaveSuccess()
                    }else{
                        // Mirrors sendSms's codes, but -1 also passes the code to showError, and
                        // other codes show the save-failure message without a code.
                        when(it.errorCode){
                            -1-> {
                                mView.showError(R.string.pos_send_time_must_after_current_time, it.errorCode)
                            }
                            -2-> {
                                 mView.onRestricted()
                            }
                            else-> {
                                mView.showError(R.string.pos_sms_edit_save_fail)
                            }

                        }
                    }
                },{
                    mView.showError(R.string.pos_sms_edit_save_fail)
                })
    }


    /**
     * The purchase client returns a raw JSON string or null, and it is parsed in the subscriber.
     */
    @SuppressLint("CheckResult")
    fun purchaseSms(entity: SmsEntity) {
        Observable.fromCallable {
            SmsPurchaseClient(mContext).purchase(mContext, entity)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .subscribe({
                    // A null response, unparseable JSON, a false "result" and a thrown error all
                    // end in onFailure.
                    if (it != null) {
                        try {
                            val responseString = JSONObject(it)
                            // optInt gives 0 when "nSMSQuantityLeft" is missing, so a successful
                            // reply without it posts IntValue(0).
                            val nSMSQuantityLeft = responseString.optInt("nSMSQuantityLeft")
                            if (responseString.optBoolean("result")) {
                                // The remaining count goes out on the default EventBus before
                                // onSuccess so that other subscribers receive the new balance.
                                EventBus.getDefault().post(IntValue(nSMSQuantityLeft))
                                mView.onSuccess()
                            }else{
                                mView.onFailure()
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            mView.onFailure()
                        }
                    }else{
                        mView.onFailure()
                    }
                },{
                    mView.onFailure()
                })
    }

}
