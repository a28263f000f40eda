/*
 * Checks or repairs the pay or recharge state of one order for a screen. Each database or network
 * step runs on the IO scheduler, and its result is delivered to the view on the main thread. At
 * construction the presenter registers itself as the view's upload callback and is passed to
 * OnlinePayReportFacade. setProvider must run before any path that reaches the repository. The
 * quick lookups ignore failures, while the remark and range paths show a loading indicator and
 * clear it in every success and error branch.
 */
package com.ixsalia.report.onlinepay

import android.content.Context
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.VipTempEntity
import com.ixsalia.models.PayStatusRequest
import com.ixsalia.models.TempProductDocModel
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.ApiCall
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.JsonUtil
import com.ixsalia.vip.R
import app.pay2.PayOrderSync
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Callable

class OnlinePayPresenter(val view: OnlinePayView) : OnlinePayCallback {

    /**
     * Created lazily on first use; every subscription this presenter starts is added here.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * lateinit: reading it before setProvider throws, so queryVipEntityStatus and payVipEntity
     * depend on that call having happened.
     */
    private lateinit var repository: OnlinePayProvider

    init {
        view.setUploadCallback(this)
        // The created object is not kept here; it only receives this presenter as its argument.
        OnlinePayReportFacade(this)
    }

    override fun setProvider(provider: OnlinePayProvider) {
        repository = provider
    }

    /**
     * Reads the stored status text for the order, with time used as both bounds of the lookup. The
     * view's onOrderError is called only when that text exists; the empty error handler swallows
     * failures.
     */
    override fun uploadOrder(context: Context, orderNo: String, time: Long) {
        compositeDisposable.add(Observable.fromCallable(LoadOrderNoCallable(orderNo, time))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // first is true only when queryStatus returned non-null, so second is present
                    // here.
                    if (it.first) {
                        view.onOrderError(it.second!!, orderNo, time)
                    }
                }, {}))
    }

    /**
     * Three outcomes. If the check succeeds with flag true, the view reloads with last argument
     * false. If it succeeds with flag false, the view reloads with true. Both of those report
     * success and call onOrderResult. If the check fails, the view reloads with true and shows the
     * self-repair failure message without calling onOrderResult.
     */
    override fun uploadOrderWithRemark(context: Context, orderNo: String, time: Long, operationLog: String) {
        view.showLoading(true)
        compositeDisposable.add(Observable.fromCallable(QueryPayStatusCallable(time, orderNo, operationLog))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.first.isResult) {
                        if (it.second!!) {
                            view.loadOrdersWithFlag(context, orderNo, 0, time, false, false)
                            view.onOrderResult(orderNo, time)
                            view.showMessage(RootApplication.getAppResources().getString(com.ixsalia.db.R.string.check_success))
                            view.showLoading(false)
                            // Returning here skips the shared branches below, so the success
                            // message and hide-loading call run once.
                            return@subscribe
                        }
                    }
                    // isResult true at this point means the flag was false, because the true case
                    // returned above.
                    if (it.first.isResult && !it.second!!) {
                        view.loadOrdersWithFlag(context, orderNo, 0, time, false, true)
                        view.onOrderResult(orderNo, time)
                        view.showMessage(RootApplication.getAppResources().getString(com.ixsalia.db.R.string.check_success))
                    } else {
                        view.loadOrdersWithFlag(context, orderNo, 0, time, false, true)
                        view.showMessage(RootApplication.getAppResources().getString(com.ixsalia.db.R.string.pos_repair_self_find_fail))
                    }
                    view.showLoading(false)
                }, {
                    // Stream errors hide the indicator and show the throwable's message, or the
                    // network hint when it has none.
                    view.showLoading(false)
                    view.showMessage(it.message
                            ?: RootApplication.getAppResources().getString(com.ixsalia.db.R.string.please_check_network))

                }))
    }

    /**
     * Calls updateOrder only when LoadVipTempEntityCallable found an entity with a non-blank card
     * number.
     */
    override fun cancelUpload(context: Context, orderNo: String, time: Long) {
        compositeDisposable.add(Observable.fromCallable(LoadVipTempEntityCallable(orderNo, time))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.first) {
                        view.updateOrder(it.second!!, orderNo, time)
                    }
                }, {}))
    }

    /**
     * Resolves the order's entity, settles it by one of three routes, and on success appends a
     * manual-record entry to the order's operation log before the main thread reports the outcome.
     */
    override fun cancelUploadWithRemark(context: Context, orderNo: String, time: Long, operationLog: String) {
        view.showLoading(true)
        compositeDisposable.add(Observable.fromCallable {
            val model = TempProductDocModel(RootApplication.getInstance2())
            val vipTempEntity = model.getOrderObject(VipTempEntity::class.java, orderNo, time, time)
            model.close()
            val response = when {
                // A blank card number needs no remote call and counts as success with code 0.
                StringUtils.isBlank(vipTempEntity.cardNumber) -> ApiCall.LqkResponse(true, 0, "")
                // Charge orders go through payVipEntity, which calls the repository's
                // buildRefundResult; all others use buildPaymentResult.
                vipTempEntity.isCharge -> payVipEntity(context, vipTempEntity)
                else -> queryVipEntityStatus(context, vipTempEntity)
            }
            // The log is written only for a successful response, so failed attempts leave the
            // stored log unchanged.
            if (response.isResult) {
                try {
                    // use closes the model after the write, even if an exception is thrown inside
                    // the block.
                    TempProductDocModel(context).use { modelHandle ->
                        val jsonArray = JSONArray(operationLog)
                        val jObject = JSONObject()
                        jObject.put("time", System.currentTimeMillis())
                        jObject.put("isClick", true)
                        jObject.put("info", context.getString(com.ixsalia.diamond.R.string.the_merchant_manually_generates_the_recharge_record))
                        jsonArray.put(jObject)
                        // The order time is set on this handle before saveSpareInfo writes the log
                        // for the entity's order number.
                        modelHandle.setOrderTime(time)
                        modelHandle.saveSpareInfo(jsonArray.toString(), vipTempEntity.orderNo, "1,7")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            response
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isResult) {
                        view.onOrderResult(orderNo, time)
                        view.showMessage(RootApplication.getAppResources().getString(R.string.submitted_charge_successfully))
                    } else {
                        // An empty server message falls back to the generic submit-failed text.
                        view.showMessage(if (it.message.isEmpty())
                            RootApplication.getAppResources().getString(R.string.submitted_charge_failed)
                        else it.message)
                    }
                    view.showLoading(false)
                }, {
                    view.showLoading(false)
                    view.showMessage(it.message
                            ?: RootApplication.getAppResources().getString(com.ixsalia.db.R.string.please_check_network))
                }))
    }

    /**
     * Runs on the IO thread inside cancelUploadWithRemark and uses the repository set by
     * setProvider.
     */
    fun queryVipEntityStatus(context: Context, vipTempEntity: VipTempEntity): LqkResponse {
        return repository.buildPaymentResult(context, vipTempEntity)
    }

    fun payVipEntity(context: Context, vipTempEntity: VipTempEntity): LqkResponse {
        return repository.buildRefundResult(context, vipTempEntity)
    }

    /**
     * Queries pay status across the range and tells the view to reload with true on success or
     * false otherwise. On success it calls onOrderResult with endTime, not startTime.
     */
    override fun uploadOrderRange(context: Context, orderNo: String, startTime: Long, endTime: Long) {
        view.showLoading(true)
        compositeDisposable.add(Observable.fromCallable { queryPayStatus(context, orderNo, startTime, endTime) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isResult) {
                        view.loadOrders(context, orderNo, startTime, endTime, true)
                        view.onOrderResult(orderNo, endTime)
                        view.showMessage(RootApplication.getAppResources().getString(com.ixsalia.db.R.string.check_success))
                    } else {
                        view.loadOrders(context, orderNo, startTime, endTime, false)
                        view.showMessage(if (it.message.isEmpty())
                            RootApplication.getAppResources().getString(R.string.submitted_charge_failed)
                        else it.message)
                    }
                    view.showLoading(false)
                }, {
                    view.showLoading(false)
                    view.showMessage(it.message
                            ?: RootApplication.getAppResources().getString(com.ixsalia.db.R.string.please_check_network))
                }))
    }

    /**
     * The result is false with null when no entity exists, false with the entity when its card
     * number is blank, and true otherwise.
     */
    private class LoadVipTempEntityCallable(private val orderNo: String, private val time: Long) : Callable<Pair<Boolean, VipTempEntity?>> {
        override fun call(): Pair<Boolean, VipTempEntity?> {
            val model = TempProductDocModel(RootApplication.getInstance2())
            val vipTempEntity = model.getOrderObject(VipTempEntity::class.java, orderNo, time, time)
            model.close()
            return if (vipTempEntity == null) {
                false to null
            } else if (StringUtils.isBlank(vipTempEntity.cardNumber)) {
                false to vipTempEntity
            } else {
                true to vipTempEntity
            }
        }
    }

    /**
     * The status text is paired with true when present and with false and null when missing.
     */
    private class LoadOrderNoCallable(private val orderNo: String, private val time: Long) : Callable<Pair<Boolean, String?>> {
        override fun call(): Pair<Boolean, String?> {
            val model = TempProductDocModel(RootApplication.getInstance2())
            val vipTempEntity = model.queryStatus(orderNo, time, time)
            model.close()
            return if (vipTempEntity == null) {
                false to null
            } else true to vipTempEntity
        }
    }

    /**
     * Delegates to PayOrderSync.checkUploadStatus. The returned Boolean is the flag that
     * uploadOrderWithRemark branches on.
     */
    private class QueryPayStatusCallable(private val time: Long, private val orderNo: String, private val operationLog: String) : Callable<android.util.Pair<LqkResponse, Boolean>> {
        override fun call(): android.util.Pair<LqkResponse, Boolean> {
            return PayOrderSync.checkUploadStatus(time, orderNo, operationLog)
        }
    }

    /**
     * Turns the raw status response body into an LqkResponse and records the result in the
     * database. It runs on the IO thread.
     */
    private fun queryPayStatus(context: Context, masterId: String, startTime: Long, endTime: Long): ApiCall.LqkResponse {
        var errorMessage: ApiCall.LqkResponse? = null
        val request = PayStatusRequest()
        // Only masterId, startTime and the constant 1 are sent; endTime is used only for the
        // record written below.
        val payStatusRequest = request.getPayStatus(masterId, startTime, 1)
        val resultJson = payStatusRequest.body
        // An empty body maps to a timeout with code 0, and a body of "-1" maps to a network error
        // with code -1, so neither is parsed as JSON.
        when {
            "" == resultJson -> errorMessage = ApiCall.LqkResponse(false, 0, context.getString(R.string.pay_status_timeout))
            "-1" == resultJson -> errorMessage = ApiCall.LqkResponse(false, -1, context.getString(com.ixsalia.diamond.R.string.pos_wallet_error_network))
            else -> {
                val data = JsonUtil.jsonToMap(resultJson)
                if (data.containsKey("result")) {
                    // The comparison uses the value's string form, so a boolean true and the
                    // string "true" both match.
                    if ("true" == data["result"].toString()) {
                        if (data.containsKey("data")) {
                            // The string form of data picks the result: "1" gives success with
                            // code 1, "0" gives paying with code 0, "-1" gives failure with code
                            // -1, and any other value gives failure with code 0.
                            errorMessage = when {
                                "0" == data["data"].toString() -> ApiCall.LqkResponse(false, 0, context.getString(R.string.pay_status_paying))
                                "-1" == data["data"].toString() -> ApiCall.LqkResponse(false, -1, context.getString(com.ixsalia.db.R.string.pay_status_fail))
                                "1" == data["data"].toString() -> ApiCall.LqkResponse(true, 1, context.getString(com.ixsalia.db.R.string.pay_status_success))
                                else -> ApiCall.LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail))
                            }
                        } else {
                            errorMessage = ApiCall.LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail))
                        }
                    } else {
                        errorMessage = ApiCall.LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail))
                    }
                } else {
                    errorMessage = ApiCall.LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.pay_status_fail))
                }
            }
        }
        // 最后，更新数据到数据库
        val model = TempProductDocModel(RootApplication.getInstance2())
        // Every branch above assigns errorMessage, so the non-null assertion holds. The recorded
        // time is endTime minus 86,400,000 ms, one day; for example, 1,000,000,000 is stored as
        // 913,600,000.
        model.updateStatusRecord(masterId, errorMessage!!.errorCode.toString(), errorMessage.message, endTime - 24 * 60 * 60 * 1000, System.currentTimeMillis())
        model.close()
        // The same response that was recorded is returned for uploadOrderRange to show.
        return errorMessage
    }
}
