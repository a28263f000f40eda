/*
 * Base application that, on API 26 and later, watches USB mass storage through ReadUDisk and keeps
 * two static maps pairing a device serial number with its storage path. The listener reports each
 * USB event through notifyEvent and notifyUsbDevice, which do nothing here, and updates the maps
 * on attach and detach. The maps are kept as inverses: every put or remove touches both.
 */
package com.ixsalia.util

import android.hardware.usb.UsbDevice
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.github.mjdev.libaums.UsbMassStorageDevice
import com.ixsalia.util.file.ExternalStorageHelper
import com.ixsalia.util.file.ReadUDisk
import com.ixsalia.util.StringUtils2
import java.util.HashMap

abstract class UtilApplication : MultiDexApplication() {

    companion object {
        private var readUDisk: ReadUDisk? = null
        private var serialToPath = HashMap<String, String>()
        private var pathToSerial = HashMap<String, String>()

        fun getReadUDisk(): ReadUDisk? = readUDisk

        fun getSerialToPath(): HashMap<String, String> = serialToPath

        fun getPathToSerial(): HashMap<String, String> = pathToSerial

        /**
         * Event codes sent by the listener: 1 added, 2 removed, 3 read, 4 read failed.
         */
        @JvmStatic
        fun notifyEvent(event: Int) {
            // 默认不处理
        }

        @JvmStatic
        fun notifyUsbDevice(device: UsbDevice?) {
            // 默认不处理
        }
    }

    private fun initUsbListener(application: UtilApplication) {
        // Below API 26 readUDisk stays null and no listener is registered, so the maps stay empty.
        if (Build.VERSION.SDK_INT >= 26) {
            readUDisk = ReadUDisk(this)
            readUDisk?.setUsbListener(UsbDeviceListener(application))
        }
    }

    override fun onCreate() {
        super.onCreate()
        initUsbListener(this)
    }

    abstract fun checkUsbSupport(): Boolean

    class UsbDeviceListener(private val application: UtilApplication) : ReadUDisk.UsbListener {
        override fun onDeviceAdded(device_add: UsbDevice) {
            notifyEvent(1)
            notifyUsbDevice(device_add)

            // 当只接入一个usb存储器时，自动建立序列号与路径的映射关系
            val readList: Array<UsbMassStorageDevice> = getReadUDisk()!!.getStorageDevices()
            val allSDCardPaths = ExternalStorageHelper.getExternalSdCardPaths(
                application, true
            )
            // With exactly one path and one device the pairing is unambiguous; any other
            // combination of counts except both above one maps nothing.
            if (allSDCardPaths.size == 1 && readList.size == 1) {
                if (!StringUtils2.isBlank(device_add.serialNumber) && !StringUtils2.isBlank(allSDCardPaths[0])) {
                    getSerialToPath()[device_add.serialNumber!!] = allSDCardPaths[0]!!
                    getPathToSerial()[allSDCardPaths[0]!!] = device_add.serialNumber!!
                }
            } else if (allSDCardPaths.size > 1 && readList.size > 1) {
                //当两者数量都大于1时，则找出不在map中的序列号和路径。
                var unknownSerial = ""
                var unknownPath = ""
                // Only the last unmapped path and the last unmapped serial are kept, so each
                // attach adds at most one pair; e.g. paths /a and /b with /a already mapped to S1,
                // and devices S1 and S2, map S2 to /b.
                for (i in allSDCardPaths.indices) {
                    if (!StringUtils2.isBlank(allSDCardPaths[i]) && !getPathToSerial().containsKey(allSDCardPaths[i])) {
                        unknownPath = allSDCardPaths[i]
                    }
                }
                for (i in readList.indices) {
                    val serialNumber = readList[i].usbDevice.serialNumber
                    if (!StringUtils2.isBlank(serialNumber) && !getSerialToPath().containsKey(serialNumber)) {
                        unknownSerial = serialNumber!!
                    }
                }
                if (!StringUtils2.isBlank(unknownPath) && !StringUtils2.isBlank(unknownSerial)) {
                    getSerialToPath()[unknownSerial] = unknownPath
                    getPathToSerial()[unknownPath] = unknownSerial
                }
            }
        }

        override fun onDeviceRemoved(device_remove: UsbDevice) {
            notifyEvent(2)
            notifyUsbDevice(device_remove)

            //usb拔出后，也从map中移除
            if (!StringUtils2.isBlank(device_remove.serialNumber) && getSerialToPath().containsKey(device_remove.serialNumber)) {
                // The path is read before removal so that the reverse entry can be removed as
                // well.
                val path = getSerialToPath()[device_remove.serialNumber]!!
                getSerialToPath().remove(device_remove.serialNumber)
                getPathToSerial().remove(path)
            }
        }

        override fun onReadFailed(device_read_fail: UsbDevice) {
            notifyEvent(4)
            notifyUsbDevice(device_read_fail)
        }

        override fun onDeviceRead(device_read: UsbDevice) {
            notifyEvent(3)
            notifyUsbDevice(device_read)
        }
    }
}
