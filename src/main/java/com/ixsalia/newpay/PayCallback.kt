/*
 * The pay dialog reports to this callback: results, errors, status, and cancel from its close
 * button.
 */
package com.ixsalia.newpay

/**
 * 三种界面 主扫、二维码、手输码 的支付回调
 */
interface PayCallback {
    fun onPayResult(result: String?)
    fun onPayError(code: String, message: String)
    fun onCancel()
    fun onPayStatus(isFinish: Boolean, isSuccess:Boolean,isNeedRefresh:Int,message:String)
}
