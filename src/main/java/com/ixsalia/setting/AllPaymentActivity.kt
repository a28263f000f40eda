/*
 * Shows every payment method as a BasePaymentActivity screen. loadPayTypes reads the stored
 * accounts from AccountDao on the IO dispatcher, and savePayType persists each entry through its
 * own sava call. waitingDialog announces changes with the pos_activity_change_data_paytype
 * broadcast. The brand check isChinaMobile both hides parts of the header in onCreate and decides
 * whether bindingWechatDialog offers any fixed pay types.
 */
package com.ixsalia.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.pay.brand.BrandManage
import app.core.pay.PayTypeFactory
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.AccountDao
import com.ixsalia.db.entity.PayType
import com.ixsalia.diamond.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllPaymentActivity : BasePaymentActivity() {
    override val merchantTypeName: Boolean get() = isChinaMobile
    override fun waitingDialog() {
        sendBroadcast(Intent("pos_activity_change_data_paytype"))
    }

    override fun savePayType(payEntity: PayType) {
        payEntity.sava()
    }

    /**
     * The DAO is opened and closed within this call, and the list is returned only after close.
     */
    override suspend fun loadPayTypes(): ArrayList<PayType> = withContext(Dispatchers.IO) {
        val accountDao = AccountDao(RootApplication.getApplicationInstance())
        val parents = accountDao.getAccounts(false, false)
        accountDao.close()
        parents
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleTextView(R.string.all_payment_methods)

        launchAuthRefresh()
    }

    /**
     * Evaluated once per activity instance on first read, which is launchAuthRefresh during
     * onCreate; later reads reuse the cached value.
     */
    val isChinaMobile: Boolean by lazy {
        BrandManage.getInstance().isChinaMobile()
    }


    /**
     * On that brand, the options layout and the hint are hidden and both dividers are shown, the
     * same layout PosMainPaymentActivity always uses.
     */
    private fun launchAuthRefresh() {
        if (isChinaMobile) {
            this.binding?.headerDivider?.visibility = View.VISIBLE
            this.binding?.footerDivider?.visibility = View.VISIBLE
            this.binding?.paymentOptionsLayout?.visibility = View.GONE
            this.binding?.paymentHintText?.visibility = View.GONE
        }
    }

    /**
     * Positions 0 to 19 return true and 20 or higher return false; for example, 19 gives true and
     * 20 gives false.
     */
    override fun isAddPayTypeVisible(position: Int): Boolean {
        return position < 20
    }
    /**
     * Queries BrandManage again rather than the lazy property. For example, when not on that brand
     * with the switch on, the list holds Meituan, Dianping and the extra type (3 items). With the
     * switch off it holds only the extra type, and on that brand it is empty.
     */
    override val bindingWechatDialog: ArrayList<PayType> get() {
        val parents = ArrayList<PayType>()
        val appConfig = BrandManage.getInstance()
        if (!appConfig.isChinaMobile()) {
            val appResources = RootApplication.getAppResources()
            if (appResources.getBoolean(com.ixsalia.db.R.bool.pos_switch_meituandazhongdianping)) {

                parents.add(PayTypeFactory.createMeituanPayType())
                parents.add(PayTypeFactory.createDianpingPayType())

            }
            parents.add(PayTypeFactory.createExtraPayType())
        }
        return parents

    }
}
