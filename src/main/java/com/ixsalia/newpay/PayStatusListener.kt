/*
 * Callback for pay status changes, carrying finish and success flags and messages.
 */
package com.ixsalia.newpay

/**
 * 三种界面 主扫、二维码、手输码 的支付状态回调
 */
interface PayStatusListener {
    fun onPayStatusChanged(isFinish: Boolean, isSuccess:Boolean,isNeedRefresh:Int,message:String,detailMessage:String)
}
