/*
 * Runs the fee purchase: loadFeeList fetches the fee options, createRecharge asks the server for a
 * payment URL for the chosen option, and queryPayStatus checks that payment. createRecharge makes
 * a recharge number and hands it with the selected fee to openPayUrl; the view must pass both back
 * to queryPayStatus so the query names the same trade_no. On success a response's message is
 * parsed as JSON; on a server refusal it is shown as toast text.
 */
package com.ixsalia.cloudservicefee

import android.annotation.SuppressLint
import com.ixsalia.diamond.R
import com.ixsalia.pos.model.entity.CloudServiceFee
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.numeral.JsonUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import org.json.JSONObject
import java.util.Date

class CloudServiceFeePresenter(val mView: CloudServiceFeeView) {

    /**
     * The subscribe result is ignored; the DESTROY binding ends each stream, and doFinally hides
     * loading whether it succeeds, fails or is disposed.
     */
    @SuppressLint("CheckResult")
    fun loadFeeList() {
        Observable.fromCallable(FeeListCall())
                .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe { mView.showLoading() }
                .doFinally { mView.hideLoading() }
                .subscribe({
                    if (it.isSuccess) {
                        // On success the message is the JSON array of fee options, not display
                        // text.
                        mView.showFeeList(JsonUtil.parseList(it.message, CloudServiceFee::class.java))
                    } else {
                        ToastUtils.showText(it.message)
                    }
                }, {
                    mView.showListError()
                    it.printStackTrace()
                })
    }

    @SuppressLint("CheckResult")
    fun createRecharge(currentSelectItem: CloudServiceFee) {
        // The recharge number is the current time passed through CommonUtil.formatDate; it is
        // captured before the request so the same value reaches both the server and openPayUrl.
        val obtainRechargeNo = CommonUtil.formatDate(Date())
        Observable.fromCallable(CreateRechargeCall(currentSelectItem, obtainRechargeNo))
                .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe { mView.showLoading() }
                .doFinally { mView.hideLoading() }
                .subscribe({
                    if (it.isSuccess) {
                        // If message is not valid JSON the constructor throws inside the success
                        // callback, which RxJava passes to the error callback, so showPayError
                        // runs.
                        with(JSONObject(it.message)) {
                            if (has("pay_url")) {
                                mView.openPayUrl(getString("pay_url"), obtainRechargeNo, currentSelectItem)
                            } else {
                                // A success reply without pay_url gets a fixed resource toast and
                                // never opens the payment page.
                                ToastUtils.showResource(R.string.pos_toast_cloud_service_fee_server_not_return_pay)
                            }
                        }
                    } else {
                        ToastUtils.showText(it.message)
                    }
                }, {
                    mView.showPayError()
                    it.printStackTrace()
                })
    }

    @SuppressLint("CheckResult")
    fun queryPayStatus(obtainRechargeNo: String, currentSelectItem: CloudServiceFee) {
        Observable.fromCallable(QueryPayStatusCall(currentSelectItem, obtainRechargeNo))
                .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe { mView.showLoading() }
                .doFinally { mView.hideLoading() }
                .subscribe({
                    if (it.isSuccess) {
                        with(JSONObject(it.message)) {
                            if (has("trade_status")) {
                                // trade_status: -1 failed, 0 in progress, 1 paid
                                when (getInt("trade_status")) {
                                    -1 -> ToastUtils.showText("\u652F\u4ED8\u5931\u8D25\uFF01")
                                    0 -> ToastUtils.showText("\u652F\u4ED8\u4E2D\uFF01")
                                    // For example, trade_status 1 calls showPaySuccess, 0 only
                                    // shows a toast, any value other than -1, 0 or 1 falls to the
                                    // else toast, and a non-integer makes getInt throw, ending in
                                    // showPayError.
                                    1 -> mView.showPaySuccess()
                                    else -> ToastUtils.showText("\u652F\u4ED8\u672A\u77E5\uFF01")
                                }
                            } else {
                                ToastUtils.showResource(R.string.pos_toast_cloud_service_fee_server_not_return_pay)
                            }
                        }
                    } else {
                        ToastUtils.showText(it.message)
                    }
                }, {
                    mView.showPayError()
                    it.printStackTrace()
                })
    }
}
