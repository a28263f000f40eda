/*
 * Shows a grid of cloud service fees, lets the user pick one and pay for it by QR code, then
 * offers to bind a phone number. The activity acts as the view for CloudServiceFeePresenter. It
 * asks the presenter to load fees, create a recharge and query payment status, and the presenter
 * answers through the CloudServiceFeeView callbacks. When a recharge is created, a QrCodePayDialog
 * is shown, and that dialog triggers the status query. On success the dialog is closed, a confirm
 * dialog sends the user to CloudServiceSmsActivity, and this activity finishes. Launch extras
 * choose which phone number and mode are passed on.
 */
package com.ixsalia.cloudservicefee

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.basic.RootApplication
import com.ixsalia.cloudservicefee.adapter.CloudServiceFeeListAdapter
import com.ixsalia.cloudservicefee.dialog.QrCodePayDialog
import com.ixsalia.diamond.R
import com.ixsalia.pos.model.entity.AccountEntity
import com.ixsalia.pos.model.entity.CloudServiceFee
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.recycleview.SpaceGridItemDecoration
import com.ixsalia.util.helpers.ToastUtils
import app.view.clicklistener.setClickListener

import java.util.ArrayList

/**
 * desc   : 云服务Activity
 */
class CloudServiceFeeActivity : ActivityRoot(), CloudServiceFeeView {
    private val presenter by lazy { CloudServiceFeePresenter(this) }
    private val waitingDialog by lazy { WaitingDialog(this) }
    private val adapter by lazy { CloudServiceFeeListAdapter() }
    /**
     * Holds the QR pay dialog currently open. openPayUrl replaces it and showPaySuccess dismisses
     * it.
     */
    private var dialog: Dialog? = null
    /**
     * Stays null when the activity is started through startToChangePhone, because only start puts
     * this extra.
     */
    private var cloudServiceCheck: AccountEntity? = null
    private var toChangePhone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_cloud_service_fee)

        setTitleTextViewHideRightView(getString(R.string.activity_title_service_cloud_service_fee))

        initView()
        // readIntentExtras ends by starting the fee load, so the list and pay button are wired
        // before any result can arrive.
        readIntentExtras()
    }

    private fun readIntentExtras() {
        // The cast is to a nullable type, so a missing extra gives null instead of throwing.
        cloudServiceCheck = intent.getSerializableExtra(EXTRA_CLOUD_SERVICE_CHECK) as AccountEntity?
        toChangePhone = intent.getBooleanExtra(EXTRA_IS_TOCHANGE_PHONE, false)
        presenter.loadFeeList()
    }

    fun initView() {
        findViewById<RecyclerView>(R.id.rvCloudServiceFee)!!.let {
            it.adapter = adapter
            adapter.let {
                // A tap only records the selected position in the adapter; payment starts from the
                // pay button.
                it.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    it.setSelectedPosition(position)
                })
            }
        }

        findViewById<TextView>(R.id.btn_pay)!!.let {
            it.setClickListener {
                // With nothing selected, a toast is shown and no recharge is requested.
                val selectedItem = adapter.getSelectedItem()
                if (selectedItem == null) {
                    ToastUtils.showText(getString(R.string.pos_toast_select_cloud_service_fee))
                    return@setClickListener
                }
                presenter.createRecharge(selectedItem)
            }
        }
    }

    override fun showLoading() {
        waitingDialog.show()
    }

    override fun hideLoading() {
        waitingDialog.hide()
    }

    override fun showFeeList(list: ArrayList<CloudServiceFee>) {
        // The column count follows the item count: 2 fees give 2 columns, and 5 fees give 3
        // columns.
        val spanCount = when (list.size) {
            0, 1 -> 1
            2 -> 2
            else -> 3
        }
        // The layout manager is replaced on every call, so a reload can change the column count.
        findViewById<RecyclerView>(R.id.rvCloudServiceFee)!!.layoutManager = GridLayoutManager(this, spanCount)
        //清除所有装饰
       findViewById<RecyclerView>(R.id.rvCloudServiceFee)!!.apply {
            for (a in 0 until itemDecorationCount) {
                removeItemDecorationAt(a)
            }
        }

        //设定间隔
        if (spanCount > 1) {
            // Spacing is added only for grids of more than one column; a single column gets no
            // decoration.
            findViewById<RecyclerView>(R.id.rvCloudServiceFee)!!.apply {
                addItemDecoration(SpaceGridItemDecoration(this@CloudServiceFeeActivity, 15, 20, spanCount))
            }
        }


        // setNewData replaces the adapter's contents with the new list.
        adapter.setNewData(list)
    }

    override fun showListError() {
        ToastUtils.showText(getString(R.string.pos_toast_cloud_service_get_fee_List_fail))
    }

    override fun openPayUrl(payUrl: String, obtainRechargeNo: String, currentSelectItem: CloudServiceFee) {
        // Any pay dialog still showing is dismissed before the field is overwritten, so two pay
        // dialogs are never left on screen.
        if (dialog?.isShowing == true) dialog?.dismiss()

        // The dialog hands back an order number and item, which go straight to
        // presenter.queryPayStatus.
        dialog = QrCodePayDialog(this, obtainRechargeNo, currentSelectItem, payUrl, { orderNo, item ->
            presenter.queryPayStatus(orderNo, item)
        })

        dialog?.show()
    }

    override fun showPayError() {
        ToastUtils.showText(getString(R.string.pos_toast_cloud_service_get_fee_fail))
    }

    override fun showPaySuccess() {
        // The safe call skips the dismiss when no pay dialog was ever opened.
        dialog?.dismiss()
        showBindPhoneDialog()
    }

    private fun showBindPhoneDialog() {
        // Only onExtra acts; confirm and cancel leave the activity open.
        val pcd = ConfirmDialog(this, 3, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {}
            override fun onCancel() {}

            override fun onExtra() {
                // In change-phone mode an empty phone and TYPE_CLOUDSERVICEFEE are passed.
                // Otherwise the account entity's phone is used, falling back to the stored user
                // phone.
                if (toChangePhone) {
                    //跳转到输入页面，用来  ==> 是否要绑定手机号码
                    CloudServiceSmsActivity.start(this@CloudServiceFeeActivity, "", true, TYPE_CLOUDSERVICEFEE)
                } else {
                    val defPhone = RootApplication.getIxsaliaPreferenceManager().userPhone

                    //跳转到输入页面，用来  ==> 是否要绑定手机号码
                    CloudServiceSmsActivity.start(this@CloudServiceFeeActivity,
                            cloudServiceCheck?.phone ?: defPhone,
                            true)
                }
                // Finishing after the launch means Back does not return to this fee screen.
                finish()
            }
        })
        pcd.setTitle(getString(R.string.service_platform_dialog_tip))
        pcd.setLinkedMessage(getString(R.string.to_bind_cloud_service_content))
        pcd.primaryButton.text = getString(R.string.to_bind_service_content)
        pcd.show()
    }

    companion object {
        private const val EXTRA_CLOUD_SERVICE_CHECK = "cloudServiceCheck"
        private const val EXTRA_IS_TOCHANGE_PHONE = "isToChangePhone"
        private const val TYPE_CLOUDSERVICEFEE="toChangBindPhone"
        /**
         * Only the account extra is set, so toChangePhone stays false.
         */
        fun start(context: Context, cloudServiceCheck: AccountEntity) {
            context.startActivity(Intent(context, CloudServiceFeeActivity::class.java)
                    .putExtra(EXTRA_CLOUD_SERVICE_CHECK, cloudServiceCheck))
        }

        /**
         * Only the flag is set, so cloudServiceCheck is null; if false is passed, the stored user
         * phone is used.
         */
        fun startToChangePhone(context: Context, toChangePhone: Boolean) {
            context.startActivity(Intent(context,
                CloudServiceFeeActivity::class.java).putExtra(EXTRA_IS_TOCHANGE_PHONE,
                toChangePhone))
        }
    }
}
