/*
 * Lists attached USB scale devices in a dialog and lets the user connect one. show() sizes the
 * window, registers a receiver for USB attach and detach broadcasts, and loads the list; each such
 * broadcast reloads it, and dismiss() unregisters the receiver. The adapter marks the row whose
 * identifier equals the selected one as connected. Tapping any other row calls onConnect, and only
 * a true result moves the mark to that device and redraws the rows.
 */
package com.ixsalia.setting.scale

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.R
import com.ixsalia.diamond.R as KotlinR
import com.ixsalia.print.model.type.usb.PrinterBase
import com.ixsalia.setting.scale.UsbScaleHelper.UsbScaleDevice
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.vip.R as VipR

class UsbScaleDeviceDialog(
    context: Context,
    private val selectedIdentifier: String,
    private val onConnect: (UsbScaleDevice) -> Boolean
) : Dialog(context, R.style.pos_dialog) {

    /**
     * Keeps register and unregister paired across repeated show and dismiss calls. Unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or any other action is ignored.
            when (intent?.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED,
                UsbManager.ACTION_USB_DEVICE_DETACHED -> refreshDeviceList()
            }
        }
    }

    private val deviceList: RecyclerView
    private val emptyView: View
    private lateinit var adapter: UsbScaleDeviceAdapter

    init {
        setContentView(KotlinR.layout.dialog_usb_scale_device_list)
        // The !! makes construction fail at once if the layout lacks either view.
        deviceList = findViewById<RecyclerView>(KotlinR.id.rv_usb_device_list)!!
        emptyView = findViewById<View>(KotlinR.id.ll_usb_device_empty)!!
        // 连接成功后将该设备标记为已连接
        adapter = UsbScaleDeviceAdapter(selectedIdentifier) { device ->
            if (onConnect(device)) {
                // The lambda reads the lateinit adapter only when a row is tapped, which is after
                // the assignment has finished.
                adapter.setSelectedIdentifier(device.identifier)
                // Every row is redrawn because both the previously connected row and the new one
                // change state.
                adapter.notifyDataSetChanged()
            }
        }
        deviceList.layoutManager = LinearLayoutManager(context)
        deviceList.adapter = adapter
        findViewById<TextView>(KotlinR.id.tv_usb_device_cancel)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
        // Outside taps do not close the dialog, so the cancel button is the on-screen way to close
        // it.
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss() {
        // The receiver is dropped first, so no broadcast refreshes the list of a dialog that is
        // closing.
        unregisterUsbReceiver()
        super.dismiss()
    }

    override fun show() {
        super.show()
        // The window attributes are applied after super.show().
        adjustWindowLayout()
        registerUsbReceiver()
        // The list is reloaded on every show, so devices plugged in while the dialog was hidden
        // appear.
        refreshDeviceList()
    }

    private fun refreshDeviceList() {
        val devices = UsbScaleHelper.listUsbScales(context)
        // An empty result shows the empty view and hides the list; one or more devices do the
        // reverse.
        emptyView.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
        deviceList.visibility = if (devices.isEmpty()) View.GONE else View.VISIBLE
        adapter.setNewData(devices)
    }

    private fun registerUsbReceiver() {
        // A second show() without a dismiss() in between does not register the receiver twice.
        if (receiverRegistered) return
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        context.registerReceiver(usbReceiver, filter)
        receiverRegistered = true
    }

    private fun unregisterUsbReceiver() {
        if (!receiverRegistered) return
        context.unregisterReceiver(usbReceiver)
        receiverRegistered = false
    }

    private fun adjustWindowLayout() {
        val window = window ?: return
        window.setGravity(Gravity.CENTER)
        val layoutParams = window.attributes
        // Both dimensions wrap the content, so the dialog sizes itself to the layout and stays
        // centred.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    private class UsbScaleDeviceAdapter(
        private var selectedIdentifier: String,
        private val onConnect: (UsbScaleDevice) -> Unit
    ) : BaseQuickAdapter<UsbScaleDevice, BaseViewHolder>(KotlinR.layout.item_usb_scale_device) {

        fun setSelectedIdentifier(identifier: String) {
            selectedIdentifier = identifier
        }

        override fun convert(helper: BaseViewHolder, item: UsbScaleDevice) {
            helper.setText(VipR.id.tv_usb_device_name, getDeviceDisplayName(item))
                .setText(KotlinR.id.tv_usb_device_pid, item.device.productId.toString())
                .setText(KotlinR.id.tv_usb_device_vid, item.device.vendorId.toString())
                .setText(KotlinR.id.tv_usb_device_type, getDeviceTypeName(item.property))

            val actionTextView = helper.getView<TextView>(KotlinR.id.tv_usb_device_action)
            // The state depends only on the identifier match. A matching row shows the connected
            // style with its click listener cleared; this matters because recycled views may still
            // hold a listener from a previous row.
            if (item.identifier == selectedIdentifier) {
                actionTextView.text = "已连接"
                actionTextView.setTextColor(0xFFFF4F3A.toInt())
                actionTextView.setBackgroundResource(KotlinR.drawable.bg_usb_scale_device_connected)
                actionTextView.setOnClickListener(null)
            } else {
                actionTextView.text = "连接"
                actionTextView.setTextColor(0xFF333333.toInt())
                actionTextView.setBackgroundResource(KotlinR.drawable.bg_usb_scale_device_button)
                actionTextView.setOnClickListener {
                    TrackViewHelper.trackViewOnClick(it)
                    onConnect(item)
                }
            }
        }

        private fun getDeviceDisplayName(device: UsbScaleDevice): String {
            // The USB device name is used when property is null or its name is empty.
            var name = device.property?.name.orEmpty()
            if (name.isEmpty()) {
                name = device.device.deviceName
            }
            return name
        }

        private fun getDeviceTypeName(printer: PrinterBase?): String {
            // A null printer yields null and falls to the else label, as does any type other than
            // 1, 3 or 4.
            return when (printer?.getPrinterType()) {
                1 -> "打印机"
                3 -> "电子秤"
                4 -> "客显"
                else -> "未知"
            }
        }
    }
}
