/*
 * Builds either a payment or a refund LqkResponse from a VipTempEntity in the given context, with
 * one method for each.
 */
package com.ixsalia.report.onlinepay

import android.content.Context
import com.ixsalia.entity.VipTempEntity
import com.ixsalia.util.network.model.LqkResponse

interface OnlinePayProvider {

    fun buildPaymentResult(context: Context, tempEntity: VipTempEntity): LqkResponse

    fun buildRefundResult(context: Context, tempEntity: VipTempEntity): LqkResponse
}
