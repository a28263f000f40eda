/*
 * Callbacks BindPhonePresenter uses to update the screen; bindUntilEvent, inherited through
 * IndexedListener, lets the presenter end requests at ActivityEvent.DESTROY.
 */
package com.ixsalia.cloudservicefee

import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

interface BindPhoneView : IndexedListener<ActivityEvent> {
    fun showLoading()

    fun hideLoading()

    fun showToast(msg: String)

    fun showToast(resId: Int)

    fun onSendCodeSuccess()

    fun onBindPhoneResult(phone: String, useBindPhoneLogin: Boolean)

    fun showBindError()
}
