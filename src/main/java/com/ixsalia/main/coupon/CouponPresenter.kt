/*
 * Empty interface that CouponPresenterImpl implements; it declares no members.
 */
package com.ixsalia.main.coupon

interface CouponPresenter {

}
