/*
 * View side of online pay. It loads orders by order number and min–max range with flags, and
 * updates one order from a VipTempEntity. It reports the result or error for each local open id,
 * shows messages and loading state, and takes an OnlinePayCallback through setUploadCallback.
 */
package com.ixsalia.report.onlinepay

import android.content.Context
import com.ixsalia.entity.VipTempEntity

interface OnlinePayView {

    fun loadOrders(context: Context, orderNo: String, min: Long, max: Long, flag: Boolean)

    fun loadOrdersWithFlag(context: Context, orderNo: String, min: Long, max: Long, flag: Boolean, flag1: Boolean)

    fun updateOrder(tempEntity: VipTempEntity, orderNo: String, trim: Long)

    fun setUploadCallback(uploadCallback: OnlinePayCallback)

    fun onOrderResult(orderNo: String, localOpenId: Long)

    fun onOrderError(orderNo: String, remark: String, localOpenId: Long)

    fun showMessage(msg: String)

    fun showLoading(isShow: Boolean)
}
