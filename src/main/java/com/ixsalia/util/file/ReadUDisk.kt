/*
 * Reports USB disks being attached and detached to one listener and, on each attach, tries once to
 * open the disk's file system. The broadcast receiver lives and dies with the listener: setting
 * the first non-null listener registers it, and setting null afterwards unregisters it, so callers
 * must clear the listener to stop the broadcasts. On attach, read matches the device to a libaums
 * disk by device name, needs USB permission, then initialises and closes the disk.
 */
package com.ixsalia.util.file

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.github.mjdev.libaums.UsbMassStorageDevice
import com.ixsalia.util.log.Logger2

/**
 * Watches USB disks (libaums): tells the [UsbListener] when one is plugged in or out, and whether
 * its file system could be read.
 */
class ReadUDisk(context: Context) {
    /**
     * The application context registers and unregisters the receiver, so both calls use the same
     * context.
     */
    private val context: Context = context.applicationContext
    private var listener: UsbListener? = null

    interface UsbListener {
        fun onDeviceAdded(device_add: UsbDevice)
        fun onDeviceRemoved(device_remove: UsbDevice)
        fun onReadFailed(device_read_fail: UsbDevice)
        fun onDeviceRead(device_read: UsbDevice)
    }

    /** The share of a copy to a USB disk that is done, in percent. */
    interface ProgressListener {
        fun onProgress(percent: Int)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast with no device extra is ignored.
            val device: UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE) ?: return
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    listener?.onDeviceAdded(device)
                    // onDeviceAdded comes first, so the listener hears of the device before its
                    // onDeviceRead or onReadFailed.
                    read(device)
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> listener?.onDeviceRemoved(device)
            }
        }
    }

    fun setUsbListener(listener: UsbListener?) {
        // Replacing one non-null listener with another keeps the existing registration; only the
        // transitions from and to null register or unregister.
        val first = this.listener == null
        this.listener = listener
        if (!first && listener == null) {
            context.unregisterReceiver(receiver)
        }
        if (first && listener != null) {
            val filter = IntentFilter()
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            // From API 33 registerReceiver takes an export flag; this registration passes
            // RECEIVER_EXPORTED.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }

    /** The USB disks attached now. */
    fun getStorageDevices(): Array<UsbMassStorageDevice> = UsbMassStorageDevice.getMassStorageDevices(context)

    private fun read(device: UsbDevice) {
        val disk = getStorageDevices().firstOrNull { it.usbDevice.deviceName == device.deviceName }
        val manager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
        // No matching disk, no USB manager or no permission all report a failed read without
        // touching the disk.
        if (disk == null || manager == null || !manager.hasPermission(device)) {
            listener?.onReadFailed(device)
            return
        }
        try {
            disk.init()
            listener?.onDeviceRead(device)
        } catch (e: Exception) {
            Logger2.e("ReadUDisk", "cannot read ${device.deviceName}", e)
            listener?.onReadFailed(device)
        } finally {
            // The disk is closed whether init succeeded or not, and an error from close is
            // swallowed so it cannot change the result already reported.
            runCatching { disk.close() }
        }
    }
}
