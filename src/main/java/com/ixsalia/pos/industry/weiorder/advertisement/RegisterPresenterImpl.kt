/*
 * Runs the phone registration flow. Each request runs on an IO thread, and its result is handled
 * on the main thread through the view. A phone check chains into binding the phone. A successful
 * bind saves the receipt QR setting and shows step two. Status checks pick the step from the
 * response error code, and can start a five-second timer that keeps re-checking until code 100004
 * arrives.
 */
package com.ixsalia.pos.industry.weiorder.advertisement

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.R
import com.ixsalia.db.bpartnercharge.MemberRankDao
import com.ixsalia.db.sync.DbSyncHelper2
import com.ixsalia.print.config.ReceiptPrintSettingsProvider
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.TimerUtil
import com.ixsalia.util.helpers.ToastUtils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class RegisterPresenterImpl(val view: RegisterView) : RegisterPresenter {
    private val advertisementDataSource: AdvertisementRegisteredDataSource by lazy {
        AdvertisementRegisteredDataSource()
    }
    /**
     * One timer backs all polling, and startPolling and cancel both act on this same instance.
     */
    private val timer: TimerUtil by lazy {
        TimerUtil()
    }

    /**
     * Writes and logs the setting only when none exists yet, so repeated 100004 responses add
     * nothing. The same timestamp is used for both the stored setting and the log entry.
     */
    private fun createAdvertisementSetting() {
        val time = System.currentTimeMillis()
        val rank = MemberRankDao(RootApplication.getInstance())
        if (!rank.hasAdvertisementSetting()) {
            rank.setAdvertisementSetting(true, time)
            rank.close()
            DbSyncHelper2.logStringEntry(time, "创建小票广告设置", 2)
        }
    }

    /**
     * Calls checkStatus(true) every 5 seconds and ignores the tick value passed in. Ticking
     * continues until cancel runs.
     */
    fun startPolling() {
        timer.startTicking(5, TimeUnit.SECONDS, object : TimerUtil.TickListener {
            override fun onTick(timeInSeconds: Long) {
                checkStatus(true)
            }
        })
    }

    /**
     * Every request below returns early when this is false, before touching the view.
     */
    fun checkNetwork(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance())) {
            ToastUtils.showResource(com.ixsalia.db.R.string.pos_report_export_mail_no_network)
            return false
        }
        return true
    }

    fun applyQrCodeSetting() {
        val provider = ReceiptPrintSettingsProvider.getInstance(RootApplication.getInstance())
        val settings = provider.receiptSettings
        // Saves only when the type differs from 3, so repeated binds do not rewrite unchanged
        // settings.
        if (settings.qrCodeType != 3) {
            settings.qrCodeType = 3
            provider.saveSettings(settings)
        }
    }

    override fun checkPhone(userPhone: String) {
        if (!checkNetwork()) {
            return
        }
        // On a true result this spinner stays up, and bindPhone hides it once its own request
        // finishes.
        view.showProgress()
        Single.fromCallable {
            advertisementDataSource.checkPhone(userPhone)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->
                if (response.isResult) {
                    bindPhone(userPhone)
                } else {
                    view.hideProgress()
                    ToastUtils.showText(response.message)
                }
            },
            { e ->
                view.hideProgress()
                ToastUtils.showText(e.message)
            }
        )
    }

    fun bindPhone(userPhone: String) {
        if (!checkNetwork()) {
            return
        }
        Single.fromCallable {
            advertisementDataSource.bindPhone(userPhone)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
            view.hideProgress()
            if (response.isResult) {
                // The setting is saved before step two is shown.
                applyQrCodeSetting()
                view.showStepTwo()
            } else {
                ToastUtils.showText(response.message)
            }
        },
            { e ->
                view.hideProgress()
                ToastUtils.showText(e.message)
            })
    }

    override fun checkStatus(polling: Boolean) {
        if (!checkNetwork()) {
            return
        }
        Single.fromCallable {
            advertisementDataSource.checkStatus()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { response ->
                if (polling) {
                    // While polling, only code 100004 has an effect: the view returns to step one,
                    // the setting is created and the timer stops. Any other response leaves the
                    // timer ticking.
                    if (response.errorCode == 100004) {
                        view.showStepOne()
                        createAdvertisementSetting()
                        cancel()
                    }
                } else {
                    view.hideLoading()
                    if (response.isResult) {
                        view.showQrCode()
                    } else {
                        when (response.errorCode) {
                            // For example, a manual check answered with 100003 shows step two and
                            // starts polling, which re-checks every 5 seconds.
                            100003 -> {
                                view.showStepTwo()
                                startPolling()
                            }
                            100004 -> {
                                view.showStepOne()
                                createAdvertisementSetting()
                            }
                            else -> {
                                ToastUtils.showResource(R.string.pay_status_other_error_title)
                            }
                        }
                    }
                }
            },
            { e ->
                ToastUtils.showText(e.message)
            }
        )
    }

    /**
     * Both release and setAutoRefresh(false) stop polling through here.
     */
    override fun cancel() {
        timer.cancel()
    }

    override fun register(userPhone: String) {
        checkPhone(userPhone)
    }

    /** Auto refresh is the status polling: on starts it, off stops it. */
    override fun setAutoRefresh(autoRefresh: Boolean) {
        if (autoRefresh) startPolling() else cancel()
    }

    override fun release() {
        cancel()
    }
}
