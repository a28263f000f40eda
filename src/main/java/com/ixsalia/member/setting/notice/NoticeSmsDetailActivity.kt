/*
 * Shows the SMS notification records sent to one member phone on one chosen day, with paged
 * loading and per-record resend. onCreate wires the views, then the listeners, then the intent
 * extras, which may start a query at once. Every query passes through doQuery, which checks the
 * phone text and sendDate before handing them to NoticeSmsDetailPresenter. The presenter answers
 * through the NoticeSmsDetailView callbacks, which fill or extend the adapter and toggle the
 * waiting dialog.
 */
package com.ixsalia.member.setting.notice

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeHelper
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.vip.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 通知短信详情页面
 */
class NoticeSmsDetailActivity : ActivityRoot(), NoticeSmsDetailView {

    private lateinit var etMemberPhone: EditText
    private lateinit var tvSendDate: TextView
    private lateinit var layoutSendDate: View
    private lateinit var tvEmptyMessage: TextView
    private lateinit var rvSmsList: RecyclerView

    /**
     * Epoch millis of the chosen day, shared by the picker, the intent extras and every query; 0
     * means unset, and doQuery refuses to run while it is 0 or negative.
     */
    private var sendDate: Long = 0

    private val waitingDialog by lazy { WaitingDialog(this) }
    private val adapter by lazy { NoticeSmsDetailAdapter() }
    private val presenter by lazy { NoticeSmsDetailPresenter(this, this) }
    /**
     * Used only for the date label; queries send the millis in sendDate, not this text.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    private fun initView() {
        etMemberPhone = findViewById(R.id.et_member_phone)!!
        tvSendDate = findViewById(R.id.tv_send_date)!!
        layoutSendDate = findViewById(R.id.layout_send_date)!!
        tvEmptyMessage = findViewById(R.id.tv_empty_message)!!
        rvSmsList = findViewById(R.id.rv_notice_sms_list)!!

        rvSmsList.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rvSmsList)
        // Load more stays off until the first full query in doQuery turns it on, so scrolling the
        // empty starting list requests no page.
        adapter.setEnableLoadMore(false)
        // A load-more request re-reads the phone field, so it uses whatever the field holds at
        // that moment, not necessarily the phone of the first page.
        adapter.setOnLoadMoreListener({ doQuery(true) }, rvSmsList)

        setSendDateHighlight(false)
        showEmptyMessage(getString(R.string.notice_sms_detail_default_tips))
    }

    private fun bindListeners() {
        findViewById<View>(R.id.btn_query)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            doQuery(false)
        }

        layoutSendDate.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            showDatePicker()
        }

        adapter.setOnItemChildClickListener { quickAdapter, view, position ->
            if (view.id == R.id.resend) {
                // The as? cast returns from the listener when the row is not a NoticeSmsDetail, so
                // no dialog opens.
                val item = quickAdapter.data[position] as? NoticeSmsDetail ?: return@setOnItemChildClickListener
                showResendDialog(item)
            }
        }
    }

    private fun applyIntentExtras() {
        val intentPhone = intent.getStringExtra(EXTRA_MEMBER_PHONE)
        val intentSendDate = intent.getLongExtra(EXTRA_SEND_DATE, 0)

        if (!intentPhone.isNullOrEmpty()) {
            etMemberPhone.setText(intentPhone)
        }

        // Only a positive date triggers an automatic query; a phone alone just pre-fills the
        // field, and a date without a phone ends in doQuery's input-phone toast instead of a
        // request.
        if (intentSendDate > 0) {
            sendDate = intentSendDate
            tvSendDate.text = dateFormat.format(intentSendDate)
            setSendDateHighlight(true)
            doQuery(false)
        }
    }

    private fun doQuery(isLoadMore: Boolean) {
        val phone = etMemberPhone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showResource(R.string.notice_sms_detail_input_phone)
            return
        }
        if (sendDate <= 0) {
            ToastUtils.showResource(R.string.notice_sms_detail_select_date)
            return
        }

        // A fresh query re-enables load more, which initView left off; load-more calls leave the
        // current state as it is.
        if (!isLoadMore) {
            adapter.setEnableLoadMore(true)
        }

        presenter.querySmsDetail(isLoadMore, phone, sendDate)
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance(Locale.CHINA)
        if (sendDate > 0) {
            calendar.timeInMillis = sendDate
        }

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { _: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
                calendar.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0)
                // Hours, minutes and seconds are zeroed above and millis here, so sendDate is the
                // start of the chosen day in the device time zone; picker and Calendar months are
                // both zero-based, so June arrives as 5 and is stored unchanged.
                calendar.set(Calendar.MILLISECOND, 0)
                sendDate = calendar.timeInMillis
                tvSendDate.text = dateFormat.format(calendar.time)
                setSendDateHighlight(true)
            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }

    private fun setSendDateHighlight(selected: Boolean) {
        tvSendDate.setTextColor(ThemeHelper.getThemedColor(
            this,
            if (selected) R.color.pos_report_value_text else R.color.pos_main_item_text_color
        ))
    }

    private fun showEmptyMessage(message: String) {
        rvSmsList.visibility = View.GONE
        tvEmptyMessage.visibility = View.VISIBLE
        tvEmptyMessage.text = message
    }

    private fun finishLoadMore(append: Boolean) {
        if (append) {
            adapter.loadMoreComplete()
        } else {
            adapter.loadMoreEnd(true)
        }
    }

    /**
     * Replaces all rows; an empty page hides the list and shows the presenter's tips, falling back
     * to the default tips when tips is null.
     */
    override fun showSmsList(list: ArrayList<NoticeSmsDetail>, tips: String?, end: Boolean) {
        adapter.setNewData(list)
        if (list.isEmpty()) {
            showEmptyMessage(tips ?: getString(R.string.notice_sms_detail_default_tips))
        } else {
            tvEmptyMessage.visibility = View.GONE
            rvSmsList.visibility = View.VISIBLE
        }
        finishLoadMore(end)
    }

    /**
     * Adds the following page below the existing rows without touching the empty-state views.
     */
    override fun appendSmsList(list: ArrayList<NoticeSmsDetail>, end: Boolean) {
        adapter.addData(list)
        finishLoadMore(end)
    }

    override fun showLoading() {
        waitingDialog.show()
    }

    override fun hideLoading() {
        waitingDialog.dismiss()
    }

    /**
     * Puts the adapter's load-more footer into its failed state; a toast appears only for a
     * non-blank message.
     */
    override fun onRequestFailed(message: String?) {
        adapter.loadMoreFail()
        if (!message.isNullOrBlank()) {
            ToastUtils.showText(message)
        }
    }

    private fun showResendDialog(item: NoticeSmsDetail) {
        val confirmDialog = ConfirmDialog(this, object : ConfirmDialog.ConfirmListener {
            override fun onCancel() {
                presenter.resendSms(item) { success, msg ->
                    val showText = msg ?: if (success) {
                        getString(R.string.notice_sms_detail_resend_success)
                    } else {
                        getString(R.string.notice_sms_detail_resend_fail)
                    }
                    ToastUtils.showText(showText)
                }
            }

            override fun onConfirm() = Unit

            override fun onExtra() = Unit
        })
        confirmDialog.setTitle(getString(R.string.notice_sms_detail_resend))
        confirmDialog.setLinkedMessage(getString(R.string.notice_sms_detail_resend_confirm))
        confirmDialog.leftButton.text = getString(R.string.lqj_cancel)
        confirmDialog.rightButton.text = getString(R.string.pos_dialog_confirm_yes)
        confirmDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_notice_sms_detail)
        setTitleTextViewHideRightView(getString(R.string.notice_sms_detail_title))
        // initView must run first: bindListeners and applyIntentExtras use the lateinit views it
        // assigns, and applyIntentExtras may query immediately.
        initView()
        bindListeners()
        applyIntentExtras()
    }

    companion object {
        const val EXTRA_MEMBER_PHONE = "extra_member_phone"
        const val EXTRA_SEND_DATE = "extra_send_date"
    }

}
