/*
 * Shows the failed sends of one SMS task. onCreate reads the SmsSendTask from the
 * "smsSendTaskListEntity" extra, takes its id and content, sets up the list and asks
 * SmsSendTaskPresenter for the first page. Scrolling to the end requests further pages with the
 * same taskId. The presenter answers through SmsRecordView: setRecords replaces the list,
 * appendRecords adds to it, and both compare the batch size with 20 to decide whether more pages
 * remain. showProgress and hideProgress toggle a waiting dialog.
 */
package com.ixsalia.member.setting.marketing

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.member.setting.marketing.y.SmsSendFailure
import com.ixsalia.member.setting.marketing.y.SmsSendTask
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.util.CommonUtil
import com.ixsalia.vip.R

/**
 * Desc: 发送失败的短信
 */
class SmsTaskFailListActivity : ActivityRoot(), SmsRecordView {

    private lateinit var rvSmsSendList: RecyclerView
    /**
     * Stays 0 when no task extra is passed, and that 0 is then sent to the presenter.
     */
    private var taskId: Long = 0
    private val mWaitingDialog by lazy {
        WaitingDialog(this)
    }
    private val mAdapter by lazy {
        SmsSendFailListAdapter()
    }
    private val mPresenter by lazy {
        SmsSendTaskPresenter(this, this)
    }

    private fun loadSmsList() {
        // false marks the initial load. The load-more listener passes true for later pages.
        mPresenter.loadTasks(false, taskId)
    }

    private fun initView() {
        rvSmsSendList = findViewById(R.id.rvSmsSendList)!!
        rvSmsSendList.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(rvSmsSendList)
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // taskId is read when the callback fires, so it always uses the value set in
                // onCreate.
                mPresenter.loadTasks(true, taskId)
            }
        }, rvSmsSendList)
    }

    override fun hideProgress() {
        mWaitingDialog.dismiss()
    }

    override fun showProgress() {
        mWaitingDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_sms_task_fail_detail)
        setTitleTextViewHideRightView(getString(R.string.vip_sms_statics_detail_title))//短信发送记录详情标题
        CommonUtil.initStatusBar(this)

        val intent = intent.getSerializableExtra("smsSendTaskListEntity")
        if (intent != null) {
            val task = intent as SmsSendTask
            taskId = task.id
            findViewById<TextView>(R.id.send_content)!!.text = task.smsContent
        }
        // taskId must be set before loadSmsList runs, because that call uses it immediately.
        initView()
        initListener()
        loadSmsList()
    }

    override fun appendRecords(currentRecords: java.util.ArrayList<SmsSendFailure>) {
        mAdapter.addData(currentRecords)
        // Each batch is checked against 20. At 20 or more it calls loadMoreComplete, and below 20
        // it calls loadMoreEnd.
        if (currentRecords.size < 20)
            mAdapter.loadMoreEnd()
        else
            mAdapter.loadMoreComplete()
    }

    override fun setRecords(currentRecords: java.util.ArrayList<SmsSendFailure>) {
        // setNewData drops any rows already shown before showing this batch.
        mAdapter.setNewData(currentRecords)
        // An example of the same 20-row check: a first page of 12 rows ends load-more at once,
        // while exactly 20 rows leaves it open for another request.
        if (currentRecords.size < 20)
            mAdapter.loadMoreEnd()
        else
            mAdapter.loadMoreComplete()
    }

    private fun initListener() {}
}
