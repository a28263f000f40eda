/*
 * Acts as the presenter between a VipCouponView and a CouponRepository. Every public operation
 * first asks the view whether it can submit, turns the loading state on, runs the blocking
 * repository call on the RxJava io scheduler and handles the result on the Android main thread.
 * There it hides the loading state, updates the entities or the view, and shows a server message
 * or a default text. Each subscription is added to one shared CompositeDisposable. The constructor
 * registers the task with its view, so the view holds the presenter as soon as the task exists.
 */
package com.ixsalia.member.activities.operation

import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.vip.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CouponDetailTask(val view: VipCouponView, val couponId: Long, companyId: Long, currentCoupon: VipCouponEntity?) : VipCouponPresenter {
    /**
     * Starts as the entity handed in by the caller and may be null. A successful save writes into
     * it with a non-null assertion.
     */
    override var coupon: VipCouponEntity? = currentCoupon
    /**
     * Created on first use, which is the first add in any of the three operations.
     */
    private val disposables by lazy { CompositeDisposable() }

    /**
     * Always the remote implementation; no other repository can be passed in.
     */
    private val repository: CouponRepository = CouponRemoteRepository()

    init {
        // Hands this presenter to the view during construction, before any operation can run.
        view.setPresenter(this)
    }

    /**
     * Sends the view's editing coupon rather than the argument. On success it copies the saved
     * gift amount into both the presenter's coupon and the argument, then redraws that argument.
     */
    override fun saveCoupon(vipCouponEntity: VipCouponEntity) {
        // Returns without a request or a loading indicator when the view refuses submission.
        if (!view.canSubmit()) return
        // Reads the editing coupon once on the calling thread, so the request and the later copy
        // both use the same instance.
        val editingCoupon = view.editingCoupon
        view.showLoading(true)
        disposables.add(Observable.fromCallable {
            repository.saveCoupon(editingCoupon)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isResult) {
                        coupon!!.giftBalanceAmount = editingCoupon.giftBalanceAmount
                        vipCouponEntity.giftBalanceAmount = editingCoupon.giftBalanceAmount
                        view.showCoupon(vipCouponEntity)
                        view.showLoading(false)
                        // An empty server message falls back to the localized success text;
                        // otherwise the server's own text is shown.
                        view.toastMessage(if (it.message.isEmpty()) RootApplication.getAppResources().getString(R.string.pos_promotion_create_update_success) else it.message)
                    } else {
                        view.showLoading(false)
                        view.toastMessage(if (it.message.isEmpty()) RootApplication.getAppResources().getString(R.string.pos_promotion_create_update_failed) else it.message)
                    }
                }, {
                    view.showLoading(false)
                    // A throwable with a null message shows the network-check text instead.
                    view.toastMessage(it.message ?: RootApplication.getAppResources().getString(R.string.please_check_network))
                }))
    }

    /**
     * On success the given entity's state becomes the requested status and the view is told which
     * list position changed; on failure the entity is left untouched.
     */
    override fun updateStatus(vipCouponEntity: VipCouponEntity, position: Int, status: Int) {
        if (!view.canSubmit()) return
        view.showLoading(true)
        disposables.add(Observable.fromCallable {
            repository.updateStatus(vipCouponEntity.vipCouponID, status)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isResult) {
                        view.showLoading(false)
                        // The state is changed only after the server confirms, so the list never
                        // shows a status the server rejected.
                        vipCouponEntity.state = status
                        view.onStatusChanged(position)
                        view.toastMessage(if (it.message.isEmpty()) RootApplication.getAppResources().getString(R.string.pos_promotion_create_update_success) else it.message)
                    } else {
                        view.showLoading(false)
                        view.toastMessage(if (it.message.isEmpty()) RootApplication.getAppResources().getString(R.string.pos_promotion_create_update_failed) else it.message)
                    }
                }, {
                    view.showLoading(false)
                    view.toastMessage(it.message ?: RootApplication.getAppResources().getString(R.string.please_check_network))
                }))
    }

    /**
     * Refresh is the same as a full reload.
     */
    fun refresh() {
        loadCoupons();
    }

    fun loadCoupons() {
        if (!view.canSubmit()) return
        view.showLoading(true)
        disposables.add(Observable.fromCallable {
            // The list the repository returns is shown as is; it may be empty when the request
            // fails or the reply is empty.
            repository.fetchCoupons(couponId)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showCoupons(it)
                    view.showLoading(false)
                }, {
                    view.showLoading(false)
                    view.toastMessage(it.message ?: RootApplication.getAppResources().getString(R.string.please_check_network))
                }))
    }
}
