/*
 * Controls which payment methods appear on the POS main screen. bindingWechatDialog builds a
 * WeChat entry, plus an Alipay entry when the build is not overseas, with selections read from
 * preferences. savePayType writes each entry's selectedNow back to settings by account ID, and
 * waitingDialog broadcasts CHANGE_POS_MAIN_PAYMENT_SHOW. loadPayTypes contributes no entries, and
 * the add control is never shown.
 */
package com.ixsalia.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.pay.PayTypeFactory
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.DbQueryHelper
import com.ixsalia.db.entity.PayType
import com.ixsalia.diamond.R
import app.pay.config.AppConfig

class PosMainPaymentActivity : BasePaymentActivity() {
    override val merchantTypeName: Boolean get() = true

    override val bindingWechatDialog: ArrayList<PayType> get() {
        val parents = ArrayList<PayType>()
        val wxpayType = PayTypeFactory.createWechatPayType()
        // selectedOld and selectedNow both start at the stored flag, so the entry opens unchanged
        // until the user toggles it.
        wxpayType.selectedOld = RootApplication.getIxsaliaPreferenceManager().isWechatPayShownOnPosMain()
        wxpayType.selectedNow = wxpayType.selectedOld
        parents.add(wxpayType)
        if (!AppConfig.getInstance().isOverseas) {
            val alipayType = PayTypeFactory.createAlipayType()
            alipayType.selectedOld = RootApplication.getIxsaliaPreferenceManager().isAlipayShownOnPosMain()
            alipayType.selectedNow = alipayType.selectedOld
            parents.add(alipayType)
        }
        return parents
    }

    override fun waitingDialog() {
        sendBroadcast(Intent("CHANGE_POS_MAIN_PAYMENT_SHOW"))
    }

    /**
     * Flags are read through the preference manager but written through DbQueryHelper settings. ID
     * 10001 sets the WeChat flag, 10022 sets the Alipay flag, and any other ID is ignored.
     */
    override fun savePayType(payEntity: PayType) {
        val payId = payEntity.accountID
        if (payId == 10001) {
            DbQueryHelper.instance.getSettings().setWechatPayShownOnPosMain(payEntity.selectedNow)
        } else if (payId == 10022) {
            DbQueryHelper.instance.getSettings().setAlipayShownOnPosMain(payEntity.selectedNow)
        }
    }

    override suspend fun loadPayTypes(): ArrayList<PayType> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleTextView(R.string.pos_main_payment_methods)
        initView()

    }

    /**
     * Always shows both dividers and hides the options layout and hint, whatever the brand.
     */
    private fun initView() {
        this.binding?.headerDivider?.visibility = View.VISIBLE
        this.binding?.footerDivider?.visibility = View.VISIBLE
        this.binding?.paymentOptionsLayout?.visibility = View.GONE
        this.binding?.paymentHintText?.visibility = View.GONE
    }

    override fun isAddPayTypeVisible(position: Int): Boolean {
        return false
    }
}
