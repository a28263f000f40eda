/*
 * Binds each UsbDeviceEntity to a row with its product name and type title, falling back to the
 * unknown-type string when the stored value matches no UsbDeviceType. Taps on the type label are
 * reported as child clicks.
 */
package com.ixsalia.usbdevice.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.entity.UsbDeviceEntity
import com.ixsalia.infrastructure.R
import com.ixsalia.usbdevice.UsbDeviceType

class UsbIdentifyDeviceAdapter : BaseQuickAdapter<UsbDeviceEntity, BaseViewHolder>(R.layout.item_usb_identify_device) {

    override fun convert(helper: BaseViewHolder, item: UsbDeviceEntity) {
        helper.setText(R.id.tv_usb_device_name, item.productName)
            .setText(R.id.tv_select_usb_type, UsbDeviceType.fromValue(item.deviceType)?.titleResId ?: R.string.device_type_unknown)
            .addOnClickListener(R.id.tv_select_usb_type)
    }

}
