/*
 * Shows one full-screen dialog that hosts the barcode, QR-code and account pay pages behind a tab
 * bar, showing only the tabs whose bits are set in showFilter. showPayDialog loads content, pay
 * type, entity and callback into the shared PayViewModel and then shows the dialog. onCreateView
 * binds the layout to that model and builds the tabs. onActivityCreated installs the key listener
 * and navigates to the first tab's page, and mode tracks the page on screen so each tab change
 * picks the matching navigation action.
 */
package com.ixsalia.newpay

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.findNavController
import com.google.android.material.tabs.TabLayout
import com.ixsalia.pos.PayTypeSpecific
import com.ixsalia.entity.OnlinePayEntity
import com.ixsalia.payment.R
import com.ixsalia.payment.databinding.NewDialogOnlinePayBinding
import com.ixsalia.track.util.TrackViewHelper

/**
 * 三种支付类型界面合并成一个dialog,底部导航栏分别对应
 *  移动扫码 主扫  手输码
 */
open class NewOnlinePayDialog(private val mContext: Activity, @PayConstant.SHOW_FILTER val showFilter: Int) : DialogFragment() {

    /**
     * Starts as BARCODE, so a first navigation to BARCODE does nothing.
     */
    @PayConstant.PAY_MODE
    private var mode = "BARCODE"

    /**
     * The bound layout, key listener, title and cancel handler all read from this one instance.
     */
    val payViewModel by lazy { PayViewModel() }

    private var navHostFragment: View? = null


    private var titleView: TextView? = null
    /**
     * These are bit tests: infix and binds tighter than >, so showFilter 5 (BARCODE or ACCOUNT)
     * makes showBarcode and showAccount true and showQrcode false.
     */
    private val showBarcode by lazy { showFilter and PayConstant.BARCODE > 0 }
    private val showQrcode by lazy { showFilter and PayConstant.QRCODE > 0 }
    private val showAccount by lazy { showFilter and PayConstant.ACCOUNT > 0 }

    private fun bindViews(v: View) {
        // The close button tracks the click, then only reports cancel to the callback.
        v.findViewById<View>(R.id.ll_close)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            onCancel()
        }
        titleView = v.findViewById<TextView>(R.id.tv_title)!!
        updateTitle()
    }

    /**
     * Only the WAN_YUE pay type changes the title. It is called from bindViews and again after
     * show, and titleView stays null until bindViews runs, which the null check covers. Bounds and
     * padding are raw pixels (34 by 34, and 8).
     */
    private fun updateTitle() {
        if (payViewModel.payType.value == "WAN_YUE") {
            titleView.apply {
                if (this != null) {
                    text = mContext.resources.getString(R.string.pos_paytype_other_wan_yue)
                    val drawable = mContext.resources.getDrawable(R.drawable.wan_yue_pay)
                    drawable.setBounds(0, 0, 34, 34)
                    setCompoundDrawables(drawable, null, null, null)
                    compoundDrawablePadding = 8
                }
            }
        }
    }

    /**
     * @param  newMode:BARCODE
     *             QRCODE
     *             ACCOUNT
     */
    private fun navigateToMode(newMode: String) {
        // Repeating the current mode does nothing, so no action is fired from a page to itself.
        if (newMode == mode) {
            return
        }

        // The action is chosen by the pair of old and new mode; for example, QRCODE to ACCOUNT
        // uses action_qrcode_to_account. Any newMode other than BARCODE or QRCODE is treated as
        // ACCOUNT.
        val action = when (newMode) {
            "BARCODE" -> {
                if (mode === "QRCODE") R.id.action_qrcode_to_barcode else R.id.action_account_to_barcode
            }
            "QRCODE" -> {
                if (mode === "BARCODE") R.id.action_barcode_to_qrcode else R.id.action_account_to_qrcode
            }
            else -> {
                if (mode === "BARCODE") R.id.action_barcode_to_account else R.id.action_qrcode_to_account
            }
        }

        navHostFragment?.findNavController()?.navigate(action)
        // mode changes even when navHostFragment is null and no navigation happened.
        mode = newMode
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.run {
            // In BARCODE mode every key, back included, is consumed. A key reaches keyHandler only
            // when the entity's payment is a barcode pay type, which needs onlinePayEntity to be
            // set, as showPayDialog does. Other modes return false, so the dialog handles keys
            // normally.
            setOnKeyListener { _, _, event ->
                if (mode == "BARCODE") {
                    val manual = PayTypeSpecific.isBarcodePayType(payViewModel.onlinePayEntity.value!!.payment)
                    if (manual) {
                        payViewModel.keyHandler.value?.onKeyEvent(event)
                    }
                    true
                } else {
                    false
                }
            }
        }
        // The nav host has its NavController only once its view exists, i.e. not yet in setupTabs.
        view?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(0)?.tag?.run { navigateToMode(this.toString()) }
    }

    /**
     * Only notifies the callback; nothing here dismisses the dialog.
     */
    fun onCancel() {
        payViewModel.payCallBack.value?.onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which DialogFragment does after
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_fullscreenTranslucent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.new_dialog_online_pay, container)

        // The binding hands the layout the same payViewModel that showPayDialog filled.
        DataBindingUtil.bind<NewDialogOnlinePayBinding>(view)?.run { setPayViewModel(this@NewOnlinePayDialog.payViewModel) }

        // navigateToMode navigates through this view, first from onActivityCreated.
        navHostFragment = view.findViewById<View>(R.id.nav_host_fragment)!!     // fragment容器
        // The updateTitle call inside bindViews is what shows the WAN_YUE title, because the call
        // after show can run before this view exists.
        bindViews(view)
        setupTabs(view)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 功能:切换导航底栏
     */
    private fun setupTabs(root: View) {
        val tabLayout = root.findViewById<TabLayout>(R.id.tabLayout)!!

        // Tabs are always added in the order BARCODE, QRCODE, ACCOUNT, and each tag holds the mode
        // string that navigateToMode later receives.
        if (showBarcode) {
            tabLayout.addTab(createTab(tabLayout, "BARCODE", R.string.scanning_gun))
        }

        if (showQrcode) {
            tabLayout.addTab(createTab(tabLayout, "QRCODE", R.string.online_qr_code))
        }
        if (showAccount) {
            tabLayout.addTab(createTab(tabLayout, "ACCOUNT", R.string.onlinepay_by_account))
        }

        // MODE_FIXED with GRAVITY_FILL spreads the tabs over the full width.
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.tag?.run { navigateToMode(this.toString()) }
            }
        })

        // addTab already selected the first tab before the listener existed, so onActivityCreated
        // calls navigateToMode for the first enabled mode, in the order BARCODE, QRCODE, ACCOUNT.
        tabLayout.getTabAt(0)?.select()
        // A single tab is hidden but keeps its space (INVISIBLE, not GONE). With showFilter 0
        // there are no tabs, so getTabAt(0) is null and no page change happens.
        if (tabLayout.tabCount == 1) {
            tabLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * The tag must be one of the mode strings, since onTabSelected passes it to navigateToMode.
     */
    fun createTab(tabLayout: TabLayout, @PayConstant.PAY_MODE tabStr: String, @StringRes stringRes: Int): TabLayout.Tab {
        val tab = tabLayout.newTab()
        tab.tag = tabStr
        tab.text = mContext.getString(stringRes)
        return tab
    }

    /**
     * **
     * 显示对话框
     * **
     */
    fun showPayDialog(@PayConstant.PAY_TYPE payType: String, content: String, onlinePayEntity: OnlinePayEntity<*>, payCallBack: PayCallback, manager: FragmentManager, tag: String?) {
        // The model is filled before show so that the binding, key listener and title find these
        // values once the view is built.
        payViewModel.content.value = content
        payViewModel.payType.value = payType
        payViewModel.onlinePayEntity.value = onlinePayEntity
        payViewModel.payCallBack.value = payCallBack
        super.show(manager, tag)
        updateTitle()
    }
}
