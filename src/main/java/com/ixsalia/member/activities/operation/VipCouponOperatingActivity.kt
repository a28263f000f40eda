/*
 * Shows a list of VIP coupons next to an editor for the selected coupon, where only the gift
 * balance field can be edited, and works through a VipCouponPresenter received in setPresenter.
 * onCreate builds the binding and title bar, then runs initView, setupList and setupItemListeners
 * in that order before CouponDetailTask refreshes the data. Results come back through showCoupons,
 * showCoupon, onStatusChanged and showLoading. The presenter's coupon holds a copy of the selected
 * list entry, and a change is detected by comparing the balance text against that copy. Switching
 * rows or leaving with a changed balance goes through a confirm dialog that either discards the
 * change or saves it.
 */
package com.ixsalia.member.activities.operation

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.PopupWindow
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.VipCouponEntity
import com.ixsalia.member.dialog.VipCouponGuideDialog
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.container.AbstractActivity
import com.ixsalia.ui.container.ActivityTitleBar
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.device.DisplayUtil
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.view.InputFilterUtil
import com.ixsalia.vip.R
import hugo.weaving.DebugLog

/**
 * 后台-促销优惠券中，优惠券的操作页面
 */
class VipCouponOperatingActivity : AbstractActivity(), VipCouponView {
  /**
   * Null until onCreate assigns it; most methods dereference it with !!, so they may only run
   * after onCreate.
   */
  private var content: VipCouponBinding? = null
  private var titleBar: ActivityTitleBar? = null
  /**
   * Set to this in onCreate; showStatusMenu needs it for dp conversion.
   */
  private var context: Context? = null
  private var listener: VipCouponPresenter? = null
  /**
   * Holds the most recent status menu; each showStatusMenu call replaces it, and itemClickListener
   * dismisses it.
   */
  private var popupWindow: PopupWindow? = null
  /**
   * Lazy, so the dialog is only created the first time loading is shown or hidden.
   */
  private val waitingDialog by lazy { LoadingDialog(this) }
  private val guideDialog by lazy { VipCouponGuideDialog(this) }
  private var adapter: CreateVipCouponListAdapter? = null
  /**
   * Handles the status menu button: the tag holds the coupon state that showStatusMenu stored, and
   * for btn_pause state 1 is sent as 2 and state 2 as 1; any other state or view id does nothing.
   * The coupon id and row index come from the adapter's current selection.
   */
  private val itemClickListener = View.OnClickListener { view ->
    TrackViewHelper.trackViewOnClick(view)
    popupWindow?.dismiss()
    val id = adapter!!.selectedCoupon
    val index = adapter!!.currentSelectItem
    val state = view.tag as Int
    when (view.id) {
      com.ixsalia.promotion.R.id.btn_pause -> if (state == 1) listener?.updateStatus(id, index, 2) else
        if (state == 2) listener?.updateStatus(id, index, 1)
      else -> {
      }
    }
  }
  /**
   * When true, row 0 is dropped on a confirmed switch and the target index moves down by one.
   */
  private var pendingAdd = false

  /**
   * With a changed balance, the dialog is opened with finish set, so confirming closes the screen
   * and cancelling saves.
   */
  override fun onBackPressed() {
    if (hasUnsavedChanges()) {
      showQuitDialog(true, 0, true, null);
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Compares strings, not numbers: showCoupon writes 5.0 as "5.0", so typing "5" counts as a
   * change. Returns false when there is no binding, presenter or presenter coupon.
   */
  private fun hasUnsavedChanges(): Boolean {
    val binding = content ?: return false
    val currentEntityId = listener?.coupon?.run {
      binding.fitGiftBalanceLayout.editText.view.text.toString() != giftBalanceAmount.toString()
    } ?: false
    return currentEntityId
  }

  /**
   * Saves the adapter's entry at the selected index, not editingCoupon; nothing happens when the
   * index is past the end of the list.
   */
  private fun saveCoupon() {
    adapter?.getData()?.run {
      val currentIndex = adapter!!.currentSelectItem
      if (size > currentIndex) {
        (get(currentIndex) as VipCouponEntity).run {
          listener?.saveCoupon(this)
        }
      }
    }
  }

  /**
   * Builds a copy of the presenter's coupon with the balance parsed from the field; it throws if
   * the presenter, its coupon or the binding is null.
   */
  override val editingCoupon: VipCouponEntity get() {
    return listener!!.coupon!!.copy(
        giftBalanceAmount = NumberParser.parseLooseDouble(
            content!!.fitGiftBalanceLayout.editText.view.text.toString()
        )
    )
  }


  override fun setPresenter(p: VipCouponPresenter) {
    listener = p
  }

  /**
   * Starts with an empty list and load-more turned off; rows arrive later through showCoupons.
   */
  fun setupList() {
    adapter = CreateVipCouponListAdapter(ArrayList())
    adapter!!.setEnableLoadMore(false)
    (content!!.vipListRecycler.view as RecyclerView).run {
      layoutManager = LinearLayoutManager(this@VipCouponOperatingActivity)
    }
    (content!!.vipListRecycler.view as RecyclerView).run {
      adapter = this@VipCouponOperatingActivity.adapter
    }
    (content!!.vipListRecycler.view as RecyclerView).run {
      addItemDecoration(DividerItemDecoration(
          this@VipCouponOperatingActivity.context,
          DividerItemDecoration.VERTICAL
      ))
    }
  }

  /**
   * Splits clicks into two paths: the state label opens the status menu, and the rest of the row
   * only changes the selection.
   */
  fun setupItemListeners() {
    (content!!.vipListRecycler.view as RecyclerView).run {
      addOnItemTouchListener(object : OnItemClickListener() {
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
          when (view.id) {
            R.id.tv_promotion_state -> {
              // Asks before switching only when the balance changed and a different row was
              // tapped; tapping the state label of the current row always opens the menu.
              if (hasUnsavedChanges() && this@VipCouponOperatingActivity.adapter!!.currentSelectItem != position) {
                showQuitDialog(false, position, true, view)
              } else {
                // fromList is false, so the tapped label itself anchors the menu.
                updateSelection(view, position, false)
                this@VipCouponOperatingActivity.adapter?.run {
                  selectItem(position)
                  val entity =
                      run { this.getData()[position] } as VipCouponEntity
                  // The presenter gets its own copy, so it is a separate object from the list
                  // entry.
                  listener?.coupon = entity.copy()
                  showCoupon(entity)
                }
              }
            }
            else -> onRowClick(adapter, view, position)
          }
        }

        fun onRowClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
          // Tapping the already selected row does nothing.
          if (position != this@VipCouponOperatingActivity.adapter!!.currentSelectItem) {
            if (hasUnsavedChanges()) {
              // select is false and there is no view, so a confirmed switch selects the row
              // without opening the status menu.
              showQuitDialog(false, position, false, null)
            } else {
              this@VipCouponOperatingActivity.adapter?.run {
                selectItem(position)
                val entity =
                    run { this.getData()[position] } as VipCouponEntity
                listener?.coupon = entity.copy()
                showCoupon(entity)
              }
            }
          }
        }
      })
    }
  }

  /**
   * 默认获取到焦点的是EditText，所以手动设置给TitleBar
   */
  fun requestTitleBarFocus() {
    // Both focus flags are set first because requestFocus and requestFocusFromTouch do nothing on
    // a view that cannot take focus in that mode.
    titleBar!!.helpButton.isFocusable = true
    titleBar!!.helpButton.isFocusableInTouchMode = true
    titleBar!!.helpButton.requestFocus()
    titleBar!!.helpButton.requestFocusFromTouch()
  }

  override fun canSubmit(): Boolean {
    // Returns false and shows a toast when there is no network.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtils.showResource(R.string.pos_report_export_mail_no_network)
      return false
    }
    return true
  }

  @DebugLog
  fun initView() {
    titleBar!!.titleText.text =
      RootApplication.getAppResources().getString(R.string.pos_main_setting_member_activity_title)

    // The help button opens the guide once, without stacking a second copy.
    titleBar!!.helpButton.run {
      visibility = View.VISIBLE
      setText(R.string.function_examples)
      setOnClickListener {
        TrackViewHelper.trackViewOnClick(it)
        if (!guideDialog.isShowing)   guideDialog.show()
      }

    }
    // The second button saves the selected list entry.
    titleBar!!.helpButton2.run {
      visibility = View.VISIBLE
      setText(R.string.member_rank_save)
      setOnClickListener {
        TrackViewHelper.trackViewOnClick(it)
        saveCoupon()
      }

    }
    titleBar!!.addButton.run {
      visibility = View.GONE
    }

    content?.run {
      vipNameLayout.leftText.view.run {
        text = getString(R.string.vip_market_time)
      }

      vipDateLayout.leftText.view.run {
        text = getString(R.string.tv_promotion_time)
      }

      triggerActionLayout.leftText.view.run {
        text = getString(R.string.trigger_action)
      }

      fitGiftBalanceLayout.leftText.view.run {
        text = getString(R.string.gift_balance)
      }

      descriptionText.run {
        text = getString(R.string.event_description)
      }

      // The name, trigger and description fields are disabled, so the gift balance is the only
      // value the user can change.
      vipNameLayout.editText.view.run {
        isEnabled = false
      }

      triggerActionLayout.editText.view.run {
        isEnabled = false
      }

      descriptionEdit.run {
        isEnabled = false
      }

      fitGiftBalanceLayout.editText.view.run {
        // The two flags have no bits in common, so adding them gives the same result as or-ing
        // them.
        inputType = InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL
        filters = InputFilterUtil.decimalFilters(99, 1)
      }

    }

    // Runs last, taking focus away from the balance field that would otherwise get it.
    requestTitleBarFocus()

  }

  @DebugLog
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE or Window.FEATURE_PROGRESS)
    content = VipCouponBinding.create(this)
    titleBar = ActivityTitleBar.attachToActivity(
        this
    )

    context = this
    // Becomes -1 when the extra is missing and is passed on unchanged.
    val id = intent.getLongExtra("couponID", -1)
    initView()
    setupList()
    setupItemListeners()
    // Runs after the views and the adapter exist, so its results can be shown.
    CouponDetailTask(this, 10, id, null).refresh()
    val dbHelper = RootApplication.getIxsaliaPreferenceManager()
    // The guide also opens on start when the preference manager asks for it.
    if (dbHelper.shouldShowCouponGuide() && !guideDialog.isShowing) {
      guideDialog.show()
    }

  }

  override fun showLoading(isShow: Boolean) {
    if (isShow) {
      // Returns early so that repeated show calls open only one dialog.
      if (waitingDialog.isShowing) {
        return
      }
      waitingDialog.show()
    } else waitingDialog.dismiss()
  }

  override fun toastMessage(msg: String) {
    ToastUtils.showText(msg)
  }

  override fun onStatusChanged(position: Int) {
    // Redraws only the row whose status changed.
    adapter?.notifyItemChanged(position)
  }

  override fun showCoupons(vipCouponEntities: ArrayList<VipCouponEntity>) {
    adapter?.run {
      // An empty result is ignored, and the old rows stay on screen. Otherwise the first coupon is
      // copied into the presenter and shown before the list is replaced.
      if (!vipCouponEntities.isEmpty()) {
        listener?.coupon = vipCouponEntities.get(0).copy()
        showCoupon(vipCouponEntities.get(0))
        setNewData(vipCouponEntities)
        loadMoreComplete()
      }
    }
  }

  /**
   * With fromList set, the menu anchor is looked up by position instead of using the passed view.
   * State 0 opens no menu, and the row is selected again when it differs from the current one or
   * when fromList is set.
   */
  private fun updateSelection(view: View?, position: Int, fromList:Boolean) {
    val couponState = (adapter!!.getData()
        .get(position) as VipCouponEntity).state
    var stateView = view
    if (fromList) {
      stateView = adapter!!.getViewByPosition(
          content!!.vipListRecycler.view as RecyclerView, position,
          R.id.tv_promotion_state
      )
    }
    if (couponState != 0) {
      showStatusMenu(stateView, couponState)
    }
    if (adapter!!.currentSelectItem != position || fromList) {
      adapter!!.selectItem(position)
    }
  }

  /**
   * Builds the status popup: state 1 shows the pause text, state 2 the restart text, state 3 hides
   * the change button, and other states leave it as inflated.
   */
  private fun showStatusMenu(view: View?, state: Int) {
    val contentView = LayoutInflater.from(this)
        .inflate(R.layout.vip_coupon_status_change, null)
    val btnDelete = contentView.findViewById<View>(R.id.btn_delete) as Button
    val btnChange = contentView.findViewById<View>(R.id.btn_pause) as Button
    when (state) {
      1 -> {
        btnChange.visibility = View.VISIBLE
        btnChange.setText(R.string.pos_promotion_status_text_pause)
      }
      2 -> {
        btnChange.visibility = View.VISIBLE
        btnChange.setText(R.string.pos_promotion_status_text_restart)
      }
      3 -> btnChange.visibility = View.GONE
      else -> {
      }
    }
    // The delete button is always hidden, even though it still gets a tag.
    btnDelete.visibility = View.GONE
    // Measuring with zero (unspecified) specs gives the content's natural size, which becomes the
    // popup's size.
    contentView.measure(0, 0)
    val measuredWidth: Int = contentView.measuredWidth
    val measuredHeight: Int = contentView.measuredHeight
    popupWindow = PopupWindow(contentView, measuredWidth, measuredHeight, true)
    popupWindow!!.setBackgroundDrawable(ColorDrawable())
    btnDelete.tag = state
    btnChange.tag = state
    btnChange.setOnClickListener(itemClickListener)
    // Shown 20dp to the left of and 25dp above the anchor's default drop-down spot.
    popupWindow!!.showAsDropDown(
        view,
        DisplayUtil.dpToPx(context!!, -20f),
        DisplayUtil.dpToPx(context!!, -25f)
    )
  }

  /**
   * Date and trigger texts are fixed strings rather than coupon fields. The balance is written
   * with Double's toString, so 10.0 appears as "10.0". Clearing focus afterwards keeps the field
   * from staying active.
   */
  override fun showCoupon(vipCouponEntity: VipCouponEntity) {
    content?.run {
      vipNameLayout.editText.view.setText(vipCouponEntity.vipCouponName)
      vipDateLayout.centerText.view.text = getString(R.string.unlimited_time)
      triggerActionLayout.editText.view.setText(getString(R.string.register_online_member))
      fitGiftBalanceLayout.editText.view.setText(StringBuilder()
          .append(vipCouponEntity.giftBalanceAmount)
          .toString())
      descriptionEdit.setText(vipCouponEntity.description)
      fitGiftBalanceLayout.editText.view.clearFocus()
    }
  }

  /**
   * finish closes the screen on confirm; otherwise confirm switches to index, and select also
   * opens the status menu there. Cancel saves the current entry and stays on it.
   */
  private fun showQuitDialog(finish: Boolean, index: Int, select: Boolean, view: View?) {
    val quitDialog = ConfirmDialog(
        this, object : ConfirmDialog.ConfirmListener {
      override fun onConfirm() {
        if (finish) {
          this@VipCouponOperatingActivity.finish()
        } else {
          _changeCurrent(true)
        }
      }

      override fun onCancel() {
        saveCoupon()
      }

      override fun onExtra() {}

      // With pendingAdd set, row 0 is removed first and the index drops by one, so index 3 becomes
      // 2.
      private fun _changeCurrent(save: Boolean) {
        var i = index
        if (select) {
          if (pendingAdd && save) {
            adapter!!.remove(0)
            pendingAdd = false
            i--
          }
          // fromList is true, so the anchor is found again from the shifted position.
          updateSelection(view, i, true)
          val selected = adapter!!.getData()[i] as VipCouponEntity
          listener?.coupon = selected.copy()
          showCoupon(selected)
        } else {
          if (pendingAdd && save) {
            adapter!!.remove(0)
            pendingAdd = false
            i--
          }
          adapter!!.run {
            selectItem(i)
            val entity = run { this.getData()[index] } as VipCouponEntity
            listener?.coupon = entity.copy()
            showCoupon(entity)
          }

        }
      }
    })
    quitDialog.setOnDismissListener(DismissNoOpListener)

    quitDialog.setTitleText(
        this.getString(R.string.pos_quit_save_hint_dialog_title)
    )
    quitDialog.setMessage(
        this.getString(R.string.pos_quit_save_hint_dialog_msg)
    )
    quitDialog.setConfirmText(this.getString(R.string.pos_quit_save_hint_dialog_cancel))
    quitDialog.setCancelText(
        this.getString(
            R.string.pos_quit_save_hint_dialog_sure
        )
    )
    quitDialog.show()
  }

  /**
   * A single shared listener that does nothing on dismiss.
   */
  private object DismissNoOpListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
    }

  }
}
