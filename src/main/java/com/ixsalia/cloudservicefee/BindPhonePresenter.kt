/*
 * Drives the two steps of phone binding: sendCode asks the server to send a verification code,
 * then bindPhone submits that code. Each method wraps its blocking Call in an Observable, shows
 * loading while it runs, and reports every outcome only through BindPhoneView.
 */
package com.ixsalia.cloudservicefee

import android.annotation.SuppressLint
import com.ixsalia.diamond.R
import com.ixsalia.util.applySchedulers
import com.ixsalia.util.helpers.ToastUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import app.jaldevia.TrackLogger

class BindPhonePresenter(val mView: BindPhoneView) {

    /**
     * The Disposable from subscribe is dropped; the DESTROY binding ends the stream instead.
     */
    @SuppressLint("CheckResult")
    fun sendCode(phone: String) {
        // Loading is shown on subscribe and hidden by doFinally after success, error or disposal
        // at DESTROY.
        Observable.fromCallable(SendCodeCall(phone))
                .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe { mView.showLoading() }
                .doFinally { mView.hideLoading() }
                .subscribe({
                    if (it.isSuccess) {
                        mView.showToast(R.string.pos_toast_send_code_success)
                        mView.onSendCodeSuccess()
                    } else {
                        // A refusal from the server shows the server's own message, not a fixed
                        // string.
                        ToastUtils.showText(it.message)
                    }
                }, {
                    TrackLogger.logThrowable(it)
                    mView.showToast(R.string.pos_toast_send_code_fail)
                    it.printStackTrace()
                })
    }

    @SuppressLint("CheckResult")
    fun bindPhone(phone: String, code: String, useBindPhoneLogin: Boolean) {
        Observable.fromCallable(BindPhoneCall(phone, code, useBindPhoneLogin))
                .compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
                .applySchedulers()
                .doOnSubscribe { mView.showLoading() }
                .doFinally { mView.hideLoading() }
                .subscribe({
                    if (it.isSuccess) {
                        // The phone and flag passed on are the request's own values, not read from
                        // the response.
                        mView.onBindPhoneResult(phone, useBindPhoneLogin)
                    } else {
                        mView.showToast(it.message)
                    }
                }, {
                    TrackLogger.logThrowable(it)
                    mView.showBindError()
                    it.printStackTrace()
                })
    }
}
