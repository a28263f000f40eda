/*
 * Empty interface that CouponRemoteRepository implements; it declares no members.
 */
package com.ixsalia.main.coupon

interface CouponRepository {

}
