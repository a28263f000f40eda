/*
 * Holds a USB device type's id and name; dialog rows and text views both display the name.
 */
package com.ixsalia.usbdevice.identify

import com.ixsalia.db.dialog.DialogItem

data class UsbIdentifyDeviceType(
    val id: Long,
    val name: String
) : DialogItem {
    override fun getIdOfItem(): Long = id

    override fun getTextOfDialogItem(): CharSequence = name

    override fun getTextOfTextView(): CharSequence = name
}
