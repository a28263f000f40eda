package com.ixsalia.thirdpay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.util.helpers.StringUtils
import kotlinx.coroutines.launch

class PaymentViewModel : ViewModel() {
    private val repository = PaymentRepository()
    private val error = MutableLiveData<String>()
    private val qrCode = MutableLiveData<String>()
    private val qrCodeTip = MutableLiveData<String>()
    fun getQrCodeTip(): LiveData<String> = qrCodeTip
    private val plans = MutableLiveData<ArrayList<PaymentPlan>>()
    fun getPlans(): LiveData<ArrayList<PaymentPlan>> = plans
    private val loading = MutableLiveData<Boolean>()

    fun getLoadingLive(): LiveData<Boolean> { return loading }
    fun fetchQrCode(payType: Int) {
        loading.value = true
        // viewModelScope runs on the main thread, so LiveData values can be set directly.
        viewModelScope.launch {
            try {
                val paymentPlans = repository.fetchPaymentPlans(payType)
                if (paymentPlans.lqkResponse.isSuccess) {
                    // Loading ends before the plans go out: the first plan's own request (submitPayment) sets
                    // it again, while an empty list or no network leaves nothing loading.
                    loading.value = false
                    plans.value = paymentPlans.payload
                } else {
                    // A failed response posts an empty list so observers clear any earlier plans.
                    plans.value = arrayListOf()
                    loading.value = false
                }
            } catch (e: Exception) {
                // The fixed text is used when the exception has no message.
                error.value = e.message ?: "获取二维码失败"
                loading.value = false
            }
        }
    }
    fun submitPayment(plan: PaymentPlan, payType: Int) {
        loading.value = true
        viewModelScope.launch {
            try {
                val paymentQr = repository.fetchPaymentQr(plan, payType)
                if (paymentQr.lqkResponse.isSuccess) {
                    // In the payload pair, first is the order number and second the pay link, which the
                    // dialog shows as the QR image (observing qrCodeTip).
                    qrCode.value = paymentQr.payload.first
                    qrCodeTip.value = paymentQr.payload.second
                } else {
                    // Both QR values are cleared on failure so a code from an earlier request is
                    // not shown.
                    qrCode.value = ""
                    qrCodeTip.value = ""
                    // The server message is shown unless it is blank.
                    error.value = if (StringUtils.isBlank(paymentQr.lqkResponse.message)) "获取二维码失败" else paymentQr.lqkResponse.message
                }
            } catch (e: Exception) {
                qrCode.value = ""
                qrCodeTip.value = ""
                error.value = e.message ?: "获取二维码失败"
            } finally {
                // Runs on every path, so loading is cleared after both success and failure.
                loading.value = false
            }
        }
    }
}
