/*
 * Callbacks CouponPresenterImpl uses for connectivity checks, the waiting indicator, messages and
 * reloading coupon info.
 */
package com.ixsalia.main.coupon

interface CouponView {
    fun loadWaiting(b: Boolean)
    fun dialogMessage(string: String)
    fun toastMessage(string: String)
    fun checkNetwork(): Boolean
    fun loadCouponInfo()
}
