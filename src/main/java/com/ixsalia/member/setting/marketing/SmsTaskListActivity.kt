/*
 * Builds the screen in onCreate: it registers for events, takes the starting status from the
 * intent, wires the views, loads page one and creates the two filter dialogs. The chosen smsType
 * and status are kept in fields and sent with every loadPage call. loadPage(false) replaces the
 * rows through setData, and the adapter's load-more calls loadPage(true), whose rows come back
 * through appendData. Both callbacks decide from the row count whether load-more stays on. Tapping
 * a row opens a detail screen, and tapping its failure count opens a failure list.
 */
package com.ixsalia.member.setting.marketing

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.member.setting.marketing.y.SmsSendCondition
import com.ixsalia.member.setting.marketing.entity.SmsSendTaskListEntity
import com.ixsalia.member.setting.marketing.y.SmsTaskEvent
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ArraySelectDialog
import com.ixsalia.ui.dialog.SelectDialog
import com.ixsalia.ui.dialog.SelectDialog2
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.webview.SimpleWebViewActivity
import com.ixsalia.util.CommonUtil
import com.ixsalia.vip.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lists SMS send tasks filtered by type and status, paged through SmsSendListPresenter. A
 * SmsTaskEvent either removes a row or marks the list for reload.
 */
class SmsTaskListActivity : ActivityRoot(), SmsTaskListView {
	private val mWaitingDialog: WaitingDialog by lazy { WaitingDialog(this) }
	private val mAdapter: SmsSendListAdapter by lazy { SmsSendListAdapter() }
	/**
	 * This activity is passed to the presenter, which reports back through the setData, appendData
	 * and progress callbacks below.
	 */
	private val mPresenter: SmsSendListPresenter by lazy { SmsSendListPresenter(this,this) }
	/**
	 * Set by an "update" event and cleared in onResume, so the reload waits until this screen is
	 * visible again.
	 */
	private var isPendingRefresh = false
	/**
	 * Null means no type filter, which the dialog's first entry selects.
	 */
	private var smsType: String? = null
	private var status: Int? = null
	private lateinit var recyclerView: RecyclerView
	private lateinit var tvSmsType: TextView
	private lateinit var tvSmsStatus: TextView
	private lateinit var tvVipSmsRules: TextView
	private lateinit var smsTypeDialog: ArraySelectDialog
	private lateinit var smsStatusDialog: SelectDialog<SmsSendCondition>


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentViewSetCustomTitle(R.layout.activity_sms_task_detail)

		setTitleTextViewHideRightView(getString(R.string.vip_sms_statics_detail_title))
		CommonUtil.setupActivity(this)

		// Unregistered only in onDestroy, so events also arrive while another screen covers this
		// one.
		EventBus.getDefault().register(this)

		val prevStatus = intent.getIntExtra("status",0)
		// On a new instance status is still null, so it takes the intent's "status" extra, or 0
		// when the extra is missing.
		if (status == null || status != 0) {
			status = prevStatus
		}

		initView()
		bindListeners()
		// The dialogs are used only from click listeners, so creating them after this first load
		// still has them ready before any click is handled.
		reloadList()
		initDialogs()
	}

	private fun reloadList() {
		mPresenter.loadPage(false, smsType, status)
	}

	private fun initDialogs() {
		val vipHolidayMarketing = getString(R.string.vip_holiday_marketing)
		val vipShopCelebrationOffer = getString(R.string.vip_shop_celebration_offer)
		val vipCustomSmsTemplate = getString(R.string.vip_custom_template)
		val vipBirthdayPromotion = getString(R.string.vip_birthday_promotion)
		val vipOpeningInvitation = getString(R.string.vip_store_opening)
		val vipRecoverLostCustomers = getString(R.string.vip_recover_lost_customers)
		val vipNewDishesRecommended = getString(R.string.vip_new_dishes_recommended)
		val vipRelocationNotice = getString(R.string.vip_relocation_notice)
		// The list has a single column, and position 0 holds the header label rather than a type.
		smsTypeDialog = ArraySelectDialog(this, arrayOf(
				arrayOf<CharSequence>(getString(R.string.pos_vip_sms_type),
						vipHolidayMarketing, vipShopCelebrationOffer, vipCustomSmsTemplate, vipBirthdayPromotion,
						vipOpeningInvitation,
						vipRecoverLostCustomers, vipNewDishesRecommended, vipRelocationNotice)),
				object : SelectDialog2.SelectListener<CharSequence> {
					override fun onSelected(dialog: SelectDialog2<*>?, position: Int, entity: CharSequence) {
						// the first entry means "all types"
						smsType = if (position > 0) entity.toString() else null
						// The label also shows the header text when position 0 clears the filter.
						tvSmsType.text = entity.toString()
						// Any filter change starts again from page one.
						mPresenter.loadPage(false, smsType, status)

					}
				})

		val data = ArrayList<SmsSendCondition>()
		data.add(SmsSendCondition(getString(R.string.pos_vip_sms_status), 0, null))
		data.add(SmsSendCondition(getString(R.string.pos_vip_sms_send_status_wait), 1, null))
		data.add(SmsSendCondition(getString(R.string.pos_vip_sms_send_status_stop), 2, null))
		data.add(SmsSendCondition(getString(R.string.pos_vip_sms_send_status_end), 3, null))
		// Codes do not follow the list positions (position 4 carries 5), so the listener reads
		// entity.type rather than the position.
		data.add(SmsSendCondition(getString(R.string.pos_vip_sms_send_status_pause), 5, null))
		data.add(SmsSendCondition(getString(R.string.pos_vip_sms_send_status_ing), 4, null))
		smsStatusDialog = SelectDialog(this, data, object : SelectDialog2.SelectListener<SmsSendCondition> {
			override fun onSelected(dialog: SelectDialog2<*>?, position: Int, entity: SmsSendCondition) {
				// the first entry means "all statuses"
				status = if (position > 0) entity.type else null
				tvSmsStatus.text = entity.name
				mPresenter.loadPage(false, smsType, status)
			}

		})
	}

	private fun bindListeners() {
		mAdapter.setOnItemClickListener { helper, _, position ->
			val intent = Intent(this, DiscountMarketActivity::class.java)
			// The cast assumes every adapter row is a SmsSendTaskListEntity.
			val item = helper.data[position] as SmsSendTaskListEntity
			intent.putExtra("smsSendTaskListEntity", item)
			startActivity(intent)
		}

		mAdapter.setOnItemChildClickListener { helper, view, position ->
			if (R.id.sms_failed == view.id) {
				val intent = Intent(this, SmsTaskFailListActivity::class.java)
				val item = helper.data[position] as SmsSendTaskListEntity
				// Tapping a count of zero does nothing.
				if (item.failed > 0) {
					intent.putExtra("smsSendTaskListEntity", item)
					startActivity(intent)
				}
			}
		}

		tvSmsType.setOnClickListener { v ->
			TrackViewHelper.trackViewOnClick(v)
			smsTypeDialog.show()
		}

		tvSmsStatus.setOnClickListener { v ->
			TrackViewHelper.trackViewOnClick(v)
			smsStatusDialog.show()
		}

		tvVipSmsRules.setOnClickListener { v ->
			TrackViewHelper.trackViewOnClick(v);
			val intent = Intent(getActivity(), SimpleWebViewActivity::class.java);
			intent.putExtra("url", ServerUrls.instance.smsTipsPage());
			intent.putExtra("title", getString(R.string.tv_vip_sms_rules));
			getActivity()?.startActivity(intent);
		}

	}

	private fun initView() {
		recyclerView = findViewById(R.id.rvSmsSendList)!!
		tvSmsType = findViewById<TextView>(R.id.tv_sms_type)!!
		tvSmsStatus = findViewById<TextView>(R.id.tv_sms_status)!!
		tvVipSmsRules = findViewById<TextView>(R.id.tv_vip_sms_rules)!!

		recyclerView.layoutManager = LinearLayoutManager(this)
		mAdapter.bindToRecyclerView(recyclerView)
		// Fetches the next page with the current filters once the list is scrolled to its end.
		mAdapter.setOnLoadMoreListener(
				BaseQuickAdapter.RequestLoadMoreListener {
					mPresenter.loadPage(true, smsType, status)
				}, recyclerView)


	}

	override fun onDestroy() {
		super.onDestroy()
		EventBus.getDefault().unregister(this)
	}

	override fun onResume() {
		super.onResume()
		if (isPendingRefresh) {
			// The flag is cleared before loading, so a burst of "update" events gives a single
			// reload.
			isPendingRefresh = false
			mPresenter.loadPage(false, smsType, status)
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun updateProgress(event: SmsTaskEvent) {
		// Errors while handling an event are printed and not thrown.
		try {
			when (event.type) {
				"delete" -> {
					var removePosition: Int? = null
					// The scan covers the whole list and keeps the last matching index, so at most
					// one row is removed, and none if the id is absent.
					mAdapter.data.forEachIndexed { index, smsSendTask ->
						if (smsSendTask.id == event.entity.id) {
							removePosition = index
						}
					}
					removePosition?.let {
						mAdapter.remove(it);
					}
				}

				// reload the list the next time this screen is resumed
				"update" -> {
					isPendingRefresh = true
				}

				else -> {}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The rows are replaced, for example after a filter change. A 13-row page ends load-more,
	 * while exactly 20 rows leave it on, and the next page may come back empty and end it then.
	 */
	override fun setData(list: ArrayList<SmsSendTaskListEntity>) {
		mAdapter.setNewData(list)
		// a page shorter than the page size means there is nothing more to load
		if (list.size < 20) {
			mAdapter.loadMoreEnd(true)
		} else {
			mAdapter.loadMoreComplete()
		}
	}

	override fun hideProgress() {
		mWaitingDialog.dismiss()
	}

	override fun showProgress() {
		mWaitingDialog.show()
	}

	/**
	 * The same 20-row rule as in setData decides whether more pages are requested after this page.
	 */
	override fun appendData(list: ArrayList<SmsSendTaskListEntity>) {
		mAdapter.addData(list)
		if (list.size < 20) {
			mAdapter.loadMoreEnd(true)
		} else {
			mAdapter.loadMoreComplete()
		}
	}
}
