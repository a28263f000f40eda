/*
 * Loads paged SMS send records for one phone number and send date, and resends a single record,
 * reporting both to a NoticeSmsDetailView. querySmsDetail sets the shared pageIndex, builds the
 * request inside fromCallable, and turns the reply into a NoticeSmsDetailPage via buildSmsPage.
 * That page's list, message and hasMore flag then go to showSmsList for a first page or
 * appendSmsList for a later one. Both requests are bound to the view's DESTROY event. Server error
 * text passes through formatErrorMessage, which maps code 40006 to a fixed string and blank
 * messages to the query error string.
 */
package com.ixsalia.member.setting.notice

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.ixsalia.basic.RootApplication
import com.ixsalia.network.NetworkClient
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.network.ApiClient
import com.ixsalia.util.network.ApiCall
import com.ixsalia.util.network.model.LqkDataNullResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.vip.R
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class NoticeSmsDetailPresenter(
    private val mContext: Context,
    private val mView: NoticeSmsDetailView,
) {
    /**
     * One-based page counter shared across calls: a fresh query resets it to 1, load-more
     * increments it, and a failed load-more steps it back.
     */
    private var pageIndex = 1

    @SuppressLint("CheckResult")
    fun querySmsDetail(loadMore: Boolean, phone: String, sendDate: Long) {
        if (loadMore) {
            pageIndex++
        } else {
            pageIndex = 1
        }
        // Captured so the callable and buildSmsPage use the page chosen for this call, even if
        // pageIndex changes before the callable runs.
        val currentPageIndex = pageIndex
        Observable.fromCallable<Pair<Boolean, NoticeSmsDetailPage>> {
            val requestParams = ApiClient.HttpClient2.buildBaseParams().apply {
                val dbHelper = RootApplication.getDbHelper()
                put("username", dbHelper.getUserName())
                put("user_name", dbHelper.getUserName())
                put("password", dbHelper.getPassword())
                put("shop_id", dbHelper.getShopId())
                put("auth_type", 0)
                put("phone_number", phone)
                // The formatter lives in the companion object and is shared, and SimpleDateFormat
                // is not thread-safe, so concurrent requests take turns on it; sendDate is epoch
                // millis rendered as yyyyMMdd in the default time zone.
                put("send_date", synchronized(dateFormat) { dateFormat.format(sendDate) })
                put("page_size", PAGE_SIZE)
                put("page", currentPageIndex)
            }
            val response = ApiClient.HttpClient2.parseJsonResponse(
                requestParams,
                ServerUrls.instance.vipSmsSendDetails(),
                "message"
            )
            // loadMore travels with the page so the subscriber knows whether to replace or append.
            loadMore to buildSmsPage(response, currentPageIndex)
        }
            .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
            .applySchedulers()
            .doOnSubscribe(Consumer {
                // The blocking loader is shown only for first-page queries; load-more relies on
                // the list's own footer state.
                if (!loadMore) {
                    mView.showLoading()
                }
            })
            .doFinally(Action {
                if (!loadMore) {
                    mView.hideLoading()
                }
            })
            .subscribe(Consumer {
                val (isLoadMore, page) = it
                if (isLoadMore) {
                    mView.appendSmsList(page.list, page.hasMore)
                } else {
                    mView.showSmsList(page.list, page.message, page.hasMore)
                }
            }, Consumer {
                it.printStackTrace()
                if (loadMore) {
                    // Undoes the increment so the next load-more retries the same page, e.g. a
                    // failed request for page 3 leaves pageIndex at 2; coerceAtLeast keeps it from
                    // dropping below 1.
                    pageIndex = (pageIndex - 1).coerceAtLeast(1)
                    mView.onRequestFailed(mContext.getString(R.string.notice_sms_detail_query_error))
                } else {
                    // A failed first-page query clears the list and shows the error as its
                    // message, with hasMore false.
                    mView.showSmsList(arrayListOf(), mContext.getString(R.string.notice_sms_detail_query_error), false)
                }
            })
    }

    @SuppressLint("CheckResult")
    fun resendSms(entity: NoticeSmsDetail, callback: (Boolean, String) -> Unit) {
        Observable.fromCallable<Pair<Boolean, String>> {
            val phone = entity.phoneNum?.trim().orEmpty()
            val templateCode = entity.templateCode?.trim().orEmpty()
            // Missing phone or template code fails before any network call, as a false pair rather
            // than an exception, so the callback still gets a message.
            if (phone.isEmpty() || templateCode.isEmpty()) {
                return@fromCallable false to mContext.getString(R.string.notice_sms_detail_resend_param_error)
            }
            val dbHelper = RootApplication.getDbHelper()
            val requestParams = JSONObject().apply {
                put("user_name", dbHelper.getUserName())
                put("password", dbHelper.getPassword())
                put("shop_id", dbHelper.getShopId())
                put("auth_type", 0)
                put("templateId", templateCode)
                put("phone", phone)
                put("smsParam", entity.params.toJsonObject())
            }
            val responseJson = ApiClient.postDecrypted(
                requestParams.toString(),
                ServerUrls.instance.vipResendSms(),
                1
            )
            // A null or blank reply is reported as a resend failure instead of letting JSONObject
            // throw.
            if (responseJson.isNullOrBlank()) {
                return@fromCallable false to mContext.getString(R.string.notice_sms_detail_resend_fail)
            }
            val responseBaseEntity = JSONObject(responseJson)
            // msg_no is read as a string and parsed, falling back to 0 when not numeric, so
            // formatErrorMessage can still test for 40006.
            if (!responseBaseEntity.optBoolean("result")) {
                val errorResponse = ApiCall.LqkResponse(
                    false,
                    responseBaseEntity.optString("msg_no").toIntOrNull() ?: 0,
                    responseBaseEntity.optString("message")
                )
                return@fromCallable false to formatErrorMessage(errorResponse)
            }
            // Broadcast the remaining SMS quantity when it reaches one of the warning thresholds
            val quantityLeft = responseBaseEntity.optInt("nSMSQuantityLeft", -1)
            // Only exactly 100, 50 or 0 triggers a broadcast; a missing field yields the -1
            // default and never broadcasts, and values like 99 are ignored.
            if (quantityLeft == 100 || quantityLeft == 50 || quantityLeft == 0) {
                val intent = Intent()
                intent.putExtra("SMS_QUANTITY_LEFT", quantityLeft)
                intent.setAction("SMS_QUANTITY_LEFT_RECEIVER")
                mContext.sendBroadcast(intent)
            }
            true to mContext.getString(R.string.notice_sms_detail_resend_success)
        }
            .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
            .applySchedulers()
            .doOnSubscribe(Consumer {
                mView.showLoading()
            })
            .doFinally(Action {
                mView.hideLoading()
            })
            .subscribe(ResultCallbackConsumer(callback), Consumer {
                it.printStackTrace()
                callback(false, mContext.getString(R.string.notice_sms_detail_resend_fail))
            })
    }

    /**
     * Checks run in order: server-reported failure, then blank data, then JSON that Gson maps to
     * null. Each returns an empty page with a message and hasMore false before any mapping
     * happens.
     */
    private fun buildSmsPage(response: LqkDataNullResponse<String>, currentPageIndex: Int): NoticeSmsDetailPage {
        if (!response.lqkResponse.isResult) {
            return NoticeSmsDetailPage(
                list = arrayListOf(),
                message = formatErrorMessage(response.lqkResponse),
                hasMore = false
            )
        }
        val data = response.data?.takeIf { it.isNotBlank() }
            ?: return NoticeSmsDetailPage(
                list = arrayListOf(),
                message = mContext.getString(R.string.notice_sms_detail_empty),
                hasMore = false
            )

        val detailResponse = GsonUtils.fromJson(data, NoticeSmsDetailMessage::class.java)
            ?: return NoticeSmsDetailPage(
                list = arrayListOf(),
                message = mContext.getString(R.string.notice_sms_detail_empty),
                hasMore = false
            )

        val list = (detailResponse.list ?: emptyList())
            .mapTo(ArrayList()) {
                NoticeSmsDetail(
                    smsContent = it.content,
                    sendStatus = it.sendStatus ?: 1,
                    errCode = it.errCode,
                    errorDesc = it.errorDesc,
                    phoneNum = it.phoneNum,
                    submitTime = it.sendDate,
                    receiveTime = it.receiveDate,
                    templateCode = it.templateCode,
                    type = it.type,
                    params = it.params,
                    smsType = getTypeLabel(it.type, it.templateCode),
                )
            }
        val total = detailResponse.total
        // With page 2 and PAGE_SIZE 20, a total of 45 gives 40 < 45, so more pages exist; a total
        // of 40 gives false.
        val hasMore = currentPageIndex * PAGE_SIZE < total
        // An empty mapped list always reports hasMore false and the empty message, whatever total
        // says.
        return if (list.isEmpty()) {
            NoticeSmsDetailPage(
                list = list,
                message = mContext.getString(R.string.notice_sms_detail_empty),
                hasMore = false
            )
        } else {
            NoticeSmsDetailPage(list = list, message = null, hasMore = hasMore)
        }
    }

    /**
     * Type 1 maps to the marketing label and 2 to the notice label. Any other type, including
     * null, shows the template code when it is non-blank, else the notice label.
     */
    private fun getTypeLabel(type: Int?, templateCode: String?): String {
        return when (type) {
            1 -> mContext.getString(R.string.notice_sms_detail_type_marketing)
            2 -> mContext.getString(R.string.notice_sms_detail_type_notice)
            else -> templateCode?.takeIf { it.isNotBlank() } ?: mContext.getString(R.string.notice_sms_detail_type_notice)
        }
    }

    private fun formatErrorMessage(response: LqkResponse): String {
        return if (response.errorCode == 40006) {
            mContext.getString(R.string.notice_sms_detail_member_not_exists)
        } else {
            nonEmptyOrQueryError(response.message)
        }
    }

    private fun nonEmptyOrQueryError(message: String?): String {
        return if (message.isNullOrBlank()) {
            mContext.getString(R.string.notice_sms_detail_query_error)
        } else {
            message
        }
    }

    /**
     * A null map yields an empty JSONObject, and entries whose value is null are left out rather
     * than written as JSON null.
     */
    private fun Map<String, Any?>?.toJsonObject(): JSONObject {
        return JSONObject().also { jsonObject ->
            this?.forEach { (key, value) ->
                toJsonValue(value)?.let { jsonObject.put(key, it) }
            }
        }
    }

    /**
     * Primitives, strings and JSONObjects pass through unchanged; anything else, such as a nested
     * list, is sent as its toString text.
     */
    private fun toJsonValue(value: Any?): Any? {
        return when (value) {
            null -> null
            is Number, is Boolean, is String, is JSONObject -> value
            else -> value.toString()
        }
    }

    /**
     * Adapts the Kotlin callback to an RxJava Consumer, unpacking the pair into its success flag
     * and message.
     */
    private class ResultCallbackConsumer(
        private val callback: (Boolean, String) -> Unit
    ) : Consumer<Pair<Boolean, String>> {
        override fun accept(result: Pair<Boolean, String>) {
            callback(result.first, result.second)
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
        /**
         * One formatter serves every presenter instance, which is why its use is synchronized on
         * itself.
         */
        private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
    }
}
