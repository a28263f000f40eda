/*
 * Callbacks the presenter uses to report each result to the device list screen. Its
 * IndexedListener parent provides the bindUntilEvent used for ActivityEvent binding.
 */
package com.ixsalia.usbdevice

import com.ixsalia.db.entity.UsbDeviceEntity
import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

interface UsbDeviceListView: IndexedListener<ActivityEvent> {
    fun showTypeSet(device: UsbDeviceEntity, position: Int)
    fun showDevices(list: List<UsbDeviceEntity>)
    fun showMoreDevices(list: List<UsbDeviceEntity>)
    fun showDeviceCleared(position: Int)
    fun showClearFailed()
    fun showSetTypeFailed()
}
