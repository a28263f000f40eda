/*
 * Callbacks CloudServiceFeePresenter uses; openPayUrl receives the recharge number and fee that
 * the implementer must later pass back to queryPayStatus, and bindUntilEvent comes from
 * IndexedListener.
 */
package com.ixsalia.cloudservicefee

import com.ixsalia.pos.model.entity.CloudServiceFee
import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent
import java.util.ArrayList

interface CloudServiceFeeView : IndexedListener<ActivityEvent> {
    fun showLoading()

    fun hideLoading()

    fun showListError()

    fun showFeeList(cloudServiceFees: ArrayList<CloudServiceFee>)

    fun openPayUrl(payUrl: String, rechargeNo: String, cloudServiceFee: CloudServiceFee)

    fun showPayError()

    fun showPaySuccess()
}
