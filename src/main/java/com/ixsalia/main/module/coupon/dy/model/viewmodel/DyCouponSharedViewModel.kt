/*
 * Holds the coupon state that several settlement screens share through one AndroidViewModel: the
 * selected certificates, their summed amounts, pay mode, settlement step, the checked and flag
 * switches, and a single action event. Adding certificates recomputes both totals from the whole
 * list. postAction and postRevokeAction publish to actionEvent, and postRevokeAction calls reset
 * first. Every setter assigns LiveData.value, so it must run on the main thread.
 */
package com.ixsalia.main.module.coupon.dy.model.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.ixsalia.db.entity.CertificateV2
import com.ixsalia.douyin.entity.DouYinDoActionEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DyCouponSharedViewModel(application: Application) : AndroidViewModel(application) {
    private val checked = MutableLiveData(false)


    // 子页面步骤
    private val settlementStep = MutableLiveData(1)
    private var callback: (() -> Unit)? = null

    fun getListMarketAmount(): MutableLiveData<Double> {
        return this.listMarketAmount
    }


    fun getCallback(): (() -> Unit)? {
        return this.callback
    }


    fun setChecked(checked: Boolean) {
        this.checked.value = checked
    }

    fun postAction(action: String) {
        // The payload is the live certificate list itself, or null when no certificates have been
        // added.
        actionEvent.value = DouYinDoActionEntity(action,certificates.value)
    }

    fun postRevokeAction(action: String) {
        // reset runs first, so certificates, couponPayAmount, checked and flag are already cleared
        // when observers receive the success event. That event carries 0 rather than a list.
        reset()
        // An unknown action falls through to the change-pay success action, the same result as the
        // second case.
        val actionEntity = when (action) {
            "do_action_on_settlement_revoke_all_douyin_coupon" -> "do_action_on_settlement_revoke_all_douyin_coupon_success"
            "do_action_on_settlement_revoke_all_dou_yin_coupon_on_change_pay" -> "do_action_on_settlement_revoke_all_dou_yin_coupon_on_change_pay_success"
            else -> "do_action_on_settlement_revoke_all_dou_yin_coupon_on_change_pay_success"
        }
        actionEvent.value = DouYinDoActionEntity(actionEntity, 0)
    }

    /**
     * Starts at -1.0 and is overwritten by every addCertificates call; reset leaves it unchanged.
     */
    private val listMarketAmount = MutableLiveData(-1.0)
    /**
     * Starts at -1.0, and reset restores that value.
     */
    private val couponPayAmount = MutableLiveData(-1.0)
    private val certificates = MutableLiveData<MutableList<CertificateV2>>()

    private val payMode = MutableLiveData(1)

    /**
     * Clears the action event, certificates, coupon pay amount, checked and flag.
     * listMarketAmount, payMode and settlementStep keep their values.
     */
    fun reset() {
        actionEvent.value = null
        certificates.value = null
        couponPayAmount.value = -1.0
        checked.value = false
        flag.value = false
    }

    private val actionEvent = MutableLiveData<DouYinDoActionEntity?>(null)

    private val flag = MutableLiveData(false)

    fun getActionEvent(): MutableLiveData<DouYinDoActionEntity?> {
        return this.actionEvent
    }

    fun addCertificates(list: List<CertificateV2>) {
        // An existing list is changed in place and then reassigned, so observers are notified.
        // Nothing is deduplicated, so adding the same certificate twice counts its amounts twice.
        val v = certificates.value ?: mutableListOf()
        v.addAll(list)
        certificates.value = v
        // Both totals are recomputed from the whole list, not only from the new items.
        setCouponPayAmount(getTotalCouponPayAmount())
        setListMarketAmount(getTotalListMarketAmount())
    }

    fun setCouponPayAmount(couponPayAmount: Double) {
        this.couponPayAmount.value = couponPayAmount
    }

    /**
     * Returns null when certificates were never set, and "[]" when the list exists but is empty.
     * An entry whose put throws JSONException is logged and left out.
     */
    fun getCertificatesJson(): String? {
        val jsonArray = JSONArray()
        certificates.value?.let {
            for (certificateV2 in it) {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("certificate_id", certificateV2.certificate_id)
                    jsonObject.put("orderNo", certificateV2.orderNo)
                    jsonArray.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } ?: return null
        return jsonArray.toString()
    }

    fun setPayMode(payMode: Int) {
        this.payMode.value = payMode
    }

    fun getPayMode(): MutableLiveData<Int> {
        return this.payMode
    }

    fun setListMarketAmount(listMarketAmount: Double) {
        this.listMarketAmount.value = listMarketAmount
    }

    fun getFlag(): MutableLiveData<Boolean> {
        return this.flag
    }

    fun setFlag(flag: Boolean) {
        this.flag.value = flag
    }


    fun isSettlementStepZero(): Boolean {
        // A null step counts as not zero.
        return settlementStep.value?.let { step -> step == 0 } ?: false
    }

    fun setSettlementStep(settlementStep: Int) {
        this.settlementStep.value = settlementStep
    }

    fun getSettlementStep(): Int {
        // Falls back to 1, the initial step, when the value is null.
        return this.settlementStep.value ?: 1
    }

    fun isChecked(): Boolean {
        return checked.value ?: false
    }

    fun getTotalCouponPayAmount(): Double {
        // Each amount is divided by 100.0; for example, coupon_pay_amount values 1000 and 250 sum
        // to 12.5. A null list gives 0.0.
        return certificates.value?.sumByDouble {
            it.amount.coupon_pay_amount / 100.0
        } ?: 0.0
    }

    fun getTotalListMarketAmount(): Double {
        return certificates.value?.sumByDouble {
            it.amount.list_market_amount / 100.0
        } ?: 0.0
    }


    fun isPayModeZero(): Boolean {
       // A null pay mode reads as not zero; the initial mode is 1.
       return payMode.value?.let {
           it == 0
       }?:false
    }
}
