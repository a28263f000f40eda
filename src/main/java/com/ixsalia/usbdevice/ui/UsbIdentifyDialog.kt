/*
 * Shows a dialog that lists USB devices so the user can give each one a device type. Tapping a
 * row's type label opens a SearchWindow listing every type except UNKNOWN. The chosen type
 * replaces that row with a copy carrying the new type value. On confirm, only devices whose type
 * is no longer UNKNOWN are passed to UsbDeviceManager.deleteDevices. With none, the dialog just
 * closes. Otherwise it closes on success, or stays open with a failure toast. showDevice and
 * showDevices fill the list before showing the dialog.
 */
package com.ixsalia.usbdevice.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.db.entity.UsbDeviceEntity
import com.ixsalia.infrastructure.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog
import com.ixsalia.usbdevice.UsbDeviceManager
import com.ixsalia.usbdevice.UsbDeviceType
import com.ixsalia.usbdevice.adapter.UsbIdentifyDeviceAdapter
import com.ixsalia.usbdevice.identify.UsbIdentifyDeviceType
import com.ixsalia.util.helpers.ToastUtils

class UsbIdentifyDialog(activity: Context) : BaseDialog(activity, R.layout.pos_selcet_usb_device, R.style.dialog_fullscreenTranslucent) {

    private var searchWindow: SearchWindow<UsbIdentifyDeviceType>? = null

    private var recyclerView: RecyclerView? = null
    private var deviceAdapter: UsbIdentifyDeviceAdapter? = null
    private val activityContext: Context = activity

    init {
        setCanceledOnTouchOutside(false)
        initRecyclerView(findViewById(R.id.center)!!)
        bindButtons(findViewById(R.id.bottom)!!)
    }


    private fun buildDeviceTypeItems(): List<UsbIdentifyDeviceType> {
        return UsbDeviceType.values()
            .filter { it != UsbDeviceType.UNKNOWN }
            .map { UsbIdentifyDeviceType(it.value.toLong(), context.getString(it.titleResId)) }
            .toList()
    }


    private fun bindButtons(view: View) {
        view.findViewById<View>(R.id.canal)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)

            dismiss()
        }

        view.findViewById<View>(R.id.sure)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)

            val validDevices = deviceAdapter!!.data
                .filter { it.deviceType != UsbDeviceType.UNKNOWN.value }
                .toList()

            if (validDevices.isEmpty()) {
                dismiss()
            } else {
                if (UsbDeviceManager.deleteDevices(validDevices)) {
                    ToastUtils.showText(context.getString(R.string.pos_save_usb_deivce_success))
                    dismiss()
                } else {
                    ToastUtils.showText(context.getString(R.string.pos_save_usb_device_fail))
                }
            }
        }
    }

    private fun initRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.tv_usb_device)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        deviceAdapter = UsbIdentifyDeviceAdapter()
        recyclerView?.adapter = deviceAdapter
        searchWindow = SearchWindow(activityContext)
        deviceAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener {
                _, view1, position ->
            if (view1.id == R.id.tv_select_usb_type) {
                val items = buildDeviceTypeItems()
                searchWindow?.show(view1 as TextView, items) { item, _ ->
                    val device = deviceAdapter!!.data[position]
                    // Entities are replaced with copies rather than edited, and setData rebinds
                    // only that row.
                    deviceAdapter!!.setData(position, device.copy(deviceType = item.id.toInt()))
                }
            }
        })
    }


    // Adds the device to the list unless one with the same product id is already shown
    fun showDevice(device: UsbDeviceEntity) {
        val oldDevices = deviceAdapter?.data
        if (oldDevices != null) {
            if (oldDevices.none { it.productId == device.productId }) {
                oldDevices.add(device)
            }
        }

        // If the adapter is missing, null is passed and the dialog is still shown.
        deviceAdapter?.setNewData(oldDevices)
        super.show()
    }

    /**
     * Replaces the list outright, without the product id check that showDevice applies.
     */
    fun showDevices(device: List<UsbDeviceEntity>) {
        deviceAdapter?.setNewData(device)
        super.show()
    }

}
