/*
 * Holds the state one pay dialog shares with its bound layout as LiveData: content, pay type,
 * entity, callback and key handler, which showPayDialog fills before showing.
 */
package com.ixsalia.newpay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixsalia.entity.OnlinePayEntity

class PayViewModel : ViewModel() {
    val mode = MutableLiveData<String>()
    val content = MutableLiveData<String>()
    val payType = MutableLiveData<String>()
    /**
     * Whatever handler is set here receives the dialog's key events in BARCODE mode for barcode
     * pay types.
     */
    val keyHandler = MutableLiveData<PayKeyHandler>()
    val onlinePayEntity = MutableLiveData<OnlinePayEntity<*>>()
    val payCallBack = MutableLiveData<PayCallback>()
    /** The order being paid; a page's result counts only for this order. */
    val sOrderNo = MutableLiveData<String>()

    override fun onCleared() {
        super.onCleared()
    }
}
