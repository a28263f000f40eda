/*
 * Runs coupon redemption for a CouponView. verifyCoupon queries the code, checks the returned
 * entity's state, minimum amount and validity period, and on success stores the entity and chains
 * into bindCouponToStore, which asks the server to verify the code for the entity's store. Both
 * requests stop with a toast when the view reports no network. Otherwise they show the waiting
 * indicator, run the blocking repository call on the io scheduler and handle the result on the
 * main thread as a dialog. All subscriptions share one CompositeDisposable; after dispose, RxJava
 * disposes any later subscription as soon as it is added.
 */
package com.ixsalia.main.coupon

import com.ixsalia.basic.RootApplication
import com.ixsalia.diamond.R
import com.ixsalia.main.hycoupon.entity.CouponInfoEntity
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import app.jaldevia.TrackLogger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CouponPresenterImpl(val mView: CouponView) : CouponPresenter {
    private val disposables = CompositeDisposable()
    private val repository = CouponRemoteRepository()
    /**
     * Set only in verifyCoupon's valid-period branch, just before the store binding starts, and
     * reset to null by dispose; a later failed verification leaves an earlier value in place.
     */
    var coupon: CouponInfoEntity? = null
        private set

    /**
     * Returns true after toasting the no-network string, so callers return before showing the
     * waiting indicator or subscribing.
     */
    private fun rejectIfNoNetwork(): Boolean {
        if (!mView.checkNetwork()) {
            val string = RootApplication.getInstance2().getString(R.string.pos_backup_send_nonetwork)
            mView.toastMessage(string)
            return true
        }
        return false
    }

    fun verifyCoupon(couponCode: String, amount: String) {
        if (rejectIfNoNetwork()) {
            return
        }
        mView.loadWaiting(true)
        // fromCallable runs the repository call on an io thread; both consumers are observed on
        // the main thread so they can call into the view.
        disposables.add(
            Single.fromCallable { repository.queryCoupon(couponCode) }.subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(object : Consumer<LqkDataResponse<CouponInfoEntity>> {
                override fun accept(result: LqkDataResponse<CouponInfoEntity>) {
                    // Cleared first, so every branch below starts with the indicator off; the
                    // chained binding turns it on again.
                    mView.loadWaiting(false)
                    // A false isResult shows the server's message when it is not blank, otherwise
                    // a generic query-failed string.
                    if (result.lqkResponse.isResult) {
                        val entity = result.payload
                        // Only a normal-state coupon reaches the amount and date checks; other
                        // states are tested in this else-if order, and the first match picks the
                        // dialog.
                        if (entity.isNormalState()) {
                            val couponMeetTheConditions = entity.isCouponMeetTheConditions(StringUtils.instance.toDouble(amount))
                            // The nullable result has three cases: null shows the abnormal-query
                            // string, false shows the minimum-amount string, and true moves on to
                            // the date check.
                            if (couponMeetTheConditions == null) {
                                val string = RootApplication.getInstance2().getString(R.string.abnormal_verification_query)
                                mView.dialogMessage(string)
                            } else {
                                if (couponMeetTheConditions) {
                                    // 2: valid now, 3: not yet valid, 4: expired
                                    when (entity.getWithinTheValidityPeriod()) {
                                        2 -> {
                                            //满足券底要求
                                            coupon = entity
                                            // The store id comes from the queried entity, and
                                            // binding runs as a second, separate request.
                                            bindCouponToStore(couponCode, entity.storeId)
                                        }
                                        3 -> {
                                            val string = RootApplication.getInstance2().getString(R.string.not_yet_within_the_effective_period)
                                            mView.dialogMessage(string)
                                        }
                                        4 -> {
                                            val string = RootApplication.getInstance2().getString(R.string.the_event_has_expired)
                                            mView.dialogMessage(string)
                                        }
                                        else -> {
                                            // Any other code, for example 0 or 5, lands here.
                                            val string = RootApplication.getInstance2().getString(R.string.abnormal_date_of_consumption_voucher)
                                            mView.dialogMessage(string)
                                        }
                                    }
                                } else {
                                    val string = RootApplication.getInstance2().getString(R.string.not_reaching_the_minimum_amount)
                                    mView.dialogMessage(string)
                                }
                            }
                        } else if (entity.isCouponsCannotBeUsed()) {
                            val string = RootApplication.getInstance2().getString(R.string.not_available_in_our_store)
                            mView.dialogMessage(string)
                        } else if (entity.isInvalidActivity()) {
                            val string = RootApplication.getInstance2().getString(R.string.invalid_activity)
                            mView.dialogMessage(string)
                        } else if (entity.isVerifiedOff()) {
                            val string = RootApplication.getInstance2().getString(R.string.already_verified)
                            mView.dialogMessage(string)
                        } else if (entity.isNoCorrespondingStore()) {
                            val string = RootApplication.getInstance2().getString(R.string.no_corresponding_store_for_this_phone_number)
                            mView.dialogMessage(string)
                        } else {
                            // Reached when none of the state checks above matched.
                            val string = RootApplication.getInstance2().getString(R.string.write_off_exception)
                            mView.dialogMessage(string)
                        }
                    } else {
                        if (StringUtils.isBlank(result.lqkResponse.message)) {
                            val string = RootApplication.getInstance2().getString(R.string.failed_to_query_coupon_code)
                            mView.dialogMessage(string)
                        } else {
                            mView.dialogMessage(result.lqkResponse.message)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                // A thrown error only clears the indicator and is logged; the view gets no dialog.
                override fun accept(e: Throwable) {
                    mView.loadWaiting(false)
                    TrackLogger.logThrowable(e)
                }
            })
        )
    }

    /**
     * Sends the code with the store id for verification; coupon is not changed here, and success
     * only calls loadCouponInfo on the view.
     */
    fun bindCouponToStore(couponCode: String, storeId: Int) {
        if (rejectIfNoNetwork()) {
            return
        }
        mView.loadWaiting(true)
        disposables.add(
            Single.fromCallable { repository.verifyCouponForStore(couponCode, storeId) }.subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe(object : Consumer<LqkDataResponse<String>> {
                    override fun accept(result: LqkDataResponse<String>) {
                        mView.loadWaiting(false)
                        if (result.lqkResponse.isResult) {
                            mView.loadCouponInfo()
                        } else {
                            if (StringUtils.isBlank(result.lqkResponse.message)) {
                                val string = RootApplication.getInstance2().getString(R.string.verification_of_coupons_failed)
                                mView.dialogMessage(string)
                            } else {
                                mView.dialogMessage(result.lqkResponse.message)
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        mView.loadWaiting(false)
                        TrackLogger.logThrowable(e)
                    }
                })
        )
    }

    /**
     * Cancels in-flight queries and bindings so no later callback reaches the view, then forgets
     * the stored coupon.
     */
    fun dispose() {
        disposables.dispose()
        coupon = null
    }

}
