/*
 * Binds each UsbDeviceEntity to a row with its product name, a type title and a status title,
 * using the unknown-type and unknown-status strings when fromValue finds no match. Taps on the
 * type label and on the clear icon are reported as child clicks for the owning screen.
 */
package com.ixsalia.usbdevice.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.entity.UsbDeviceEntity
import com.ixsalia.infrastructure.R
import com.ixsalia.usbdevice.UsbDeviceStatus
import com.ixsalia.usbdevice.UsbDeviceType

class UsbDeviceListAdapter : BaseQuickAdapter<UsbDeviceEntity, BaseViewHolder>(R.layout.item_usb_device_list) {

    override fun convert(helper: BaseViewHolder, item: UsbDeviceEntity) {
        helper.setText(R.id.tv_usb_device_name, item.productName)
            .setText(R.id.tv_select_usb_type, UsbDeviceType.fromValue(item.deviceType)?.titleResId ?: R.string.device_type_unknown)
            .setText(R.id.tv_usb_device_status, UsbDeviceStatus.fromValue(item.nState)?.titleResId ?: R.string.pos_usb_device_status_unknown)
            .addOnClickListener(R.id.tv_select_usb_type)
            .addOnClickListener(R.id.iv_usb_device_clear)
    }
}
