/*
 * Screen that lists coupon types in one three-column grid and existing coupons in another, and
 * acts as the view for a PromotionTypePresenter. onCreate builds the layout and title bar, sets up
 * the adapters and listeners, then creates the presenter and calls refresh. The presenter is only
 * kept once setPresenter is called, so the presenter?. calls do nothing before that. Data arrives
 * through showCouponTypes and showVipCoupons, which append to the adapters. Type and edit clicks
 * open the operating screen for a result, and a returning result clears the coupon list and asks
 * the presenter to reload it.
 */
package com.ixsalia.member.activities.type

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.entity.VipCouponTypeEntity
import com.ixsalia.member.activities.notification.VipCouponNotificationActivity
import com.ixsalia.member.activities.operation.VipCouponOperatingActivity
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.ViewUtils
import com.ixsalia.ui.container.ActivityTitleBar
import com.ixsalia.ui.container.IconTextHolder
import com.ixsalia.ui.container.ViewBinder
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.ToastUtils
import app.pay.brand.BrandManage
import com.ixsalia.vip.R

class VipCouponTypeActivity : ActivityRoot(), PromotionTypeView {

    /**
     * Holds the inflated layout's views; it must be created in onCreate before initView and
     * initRecyclerViews read it.
     */
    private lateinit var content: ContentHolder
    private lateinit var titleBar: ActivityTitleBar
    /**
     * Built on first use in showLoading, so a screen that never loads never creates the dialog.
     */
    private val waitingDialog: WaitingDialog by lazy {
        WaitingDialog(this)
    }

    private lateinit var typeAdapter: VipCouponTypeListAdapter
    private lateinit var couponAdapter: VipCouponListAdapter

    private var presenter: PromotionTypeActions? = null

    /**
     * The position is the click index that the state button passed to updateCouponState, so it
     * indexes the coupon adapter.
     */
    override fun notifyItemChanged(position: Int) {
        couponAdapter.notifyItemChanged(position)
    }

    fun initRecyclerViews() {
        typeAdapter = VipCouponTypeListAdapter(arrayListOf())
        typeAdapter.setEnableLoadMore(false)

        couponAdapter = VipCouponListAdapter(arrayListOf())
        couponAdapter.setEnableLoadMore(false)
        // The empty view is shown while the coupon list has no items; the parent only supplies
        // layout params, and attachToRoot is false so inflate does not add the view itself.
        couponAdapter.setEmptyView(layoutInflater.inflate(R.layout.pos_promotion_ing_list_blank, content.listRecyclerView.parent as ViewGroup, false))

        content.typeRecyclerView.layoutManager = GridLayoutManager(this, 3)
        content.typeRecyclerView.adapter = typeAdapter

        content.listRecyclerView.layoutManager = GridLayoutManager(this, 3)
        content.listRecyclerView.adapter = couponAdapter
    }

    fun initListeners() {
        typeAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, i: Int) {
                // Brand shops without the main-setting permission may not start a coupon from a
                // type; non-brand shops pass whatever that permission is.
                if (!RootApplication.getIxsaliaPreferenceManager().hasMainSettingPermission() && BrandManage.getInstance().isBrandShop()) {
                    ToastUtils.showResource(R.string.pos_no_access_mainSetting)
                    return
                }
                // Only the type id is sent, with no couponID, unlike the edit button below.
                val vipCouponTypeEntity = typeAdapter.getData()[i] as VipCouponTypeEntity
                val intent = Intent(this@VipCouponTypeActivity, VipCouponOperatingActivity::class.java)
                intent.putExtra("couponTypeID", vipCouponTypeEntity.vipCouponTypeID)
                startActivityForResult(intent, getRequestCode())
            }

        })

        // Child clicks on the three row buttons arrive here with the adapter's item index; plain
        // row taps do nothing.
        content.listRecyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {
                // Edit sends the coupon's id, type and name, and waits for a result so the list
                // reloads on return.
                if (view.id == R.id.tv_update_but) {
                    val item = adapter?.getItem(i)
                    if (item is VipCouponEntity) {
                        val intent = Intent(this@VipCouponTypeActivity, VipCouponOperatingActivity::class.java)
                        intent.putExtra("couponID", item.vipCouponID)
                        intent.putExtra("couponTypeID", item.vipCouponTypeID)
                        intent.putExtra("couponName", item.vipCouponName)
                        startActivityForResult(intent, getRequestCode())
                    }
                } else if (view.id == R.id.tv_notification_btn) {
                    val item = adapter?.getItem(i)
                    if (item is VipCouponEntity) {
                        val intent = Intent(this@VipCouponTypeActivity, VipCouponNotificationActivity::class.java)
                        intent.putExtra("couponID", item.vipCouponID)
                        intent.putExtra("couponTypeID", item.vipCouponTypeID)
                        intent.putExtra("couponName", item.vipCouponName)
                        // Started without a result, so coming back from the notification screen
                        // does not reload the list.
                        startActivity(intent)
                    }
                } else if (view.id == R.id.tv_state_btn) {
                    val item = adapter?.getItem(i)
                    if (item is VipCouponEntity) {
                        // Toggles between running and paused: a coupon in state 1 is asked to
                        // become 2, one in state 2 to become 1, and any other state is left alone.
                        when {
                            1 == item.state -> presenter?.updateCouponState(item, i, 2)
                            2 == item.state -> presenter?.updateCouponState(item, i, 1)
                        }
                    }

                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {
            }
        })
    }

    /**
     * Shows the no-network toast itself, so callers only need the false result to stop.
     */
    override fun checkNetwork(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(R.string.pos_report_export_mail_no_network)
            return false
        }
        return true
    }

    override fun showVipCoupons(vipCouponEntities: ArrayList<VipCouponEntity>) {
        // Appends rather than replaces, which is why reloadCoupons empties the adapter first.
        couponAdapter.addData(vipCouponEntities as Collection<VipCouponEntity>)
        couponAdapter.loadMoreComplete()
    }

    fun initView() {
        titleBar.titleText.text = getString(R.string.pos_main_setting_member_activity_title)
        titleBar.helpButton.visibility = View.GONE
        content.promotionList.leftIcon.view.setBackgroundColor(resources.getColor(R.color.red_color_10500))
        content.promotionType.leftIcon.view.setBackgroundColor(resources.getColor(R.color.red_color_10500))
        content.promotionList.text.view.setText(R.string.pos_promotion_ing)
        content.promotionType.text.view.setText(R.string.pos_promotion_type)
    }

    override fun showCouponTypes(vipCouponTypeEntities: ArrayList<VipCouponTypeEntity>) {
        // Appends to any types already shown rather than replacing them.
        typeAdapter.addData(vipCouponTypeEntities as Collection<VipCouponTypeEntity>)
        typeAdapter.loadMoreComplete()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancel, triggers the reload as long as the request code
        // matches.
        if (requestCode != getRequestCode())
            return
        reloadCoupons()
    }

    private fun reloadCoupons() {
        // Clearing first keeps the appended reload from duplicating rows; if no presenter is set,
        // the list simply stays empty.
        couponAdapter.setNewData(arrayListOf())
        presenter?.reload()
    }

    /**
     * create inflates the layout, installs it as the activity's content, then binds the declared
     * icon-text holders against that same view.
     */
    class ContentHolder(layoutId: Int, view: View?) : ViewBinder<ViewGroup>(layoutId) {
        companion object {
            val layoutId = R.layout.vip_coupon_list

            fun create(activity: Activity): ContentHolder {
                val view = LayoutInflater.from(activity).inflate(layoutId, null)
                activity.setContentView(view)
                return ContentHolder(android.R.id.content, view)
                        .also { it.bindDeclaredViews(view) }
            }
        }

        val promotionType = IconTextHolder(R.id.layout_promotion_type)
        val promotionList = IconTextHolder(R.id.layout_promotion_list)
        /**
         * Both recycler views are found from the constructor's view argument when the holder is
         * built, before bindDeclaredViews runs.
         */
        val typeRecyclerView = ViewUtils.findView<RecyclerView>(view, R.id.rcv_promotion_type) as RecyclerView
        val listRecyclerView = ViewUtils.findView<RecyclerView>(view, R.id.rcv_promotion_list) as RecyclerView
    }

    override fun setPresenter(presenter: PromotionTypeActions) {
        this.presenter = presenter
    }

    /**
     * requestCode is shared by every instance and never changed here, so each
     * startActivityForResult and the onActivityResult check use 100.
     */
    companion object {
        private var requestCode = 100
        fun getRequestCode() = requestCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The custom-title feature has to be requested before setContentView, which runs inside
        // ContentHolder.create; the title bar is attached afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)

        content = ContentHolder.create(this)
        titleBar = ActivityTitleBar.attachToActivity(this)

        initView()
        // initView and initRecyclerViews need content, and initListeners needs both adapters
        // already built.
        initRecyclerViews()
        initListeners()

        PromotionTypePresenter(this).refresh()
    }

    override fun onDestroy() {
        // Disposed before super so running requests stop before the activity is torn down.
        presenter?.dispose()
        super.onDestroy()
    }

    override fun showLoading(isShow: Boolean) {
        if (isShow) {
            // Avoids calling show again on a dialog that overlapping loads already opened.
            if (waitingDialog.isShowing) return
            waitingDialog.show()
        } else {
            waitingDialog.dismiss()
        }
    }

    override fun toastMessage(msg: String) {
        ToastUtils.showText(msg)
    }
}
