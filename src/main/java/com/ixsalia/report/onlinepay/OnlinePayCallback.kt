/*
 * Contract for uploading or cancelling an order's online payment by order number. The target is
 * one id, a min–max range, or a local open id with a remark, and setProvider attaches an
 * OnlinePayProvider.
 */
package com.ixsalia.report.onlinepay

import android.content.Context

interface OnlinePayCallback {

    fun uploadOrder(context: Context, orderNo: String, trim: Long)

    fun uploadOrderRange(context: Context, orderNo: String, min: Long, max: Long)

    fun uploadOrderWithRemark(context: Context, orderNo: String, localOpenId: Long, remark: String)

    fun setProvider(onlinePayProvider: OnlinePayProvider)

    fun cancelUpload(context: Context, orderNo: String, trim: Long)

    fun cancelUploadWithRemark(context: Context, orderNo: String, localOpenId: Long, remark: String)
}
