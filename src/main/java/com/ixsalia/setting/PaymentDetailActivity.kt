/*
 * Shows the merchant's Alipay and WeChat payment setup: whether one account is bound to both
 * channels, each channel's certification state, masked account details and a QR code for opening
 * an account. onCreate inflates the binding, wires listeners and calls refreshPaymentState, which
 * runs again on every radio change and successful auth refresh. Each refresh recomputes the shared
 * bound flag, which together with alipaySelected decides which panels and auth rows are visible.
 * Per-channel auth rows are filled from a PreferenceManager2 snapshot; tapping an uncertified row
 * shows a non-cancelable loading dialog until a certification check calls back and redraws that
 * row. Network work runs in coroutines on the activity's MainScope and switches to the IO
 * dispatcher; the scope is cancelled in onDestroy.
 */
package com.ixsalia.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.pay.AlipayWechatCertificationDialog
import app.pay.CertificationStatusHelper
import app.pay.config.AppConfig
import app.theme.ThemeHelper
import com.ixsalia.basic.LQKVersion
import com.ixsalia.basic.RootApplication
import com.ixsalia.binding.BindingWechatDialog
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.diamond.R
import com.ixsalia.diamond.databinding.ActivityPaymentDetailBinding
import com.ixsalia.main.PosControl
import com.ixsalia.main.UrlBaseActivity
import com.ixsalia.milestone.PasswordHintPopup
import com.ixsalia.pos.AliPayActivity
import com.ixsalia.pos.PayTypeSelectSpecific
import com.ixsalia.pos.WeCharPayActivity
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.textView.IconFontTextView
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.barcode.qrcode.QrCodeHelper
import com.ixsalia.util.HexColor
import com.ixsalia.util.device.DisplayUtil
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.ApiClient
import com.ixsalia.wallet.WalletHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class PaymentDetailActivity : ActivityRoot(), CoroutineScope {
    /**
     * Assigned only in onCreate and null before it, which is why launchAuthRefresh and
     * initClickListeners check it for null.
     */
    var binding: ActivityPaymentDetailBinding? = null
        private set
    /**
     * Recomputed by every refreshPaymentState call and read by updateAuthViews and the pay type
     * setting listener, so those read the result of the most recent refresh.
     */
    private var bound = false
    /**
     * Owns every coroutine started here; onDestroy cancels it, which stops a pending QR fetch or
     * auth refresh before it touches views.
     */
    private val scope = MainScope()

    /**
     * Delegating to scope makes each bare launch in this class start on the main thread and fall
     * under the cancel in onDestroy.
     */
    override val coroutineContext get() = scope.coroutineContext

    /**
     * Starts true, so the first refresh lays out the Alipay side; only setAlipaySelected changes
     * it, called from the pay type radio group.
     */
    private var alipaySelected = true

    /**
     * Maps the stored merchant type to a label: 2 gives enterprise, 3 gives micro merchants, and
     * any other value, including unknown ones, gives sole trader.
     */
    private val merchantTypeName: String
        get() = when (RootApplication.getDbHelper().merchantType) {
            2 -> getString(R.string.enterprise)
            3 -> getString(R.string.micro_merchants)
            else -> getString(R.string.sole_trader)
        }

    /**
     * Captures the binding before launching so the coroutine never sees null; the success toast
     * and the redraw depend only on the Boolean from checkSupportUpgrade.
     */
    private fun launchAuthRefresh() {
        val b = binding ?: return
        launch {
            if (checkSupportUpgrade()) {
                ToastUtils.showResource(R.string.auth_update_success)
                refreshPaymentState(b)
            } else {
                ToastUtils.showResource(R.string.auth_update_fail)
            }
        }
    }

    /**
     * The upgrade row shows only for merchant type 3; the account line follows alipaySelected,
     * using getStoreAccount for Alipay and the stored WeChat account otherwise.
     */
    private fun updateAccountInfo(binding: ActivityPaymentDetailBinding) {
        if (RootApplication.getDbHelper().merchantType == 3) {
            binding.llUpgradeToIndividualMerchant.visibility = View.VISIBLE
        } else {
            binding.llUpgradeToIndividualMerchant.visibility = View.GONE
        }
        // Joins the type label and the shop name with a full-width colon, e.g. type 2 and shop "A"
        // give the enterprise string, then "：A".
        binding.tvStoreAbbreviation.text = merchantTypeName + "：" + RootApplication.getDbHelper().shopName
        // Passes the legal person name through StringUtils.replaceFirstChar with "*" and the bank
        // card through StringUtils.maskMiddle with "******", separated by one space.
        binding.tvLegalPersonName.text = StringUtils.replaceFirstChar(RootApplication.getDbHelper().legalPersonName, "*") + " " + StringUtils.maskMiddle(RootApplication.getDbHelper().payBankcard, "******")
        if (alipaySelected) {
            val store = getStoreAccount()
            // A blank store account is shown as an empty string, so neither null nor whitespace
            // reaches the TextView.
            binding.tvStoreAccount.text = if (StringUtils.isBlank(store)) "" else store
        } else {
            binding.tvStoreAccount.text = RootApplication.getDbHelper().wechatAccount
        }
    }

    /**
     * Re-run on each bound refresh, so the click listener is set again each time; when the flag is
     * off the row and its companion view are hidden and no listener is set.
     */
    private fun setupZeroRating(binding: ActivityPaymentDetailBinding) {
        if (RootApplication.getDbHelper().isZeroRatingEnabled) {
            binding.llZeroRating.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                // Builds the apply page URL from shopId, environment and industry as query
                // parameters and opens it with the flags UrlBaseActivity.start takes.
                val url = ServerUrls.activityApplyPage() +
                        "?shopId=" + RootApplication.getDbHelper().shopId +
                        "&env=" + LQKVersion.getEnvironment() +
                        "&industry=" + LQKVersion.getIndustry()
                UrlBaseActivity.start(this@PaymentDetailActivity, url, "", false, true)
            }
        } else {
            binding.llZeroRating.visibility = View.GONE
            binding.vLlZeroRating.visibility = View.GONE
        }
    }

    /**
     * Channel code "5" reads specialAccount instead of alipayAccount; this value stands for the
     * Alipay side in both the bound check and the account line.
     */
    fun getStoreAccount(): String? {
        val channelCode = AppConfiguration.getInstance().getChannelCode()
        return if (!StringUtils.isBlank(channelCode) && channelCode == "5")
            RootApplication.getDbHelper().specialAccount
        else
            RootApplication.getDbHelper().alipayAccount
    }

    fun setAlipaySelected(isSelected: Boolean) {
        alipaySelected = isSelected
    }

    fun isAlipaySelected(): Boolean {
        return alipaySelected
    }


    fun isBound(): Boolean {
        return bound
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added; setFeatureInt then applies the custom title
        // layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_detail)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title)
        CommonUtil.applyCommonStyle(this)

        binding?.lifecycleOwner = this
        // The popup actions object is handed to the layout before the first refresh, so its
        // handlers are in place when the views first appear.
        binding?.setPopupActions(PopupActions())

        // Listeners are attached before the first refresh; the non-null assertions hold because
        // binding was set two lines earlier.
        bindListeners(binding!!)
        refreshPaymentState(binding!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops any running QR fetch or auth refresh.
        scope.cancel()
    }

    /**
     * When bound, the WeChat radio button is hidden and the Alipay one is relabelled as the bound
     * merchant with the fourth text color. The color is set only in this branch and is not
     * restored when bound turns false.
     */
    private fun updateAuthViews(binding: ActivityPaymentDetailBinding) {
        if (bound) {
            binding.rbWechatPay.visibility = View.GONE
            binding.rbAliPay.text = getString(R.string.currently_bound_merchant)
            binding.rbAliPay.setTextColor(ThemeHelper.getThemedColor(this, R.color.fourth_text_color))
        } else {
            binding.rbWechatPay.visibility = View.VISIBLE
            binding.rbAliPay.text = getString(R.string.pos_paytype_alipay)
        }
        // Bound shows both channels' auth rows and dividers; otherwise only the selected channel's
        // rows show, e.g. bound false with alipaySelected false shows only the WeChat rows.
        if (bound) {
            binding.vLPaymentAuthenticationByAliPay.visibility = View.VISIBLE
            binding.llPaymentAuthenticationByAliPay.visibility = View.VISIBLE
            binding.vLPaymentAuthenticationByWechat.visibility = View.VISIBLE
            binding.llPaymentAuthenticationByWechat.visibility = View.VISIBLE
        } else if (alipaySelected) {
            binding.vLPaymentAuthenticationByAliPay.visibility = View.VISIBLE
            binding.llPaymentAuthenticationByAliPay.visibility = View.VISIBLE
            binding.vLPaymentAuthenticationByWechat.visibility = View.GONE
            binding.llPaymentAuthenticationByWechat.visibility = View.GONE
        } else {
            binding.vLPaymentAuthenticationByAliPay.visibility = View.GONE
            binding.llPaymentAuthenticationByAliPay.visibility = View.GONE
            binding.vLPaymentAuthenticationByWechat.visibility = View.VISIBLE
            binding.llPaymentAuthenticationByWechat.visibility = View.VISIBLE
        }
    }

    /**
     * Recomputes bound, then picks one of two layouts: an empty state for an unopened selected
     * channel, or the bind info with auth rows, account line and zero rating. The empty state
     * shows the QR panel or, under the pos_switch_letiancheng switch, only a toast.
     */
    fun refreshPaymentState(binding: ActivityPaymentDetailBinding) {
        // 是否开启极速支付
        this@PaymentDetailActivity.toggleRapidPayViews(binding.llModifyBusinessInformation, binding.vModifyBusinessInformation)

        val alipayAccount = getStoreAccount()
        val wechatAccount = RootApplication.getDbHelper().wechatAccount
        // Bound means both accounts are non-blank and equal, e.g. "a@b" and "a@b" give true, while
        // "a@b" with a blank WeChat account gives false.
        bound = !StringUtils.isBlank(alipayAccount) && !StringUtils.isBlank(wechatAccount) && wechatAccount == alipayAccount


        // && binds tighter than ||, so this reads: not bound and the selected channel's account is
        // blank. An unbound channel that does have an account falls through to the else branch.
        if (!bound && (alipaySelected && StringUtils.isBlank(alipayAccount) || !alipaySelected && StringUtils.isBlank(wechatAccount))) {
            // Both panels are hidden first, and the switch check then decides whether the unbind
            // panel comes back.
            binding.llBindInfo.visibility = View.GONE
            binding.llUnbindInfo.visibility = View.GONE

            //更新认证布局显示
            updateAuthViews(binding)

            // 应该分渠道展示不同的界面
            if (this@PaymentDetailActivity.resources.getBoolean(R.bool.pos_switch_letiancheng)) {
                ToastUtils.showResource(R.string.contact_sales_staff_to_activate)
            } else {
                binding.llUnbindInfo.visibility = View.VISIBLE
                // The QR fetch is asynchronous; the panel becomes visible before the image
                // arrives.
                loadQrCode()
            }
        } else {
            binding.llBindInfo.visibility = View.VISIBLE
            binding.llUnbindInfo.visibility = View.GONE

            // Exact string comparison with the stored brand id; the result decides which branch
            // the two per-channel auth updates take.
            val isSpecialBrand = "150001" == RootApplication.getDbHelper().brandId

            //更新认证布局显示
            updateAuthViews(binding)

            // WeChat is updated before Alipay; each call reads its own PreferenceManager2 snapshot
            // and sets its own row listener.
            this@PaymentDetailActivity.updateWechatAuth(isSpecialBrand, binding)

            this@PaymentDetailActivity.updateAlipayAuth(isSpecialBrand, binding)

            // 显示支付宝/微信帐号信息
            updateAccountInfo(binding)

            // 零费率
            setupZeroRating(binding)
        }
    }

    fun bindListeners(binding: ActivityPaymentDetailBinding) {
        // A radio change only flips alipaySelected and re-runs the full refresh; ids other than
        // the two pay buttons are ignored.
        binding.rgPayType.setOnCheckedChangeListener { group, _ ->
            when (group.checkedRadioButtonId) {
                R.id.rb_ali_pay -> {
                    setAlipaySelected(true)
                    refreshPaymentState(binding)
                }

                R.id.rb_wechat_pay -> {
                    setAlipaySelected(false)
                    refreshPaymentState(binding)
                }

                else -> {}
            }
        }

        binding.authUpdate.setOnClickListener { view->
            TrackViewHelper.trackViewOnClick(view)
            launchAuthRefresh()
        }

        // Picks the initial code passed to PayTypeSelectSpecific: bound or WeChat use the default
        // pay type, and Alipay uses the default Alipay type. Only the bound branch also sets
        // isAllPay.
        binding.payTypeSetting.setOnClickListener { view->
            TrackViewHelper.trackViewOnClick(view)
            if (isBound()) {
                var payType = AppConfiguration.getInstance().getDefaultPayType()
                // With quick pay enabled, a stored default of 7 is passed as 5; every other value
                // is passed unchanged.
                if (getIxsaliaPreferenceManager().isQuickPayEnabled && payType == 7) {
                    payType = 5
                }

                val i = Intent(this, PayTypeSelectSpecific::class.java)
                i.putExtra("code", payType)
                i.putExtra("isAlipay", false)
                i.putExtra("isAllPay", true)
                i.putExtra("isActivityResult", false)
                startActivity(i)
            } else if (isAlipaySelected()) {
                var payType = AppConfiguration.getInstance().getDefaultAlipayType()
                // With scan pay enabled, a stored Alipay default of 2 is passed as 1, e.g. 2
                // becomes 1 while 3 stays 3.
                if (getIxsaliaPreferenceManager().isScanPayEnabled && payType == 2) {
                    payType = 1
                }
                val i = Intent(this, PayTypeSelectSpecific::class.java)
                i.putExtra("code", payType)
                i.putExtra("isAlipay", isAlipaySelected())
                i.putExtra("isActivityResult", false)
                startActivity(i)
            } else {
                var payType = AppConfiguration.getInstance().getDefaultPayType()
                if (getIxsaliaPreferenceManager().isQuickPayEnabled && payType == 7) {
                    payType = 5
                }

                val i = Intent(this, PayTypeSelectSpecific::class.java)
                i.putExtra("code", payType)
                i.putExtra("isAlipay", isAlipaySelected())
                i.putExtra("isActivityResult", false)
                startActivity(i)
            }
        }


        // 支付说明弹窗及其入口
        initClickListeners()
    }


    // ========== Helpers ==========
    private fun loadQrCode() {
        // Runs on the main thread; only fetchQrCodeUrl switches to IO, so the view changes around
        // it are made on the UI thread.
        launch {
            findViewById<View>(R.id.loading)!!.visibility = View.VISIBLE
            val jsonString = fetchQrCodeUrl()
            // A blank response or a blank "url" field leaves the previous image in place, but the
            // loading view is still hidden afterwards.
            if (!StringUtils.isBlank(jsonString)) {
                val qrCodeUrl = com.alibaba.fastjson.JSON.parseObject(jsonString).getString("url")
                if (!StringUtils.isBlank(qrCodeUrl)) {
                    // Encodes the URL as a 540-pixel QR bitmap, black on white.
                    val bitmap = QrCodeHelper.encodeQrCodeWithColors(qrCodeUrl, 540, Color.BLACK, Color.WHITE)
                    findViewById<ImageView>(R.id.iv_code)!!.setImageBitmap(bitmap)
                }
            }
            findViewById<View>(R.id.loading)!!.visibility = View.GONE
        }
    }

    /**
     * Reading popup here forces its lazy creation. The dismiss listener undoes the dimming that
     * showPopup applies.
     */
    private fun initClickListeners() {
        // 设置弹窗动画
        popup.animationStyle = R.style.PopupAnimation
        // 关闭弹窗时恢复窗口透明度
        popup.setOnDismissListener {
            val lp = activity.window.attributes
            // Alpha 1.0 returns the window to fully opaque after showPopup set it to 0.7.
            lp.alpha = 1.0f
            activity.window.attributes = lp
        }


        // Under the pos_switch_letiancheng switch the pay instructions row is hidden and gets no
        // listener.
        if (!resources.getBoolean(R.bool.pos_switch_letiancheng)) {
            binding?.llPayInstructions?.setOnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                showPopup(view)
            }
        } else {
            binding?.llPayInstructions?.visibility = View.GONE
        }
    }

    /**
     * 认证支付宝和微信
     *
     * @param isWechat 是否是微信渠道
     * @param hintAndEvaluate 认证控件模块,绑定完毕后变成已绑定
     * @param view 认证回调的点击事件
     * @param targetClass 目标界面
     */
    private fun checkAndOpenCertification(isWechat: Boolean, hintAndEvaluate: TextView, view: View, targetClass: Class<*>) {
        // The callback first hides the waiting dialog shown by handleCertification's click
        // listener. When the result is false it re-reads the channel's account and check status
        // and redraws the row through handleCertification.
        val dialog = AlipayWechatCertificationDialog(activity) { result ->
            waitingDialog.hide()
            if (!result!!) {
                if (isWechat) {
                    // A new PreferenceManager2 is opened and closed around each read, so the
                    // callback sees values stored after the row was first drawn.
                    val bd = PreferenceManager2(RootApplication.getInstance2())
                    val wechatAccount = bd.wechatAccount
                    val wechatCheckCertification = bd.getWechatCheckCertification()
                    bd.close()
                    this@PaymentDetailActivity.handleCertification(
                        true,
                        wechatCheckCertification,
                        wechatAccount,
                        hintAndEvaluate,
                        view,
                        targetClass
                    )
                } else {
                    val bd = PreferenceManager2(RootApplication.getInstance2())
                    val alipayAccount = bd.alipayAccount
                    val alipayCheckCertification = bd.getAlipayCheckCertification()
                    bd.close()
                    this@PaymentDetailActivity.handleCertification(
                        false,
                        alipayCheckCertification,
                        alipayAccount,
                        hintAndEvaluate,
                        view,
                        targetClass
                    )
                }
            }
        }
        // Starts the check, passing 0 for WeChat and 1 for Alipay.
        dialog.refreshCertification(if (isWechat) 0 else 1)
    }

    /**
     * Both views show only when PosControl allows rapid pay and the pos_switch_letiancheng switch
     * is off; in every other case both are hidden.
     */
    fun toggleRapidPayViews(wechatRebindView: View, vModifyBusinessInformation: View) {
        // 是否开启极速支付
        if (PosControl.isShowRapidPay() && !this@PaymentDetailActivity.resources.getBoolean(R.bool.pos_switch_letiancheng)) {
            wechatRebindView.visibility = View.VISIBLE
            vModifyBusinessInformation.visibility = View.VISIBLE
        } else {
            wechatRebindView.visibility = View.GONE
            vModifyBusinessInformation.visibility = View.GONE
        }
    }

    /**
     * Reads the account, certified flag and check status in one PreferenceManager2 session and
     * closes it before touching views.
     */
    private fun updateAlipayAuth(isSpecialBrand: Boolean, binding: ActivityPaymentDetailBinding) {
        val bd = PreferenceManager2(RootApplication.getInstance2())
        val alipayAccount = bd.alipayAccount
        val isAlipayCertified = bd.isAlipayCertified()
        val alipayCheckCertification = bd.getAlipayCheckCertification()
        bd.close()

        // Without the special brand the row only toasts insufficient authority; with it, a blank
        // account gives the not-open state, and a non-blank one goes on to the certified flag.
        if (isSpecialBrand) {
            if (StringUtils.isBlank(alipayAccount)) { //未开通
                binding.alipayHintAndEvaluate.setText(R.string.not_open_unable_to_receive_payment)
                ThemeHelper.setThemedBackground(activity, binding.alipayHintAndEvaluate, R.drawable.pos_oval_seventh_background)
                // Picks one of three click behaviours for an unopened account: a sales contact
                // toast when AppConfig is sales managed, an activation toast under the switch, or
                // otherwise the binding QR dialog when the network is connected.
                if (AppConfig.getInstance().isSalesManaged) {
                    binding.llPaymentAuthenticationByAliPay.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        ToastUtils.showText(getString(R.string.contact_with_your_sales_man))
                    }
                } else {
                    if (this@PaymentDetailActivity.resources.getBoolean(R.bool.pos_switch_letiancheng)) {
                        binding.llPaymentAuthenticationByAliPay.setOnClickListener { view ->
                            TrackViewHelper.trackViewOnClick(view)
                            ToastUtils.showText(getString(R.string.contact_sales_staff_to_activate))
                        }
                    } else {
                        binding.llPaymentAuthenticationByAliPay.setOnClickListener { view ->
                            TrackViewHelper.trackViewOnClick(view)
                            if (NetworkUtils.isNetworkConnected(activity)) {
                                BindingWechatDialog(activity).showBindingQrCode(1)
                            } else {
                                ToastUtils.showResource(R.string.pos_feedback_network_not_ok)
                            }
                        }
                    }
                }
            } else {
                // When the flag is true the row is handed to handleCertification, which decides
                // from the check status; when false the row is marked certified directly and its
                // icon is hidden.
                if (isAlipayCertified) { //认证中
                    this@PaymentDetailActivity.handleCertification(false, alipayCheckCertification, alipayAccount, binding.alipayHintAndEvaluate, binding.llPaymentAuthenticationByAliPay, AliPayActivity::class.java)
                } else {
                    binding.alipayHintAndEvaluate.setText(R.string.certified)
                    ThemeHelper.setThemedBackground(activity, binding.alipayHintAndEvaluate, R.drawable.pos_rectangle_sixth_background)

                    findViewById<IconFontTextView>(R.id.ift_alipay)!!.visibility = View.GONE
                }
            }
        } else { //无权限
            binding.llPaymentAuthenticationByAliPay.setOnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                ToastUtils.showText(getString(R.string.backup_insufficient_authority))
            }
        }
    }

    /**
     * Mirrors updateAlipayAuth for WeChat, with the WeChat row, hint view, icon and
     * WeCharPayActivity; the not-open dialog is opened with the same argument 1.
     */
    private fun updateWechatAuth(isSpecialBrand: Boolean, binding: ActivityPaymentDetailBinding) {
        val bd = PreferenceManager2(RootApplication.getInstance2())
        val wechatAccount = bd.wechatAccount
        val isWechatCertified = bd.isWechatCertified
        val wechatCheckCertification = bd.getWechatCheckCertification()
        bd.close()

        if (isSpecialBrand) {
            if (StringUtils.isBlank(wechatAccount)) { //未开通
                binding.wechatHintAndEvaluate.setText(R.string.not_open_unable_to_receive_payment)
                ThemeHelper.setThemedBackground(activity, binding.wechatHintAndEvaluate, R.drawable.pos_oval_seventh_background)
                if (AppConfig.getInstance().isSalesManaged) {
                    binding.llPaymentAuthenticationByWechat.setOnClickListener { view ->
                        TrackViewHelper.trackViewOnClick(view)
                        ToastUtils.showText(getString(R.string.contact_with_your_sales_man))
                    }
                } else {
                    if (this@PaymentDetailActivity.resources.getBoolean(R.bool.pos_switch_letiancheng)) {
                        binding.llPaymentAuthenticationByWechat.setOnClickListener { view ->
                            TrackViewHelper.trackViewOnClick(view)
                            ToastUtils.showText(getString(R.string.contact_sales_staff_to_activate))
                        }
                    } else {
                        binding.llPaymentAuthenticationByWechat.setOnClickListener { view ->
                            TrackViewHelper.trackViewOnClick(view)
                            if (NetworkUtils.isNetworkConnected(activity)) {
                                BindingWechatDialog(activity).showBindingQrCode(1)
                            } else {
                                ToastUtils.showResource(R.string.pos_feedback_network_not_ok)
                            }
                        }
                    }
                }
            } else {
                if (isWechatCertified) { //认证中
                    this@PaymentDetailActivity.handleCertification(true, wechatCheckCertification, wechatAccount, binding.wechatHintAndEvaluate, binding.llPaymentAuthenticationByWechat, WeCharPayActivity::class.java)
                } else {
                    binding.wechatHintAndEvaluate.setText(R.string.certified)
                    ThemeHelper.setThemedBackground(activity, binding.wechatHintAndEvaluate, R.drawable.pos_rectangle_sixth_background)

                    findViewById<IconFontTextView>(R.id.ift_wechat)!!.visibility = View.GONE
                }
            }
        } else { //无权限
            binding.llPaymentAuthenticationByWechat.setOnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                ToastUtils.showText(getString(R.string.backup_insufficient_authority))
            }
        }
    }

    /**
     * A check status of exactly "confirmed" marks the row certified and hides that channel's icon.
     * Any other value, null included, shows the real name prompt and makes the row start a
     * certification check when tapped.
     */
    fun handleCertification(isWechat: Boolean, checkCertification: String, account: String, hintAndEvaluate: TextView, view: View, mClass: Class<*>) {
        if ("confirmed" == checkCertification) {
            hintAndEvaluate.setText(R.string.certified)
            ThemeHelper.setThemedBackground(activity, hintAndEvaluate, R.drawable.pos_rectangle_sixth_background)
            if (isWechat) {
                findViewById<IconFontTextView>(R.id.ift_wechat)!!.visibility = View.GONE
            } else {
                findViewById<IconFontTextView>(R.id.ift_alipay)!!.visibility = View.GONE
            }
        } else {
            hintAndEvaluate.setText(R.string.real_name_authentication)
            ThemeHelper.setThemedBackground(activity, hintAndEvaluate, R.drawable.pos_oval_seventh_background)
            // The listener goes on the row passed in, so a later redraw through this method
            // replaces it instead of adding a second one.
            view.setOnClickListener { v ->
                TrackViewHelper.trackViewOnClick(v)
                // Shown before the check starts and hidden only in the dialog's callback; because
                // the dialog is not cancelable, the user waits for that callback.
                waitingDialog.show()

                checkAndOpenCertification(isWechat, hintAndEvaluate, view, mClass)
            }
        }
    }

    /** The layout's click handler (the binding's handler variable): the Alipay, WeChat and pay detail areas. */
    interface OnClickPresenter {
        fun onAliPayClick()
        fun onWechatPayClick()
        fun onPayDetailClick()
    }

    /**
     * One shared dialog instance, so the isShowing checks below stop a second notice from opening
     * over one already shown.
     */
    private val bindingWechatDialog by lazy { BindingWechatDialog(this) }
    /**
     * Handlers handed to the layout through setPopupActions; each returns early while the shared
     * binding dialog is showing.
     */
    inner class PopupActions {
        fun showFirstNotice() {
            if (bindingWechatDialog.isShowing) return
            bindingWechatDialog.showBindingQrCode(3)
        }

        fun showSecondNotice() {
            if (bindingWechatDialog.isShowing) return
            bindingWechatDialog.showBindingQrCode(2)
        }

        /**
         * Rewrites the stored upgrade prompt's HTML so that its color="red" attribute uses the
         * themed caveat color, then opens the dialog with the upgrade URL and title.
         */
        fun showUpgradePrompt() {

            var upgradePrompt = RootApplication.getDbHelper().upgradePrompt
            val colorForString = ThemeHelper.getThemedColor(applicationContext, R.color.caveat_text_color)
            val replace = "color=\"red\""
            val replacement = "color=\"" + HexColor.fromColor(colorForString) + "\""
            // The match is case-sensitive and literal, so a prompt written as color='red' or
            // color="RED" keeps its own color.
            upgradePrompt = upgradePrompt.replace(replace, replacement, false)

            if (bindingWechatDialog.isShowing) return
            bindingWechatDialog.showWithTitleAndInfo(0
                , RootApplication.getDbHelper().upgradeUrl
                , getString(R.string.payment_merchant_upgrade)
                , upgradePrompt
            )
        }
    }

    /**
     * Built on first access, which is initClickListeners in onCreate. It applies the same
     * red-to-caveat color rewrite to the instructions HTML before Html.fromHtml parses it.
     */
    val popup by lazy {
        var hint = resources.getString(R.string.pay_instructions_for_use)
        val colorForString = ThemeHelper.getThemedColor(applicationContext, R.color.caveat_text_color)
        val replace = "color=\"red\""
        val replacement = "color=\"" + HexColor.fromColor(colorForString) + "\""
        hint = hint.replace(replace, replacement, false)

        val content = Html.fromHtml(hint)
        PasswordHintPopup(this, content, 300, 680, R.drawable.wallpaper_background_dialog)
    }
    /**
     * Not cancelable, so back presses don't close it; checkAndOpenCertification's callback hides
     * it.
     */
    private val waitingDialog by lazy { LoadingDialog(activity).apply { setCancelable(false) } }

    /**
     * Dims the window to 0.7 before showing the popup; the dismiss listener set in
     * initClickListeners restores 1.0.
     */
    private fun showPopup(view: View) {
        val lp = activity.window.attributes
        lp.alpha = 0.7f
        activity.window.attributes = lp
        // Shifts the drop-down 300 dp to the left of the anchor, converted to pixels for this
        // display.
        val xPos = -DisplayUtil.dipToPx(this, 300F)
        popup.showAsDropDown(view, xPos, 0)
    }


    // ========== Backend ==========
    private suspend fun checkSupportUpgrade(): Boolean = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. Reads the rapid pay flag before syncing both certification
        // statuses and the upgrade support, and returns only that flag, so a sync outcome never
        // changes the toast shown.
        val isRapidPayEnabled = WalletHelper.isRapidPayEnabled()
        CertificationStatusHelper.syncCertificationStatus(true)
        CertificationStatusHelper.syncCertificationStatus(false)
        PosControl.getSupportUpgradeToIndividualMerchant()
        return@withContext isRapidPayEnabled
    }

    /**
     * Appends shop_id as the only query parameter and returns whatever ApiClient.getBody gives for
     * that URL; loadQrCode parses it as JSON.
     */
    private suspend fun fetchQrCodeUrl(): String = withContext(Dispatchers.IO) {
        var url = ServerUrls.qrcodeUrl()
        url += "?shop_id=" + RootApplication.getDbHelper().shopId

        return@withContext ApiClient.getBody(url)
    }
}
