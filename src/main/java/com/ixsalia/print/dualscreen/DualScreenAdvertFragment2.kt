/*
 * Shows the dual-screen advert registration page. Setup underlines the agreement hint and shows
 * the agreement dialog once, guarded by a stored preference flag, and afterInit asks
 * AdvertRegisterPresenter for the page data. The presenter calls back showClientRegisterPage,
 * which loads the WeChat QR code, fills in the income explanation and settlement amounts, and
 * switches between the income panel and the certification prompt based on register status. Tapping
 * the hint records a tracking click and reopens the dialog.
 */
package com.ixsalia.print.dualscreen

import android.graphics.Paint
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.diamond.R
import com.ixsalia.dualscreenadvert.base.BaseMvpFragment
import com.ixsalia.dualscreenadvert.dialog.AdvertAgreementDialog
import com.ixsalia.dualscreenadvert.entity.RegisterPageData2
import com.ixsalia.track.util.TrackViewHelper

/**
 * description : 双屏广告配置
 */
class DualScreenAdvertFragment2 : BaseMvpFragment<AdvertRegisterPresenter>(),AdvertRegisterView {

    override fun initView(rootView: View) {

        // requireView throws when no view exists, so this and the later lookups must run only
        // while the fragment's view is alive.
        requireView().findViewById<TextView>(R.id.tv_advert_protocol_hint)!!.run {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
        }

        // 广告入驻
        PreferenceManager2(context).let {
            // The flag is set right after the dialog is shown, so the dialog opens automatically
            // only until the preference is stored; the manager is closed afterwards either way.
            if (!it.isAdvertProtocolShown) {
                AdvertAgreementDialog(context!!)
                        .show()
                it.setAdvertProtocolShown()
            }
            it.close()
        }

    }

    override fun afterInit() {
        super.afterInit()
        // The result arrives asynchronously through showClientRegisterPage.
        presenter.loadClientRegisterInfo()
    }

    override fun initData() {
        super.initData()
        requireView().findViewById<TextView>(R.id.tv_advert_protocol_hint)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // 广告入驻协议
            AdvertAgreementDialog(context!!)
                    .show()
        }
    }

    override fun createPresenter(): AdvertRegisterPresenter {
        return AdvertRegisterPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dual_screen_advert2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showClientRegisterPage(registerInfo: RegisterPageData2) {
        weChatQrcodeUrl = registerInfo.wechat_qrcode_image
        Glide.with(this)
                .load(weChatQrcodeUrl)
                .into(requireView().findViewById<ImageView>(R.id.ivAdvertWeChatBarcode)!!)
        // 收益算法
        requireView().findViewById<TextView>(R.id.tvIncomeExp)!!.text =
                Html.fromHtml(String.format(resources.getString(R.string.advert_exp),registerInfo.exp))

        // When day_settlement is null, the three amount fields keep whatever text they already
        // had.
        registerInfo.day_settlement?.let {
            requireView().findViewById<TextView>(R.id.tvAdvertWithdrawalAmount)!!.text = it.canCashOutAmount
            requireView().findViewById<TextView>(R.id.tvAdvertTotalAmountReceived)!!.text = it.totalIncome
            requireView().findViewById<TextView>(R.id.tvIncomeDeadline)!!.text = it.incomeDesc
        }

        // 广告入驻否显示
        registerInfo.user_register_status?.let {
            // Status 2 shows the income panel and hides the certification prompt, and any other
            // value, for example 1, does the reverse. A null status leaves both views as they
            // were.
            if (it.toInt() == 2) {
                requireView().findViewById<RelativeLayout>(R.id.rlIncomeAmount)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvAdvertCertification)!!.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvAdvertCertification)!!.visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlIncomeAmount)!!.visibility = View.GONE
            }
        }

    }

    private var weChatQrcodeUrl: String? = null
}
