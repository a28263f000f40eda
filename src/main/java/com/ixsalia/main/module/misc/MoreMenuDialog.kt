/*
 * Builds a full-screen menu dialog of POS actions from one inflated layout and wires every entry
 * in the constructor. Each click is tracked and sometimes logged as an analytics event. It is then
 * either handed to the PayTypeItemLayout callback or starts an activity directly, and the dialog
 * dismisses itself. Which entries show depends on brand settings, a resource flag and a preference
 * read once at construction. show() rechecks only the send-log entry, and setExpanded toggles the
 * open-cash entry afterwards.
 */
package com.ixsalia.main.module.misc

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.common.analytics.Analytics
import app.pay.brand.BrandManage
import app.jaldevia.LogFiles
import app.common.logout.LogoutHandler
import com.ixsalia.auth.AuthChecker
import com.ixsalia.auth.ShiftActivity
import com.ixsalia.basic.LQKVersion
import com.ixsalia.basic.RootApplication
import com.ixsalia.cashflow.CashFlowReport
import com.ixsalia.diamond.R
import com.ixsalia.network.diagnose.NetworkDiagnoseActivity
import com.ixsalia.pos.ReprintActivity
import com.ixsalia.setting.CustomerServiceActivity
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.ui.webview.SimpleWebViewActivity
import com.ixsalia.util.BackupChecker
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.StartActivityClickListener
import com.ixsalia.util.helpers.ToastUtils

class MoreMenuDialog(context: Context, theme: Int, private val callBack: PayTypeItemLayout) : BaseDialog2(context, theme) {
    /**
     * Inflated without a parent, so the root's own layout params are dropped. setContentView at
     * the end of init supplies MATCH_PARENT for both dimensions.
     */
    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.pos_main_more_10500, null)
    /**
     * Kept as a field because setExpanded changes its visibility later. It stays null if
     * ll_open_cash is not found, and the safe calls then do nothing.
     */
    private var openCashLayout: LinearLayout? = null
    private var expanded: Boolean = false

    init {


        openCashLayout = contentView.findViewById<LinearLayout>(R.id.ll_open_cash)?.apply {
            setOnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                callBack.onOpenCashClick()
                dismiss()
            }
        }
        // menuView is reused for several entries below. Each findViewById with !! throws
        // NullPointerException if that id is absent from the layout.
        var menuView = contentView.findViewById<View>(R.id.cash_flow)!!
        // When has_cash_flow is false, the entry is hidden and gets no listener. Otherwise the
        // listener's onAfterStart hook dismisses the dialog after the report is launched.
        if (context.resources.getBoolean(R.bool.has_cash_flow)) {
            menuView.setOnClickListener(object : StartActivityClickListener(
                    context,
                    CashFlowReport::class.java) {
                override fun onAfterStart(intent: Intent?) {
                    dismiss()
                }
            })
        } else {
            menuView.visibility = View.GONE
        }
        //产品入口
        contentView.findViewById<LinearLayout>(R.id.ll_pos_cloud_service)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            callBack.onCloudServiceClick()
            dismiss()
        }
        //客户服务入口
        contentView.findViewById<LinearLayout>(R.id.ll_pos_customer_service)!!.apply {
            // Visibility is fixed at construction from the brand config, and the click listener is
            // attached either way.
            visibility = if (BrandManage.getInstance().isCustomerServiceEnabled()) View.VISIBLE else View.GONE
            setOnClickListener { v ->
                TrackViewHelper.trackViewOnClick(v)
                Analytics.onEvent(context, "客户服务")
                context.startActivity(Intent(context, CustomerServiceActivity::class.java))
                dismiss()
            }
        }
        //闭店
        menuView = contentView.findViewById(R.id.ll_pos_navigation_bar_sell_off)!!
        menuView.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            callBack.onSellOffClick()
            dismiss()
        }
        // 商品图片
        menuView = contentView.findViewById(R.id.ll_pos_navigation_bar_product_image)!!
        menuView.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            callBack.onProductImageClick()
            dismiss()
        }
        //退货
        menuView = contentView.findViewById(R.id.ll_pos_navigation_bar_sale_return)!!
        // A long press skips click tracking and returns true to consume the event, so the ordinary
        // click handler does not also fire.
        menuView.setOnLongClickListener {
            callBack.onSaleReturnLongClick()
            dismiss()
            true
        }
        menuView.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            callBack.onSaleReturnClick()
            dismiss()
        }
        val appConfig = BrandManage.getInstance()
        // The entry is hidden only when the brand restricts returns and the stored preference also
        // disallows them. Both of its listeners stay attached.
        if (appConfig.isSaleReturnRestricted()) {
            if (!RootApplication.getIxsaliaPreferenceManager().isSaleReturnAllowed()) {
                menuView.visibility = View.GONE
            }
        }
        //重打
        contentView.findViewById<LinearLayout>(R.id.ll_pos_navigation_bar_reprint)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            Analytics.onEvent(context, "重打小票")
            context.startActivity(ReprintActivity.newIntent(context))
            dismiss()
        }
        //交接班
        contentView.findViewById<LinearLayout>(R.id.ll_pos_navigation_bar_shift)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            Analytics.onEvent(context, "交接班")
            // The checker is closed right after the permission query. With permission,
            // ShiftActivity opens directly; otherwise the callback decides what happens.
            val authCheck = AuthChecker(context)
            val checked = authCheck.hasShiftPermission()
            authCheck.close()
            if (checked) {
                context.startActivity(Intent(context, ShiftActivity::class.java))
                dismiss()
            } else {
                callBack.onShiftClick()
                dismiss()
            }
        }
        //发送日志
        contentView.findViewById<LinearLayout>(R.id.ll_pos_send_log)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            LogFiles.uploadLog()
            dismiss()
        }
        //网络诊断
        contentView.findViewById<LinearLayout>(R.id.ll_pos_network_diagnose)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            context.startActivity(Intent(context, NetworkDiagnoseActivity::class.java))
            dismiss()
        }
        //注销登录
        contentView.findViewById<LinearLayout>(R.id.ll_pos_navigation_bar_quit_10500)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            Analytics.onEvent(context,"注销登陆")
            // Local logout handling runs before the host is notified through onLogoutClick.
            LogoutHandler.onLogout(context)
            callBack.onLogoutClick()
            dismiss()
        }
        // customBrand drives three entries: technical support is hidden for custom brands, while
        // system home and help are made visible only for them.
        val customBrand = BrandManage.getInstance().isCustomBrand()
        if (customBrand) {
            contentView.findViewById<LinearLayout>(R.id.ll_pos_technical_support)!!.visibility = View.GONE
        } else {
            contentView.findViewById<LinearLayout>(R.id.ll_pos_technical_support)!!.setOnClickListener { v ->
                TrackViewHelper.trackViewOnClick(v)
                callBack.onTechnicalSupportClick()
                dismiss()
            }
        }
        //用户反馈
        val hintMoreMenuFunction = contentView.findViewById<View>(R.id.pos_main_more_function_hint)!!
        contentView.findViewById<LinearLayout>(R.id.ll_pos_navigation_user_feedback)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            Analytics.onEvent(context, "用户反馈")
            // The hint is hidden on any tap, even when the network check fails and only a toast is
            // shown.
            hintMoreMenuFunction.visibility = View.GONE
            if (NetworkUtils.isNetworkAvailable(context))
                callBack.onUserFeedbackClick()
            else
                ToastUtils.showResource(com.ixsalia.db.R.string.pos_feedback_network_not_ok)

            dismiss()
        }
        //点击空白处
        contentView.findViewById<View>(com.ixsalia.db.R.id.ll_root)!!.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            dismiss()
        }
        //返回系统桌面
        if (customBrand) {
            contentView.findViewById<View>(R.id.ll_pos_system_home)!!.run {
                visibility = View.VISIBLE
                setOnClickListener { v ->
                    TrackViewHelper.trackViewOnClick(v)
                    // An ACTION_MAIN intent with CATEGORY_HOME goes to the launcher, and
                    // FLAG_ACTIVITY_NEW_TASK allows starting it from a non-Activity context.
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    dismiss()
                }
            }
        }
        //使用帮助
        if (customBrand) {
            contentView.findViewById<View>(R.id.ll_pos_help)!!.run {
                visibility = View.VISIBLE
                setOnClickListener { v ->
                    TrackViewHelper.trackViewOnClick(v)
                    // Build type "pre" selects the staging manual, and any other build type
                    // selects the production one.
                    val url = if (LQKVersion.getBuildType() == "pre") {
                        "https://cdn.manual-host.example/manual/web/staging/index.html#/?brand=2&industry=21"
                    } else {
                        "https://cdn.manual-host.example/manual/web/prod/index.html#/?brand=2&industry=1"
                    }
                    val intent = Intent(context, SimpleWebViewActivity::class.java)
                    intent.putExtra("url", url)
                    // The title string is read through the application instance rather than the
                    // dialog's context.
                    intent.putExtra("title", RootApplication.getInstance2().getString(R.string.main_menu_category_helper))
                    context.startActivity(intent)
                    dismiss()
                }
            }
        }


        // Called last, after every listener and visibility has been set.
        setContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The send-log entry's visibility is reapplied after super.show() on every display, hidden
     * when BackupChecker.isKitkatSdk is true. The cast throws if the view is not a LinearLayout.
     */
    override fun show() {
        super.show()
        (contentView.findViewById<View>(R.id.ll_pos_send_log) as LinearLayout)
                .visibility =
                if (BackupChecker.isKitkatSdk) View.GONE else View.VISIBLE
    }

    /**
     * Exposes the callback passed to the constructor.
     */
    fun getCallBack(): PayTypeItemLayout = callBack


    /**
     * false hides the open-cash entry and true shows it; the value is also stored in expanded.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        if (!expanded) {
            openCashLayout?.visibility = View.GONE
        } else {
            openCashLayout?.visibility = View.VISIBLE
        }
    }
}
