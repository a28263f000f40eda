/*
 * Drives the promotion-type screen: it loads the gift type items and the current coupon, and
 * switches a coupon between active and inactive. Every operation follows the same path. It checks
 * the network, shows the loading indicator and runs a blocking repository call on the io
 * scheduler. It then hands the result to the view on the main thread and hides the indicator. On
 * an error it shows a toast. Each subscription goes into the shared disposable set, so one call to
 * dispose cancels everything still pending.
 */
package com.ixsalia.member.activities.type

import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.entity.VipCouponTypeEntity
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.vip.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Registers itself with the view on construction. All requests go into one disposable set, which
 * dispose ends when the view is destroyed.
 */
class PromotionTypePresenter(val mView: PromotionTypeView) : PromotionTypeActions {
    /**
     * Created on first use. If dispose has already run, RxJava disposes any later subscription as
     * soon as it is added, so no view callback fires after that.
     */
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    private val repository: PromotionTypeDataSource

    init {
        mView.setPresenter(this)
        repository = PromotionTypeRepository()
    }

    /**
     * Starts two independent requests, and their results may arrive in either order.
     */
    fun refresh() {
        loadGifts()
        loadCoupons()
    }

    fun loadGifts() {
        // Without a network the request is skipped and the loading indicator is never shown, so
        // there is nothing to hide.
        if (!mView.checkNetwork()) {
            return
        }
        mView.showLoading(true)

        mCompositeDisposable.add(
                Observable.fromCallable<ArrayList<VipCouponTypeEntity>> { repository.buildGiftItems() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->
                                    mView.showCouponTypes(it)
                                    mView.showLoading(false)
                                },
                                {
                                    mView.showLoading(false)
                                    // A throwable with a null message falls back to the localized
                                    // network hint.
                                    mView.toastMessage(it.message ?: RootApplication.getAppResources().getString(R.string.please_check_network))
                                })
        )
    }

    /**
     * Refetches only the coupons; the gift items are not rebuilt.
     */
    override fun reload() = loadCoupons()

    fun loadCoupons() {
        if (!mView.checkNetwork()) {
            return
        }
        mView.showLoading(true)

        mCompositeDisposable.add(
                Observable.fromCallable<ArrayList<VipCouponEntity>> { repository.fetchCoupons() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->
                                    mView.showVipCoupons(it)
                                    mView.showLoading(false)
                                },
                                {
                                    mView.showLoading(false)
                                    mView.toastMessage(it.message ?: RootApplication.getAppResources().getString(R.string.please_check_network))
                                })
        )
    }

    /**
     * The server is updated first, and the local entity and its row change only when the response
     * reports success. For example, status 2 is sent as "N"; on success the entity's state becomes
     * 2 and the row at position is redrawn.
     */
    override fun updateCouponState(vipCouponEntity: VipCouponEntity, position: Int, status: Int) {
        if (!mView.checkNetwork()) {
            return
        }
        mView.showLoading(true)

        mCompositeDisposable.add(
                Observable.fromCallable<LqkResponse> { repository.setCouponStatus(vipCouponEntity.vipCouponID, status) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it ->
                                    if (it.isResult) {
                                        mView.showLoading(false)
                                        vipCouponEntity.state = status
                                        mView.notifyItemChanged(position)
                                        // The server's message is preferred, and an empty one is
                                        // replaced by the localized success text.
                                        mView.toastMessage(if (it.message.isEmpty()) RootApplication.getAppResources().getString(R.string.pos_promotion_create_update_success) else it.message)
                                    } else {
                                        mView.showLoading(false)
                                        // The repository returns a failure response with an empty
                                        // message when its call throws, so that case shows the
                                        // localized failure text.
                                        mView.toastMessage(if (it.message.isEmpty()) RootApplication.getAppResources().getString(R.string.pos_promotion_create_update_failed) else it.message)
                                    }
                                },
                                {
                                    mView.showLoading(false)
                                    mView.toastMessage(it.message ?: RootApplication.getAppResources().getString(R.string.please_check_network))
                                })
        )
    }

    /**
     * Cancels pending requests, so their callbacks no longer reach a view that may be gone.
     */
    override fun dispose() = mCompositeDisposable.dispose()
}
