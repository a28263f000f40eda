/*
 * Finds attached USB devices, keys each by a "vendorId,productId" identifier, looks that
 * identifier up among entries registered in UsbPrinterManager, and infers a vendor type from the
 * registered name and USB device name. autoBindScale filters devices through ScaleDeviceChecker
 * and stops at the first one that is already saved or has a registered type-3 entry, handing the
 * latter to bindScale. bindScale writes a ScaleEntity to the preference manager, mirrors it into
 * the AppConfiguration shop settings, and can then start the scale connection.
 */
package com.ixsalia.setting.scale

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.entity.ScaleEntity
import com.ixsalia.main.scale.ScaleConnectionModel
import com.ixsalia.print.model.type.usb.PrinterBase
import com.ixsalia.print.model.type.usb.UsbPrinterManager
import com.ixsalia.scales.util.ScaleDeviceChecker
import java.util.Locale

/*
* 秤業務
* */
object UsbScaleHelper {
    /**
     * Pairs a USB device with its identifier, its registered entry if there is one, and the
     * inferred vendor type.
     */
    data class UsbScaleDevice (
        val device: UsbDevice,
        val identifier: String,
        val property: PrinterBase?,
        val scaleCompanyType: Int,
    )

    /**
     * 绑定成功返回实体
     */
    data class Result(
        val added: Boolean,
        val scaleCompanyType: Int = 0,
        val identifier: String = "",
    )

    /**
     * 列出系统已识别的 USB 设备
     */
    @JvmStatic
    fun listUsbScales(context: Context): List<UsbScaleDevice> {
        val usbPrinterManager = UsbPrinterManager.getInstance(context.applicationContext)
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return emptyList()
        /**
         * Every attached device is listed, not only scales, and the vendor type falls back to 0
         * when no keyword matches.
         */
        return usbManager.deviceList.values.map { device ->
            val identifier = buildIdentifier(device.vendorId, device.productId)
            val property = usbPrinterManager.getPrinter(identifier)
            UsbScaleDevice(
                device = device,
                identifier = identifier,
                property = property,
                scaleCompanyType = detectCompanyType(property, device.deviceName)
            )
        }
    }



    /**
     * 是否自动绑定首个可用的秤 USB，返回结果：
     * - added: 是否成功绑定
     * - scaleCompanyType: 绑定的厂商类型
     * - identifier: 绑定的外设标识（vid,pid）
     */
    @JvmStatic
    fun autoBindScale(context: Context, openImmediately: Boolean): Result {
        val dbHelper = RootApplication.getIxsaliaPreferenceManager()
        val scaleSettings = dbHelper.scaleEntity
        val usbPrinterManager = UsbPrinterManager.getInstance(context.applicationContext)
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return Result(added = false)
        // The first qualifying device in the map's value order ends the scan, so at most one
        // device is bound per call.
        usbManager.deviceList.values.forEach { device ->
            if (!ScaleDeviceChecker.isScaleDevice(device)) return@forEach
            val identifier = buildIdentifier(device.vendorId, device.productId)
            // An already-saved match returns added=false but keeps the saved type and identifier,
            // so callers can tell "already bound" apart from "nothing found", which has an empty
            // identifier.
            if (scaleSettings.identifier == identifier) {
                return Result(added = false, scaleCompanyType = scaleSettings.scaleCompanyType, identifier = identifier)
            }
            // Scale devices with no registered type-3 entry are skipped.
            val candidate = findScalePrinter(usbPrinterManager, identifier)


            if (candidate != null) {
                return bindScale(identifier, candidate, device.deviceName, openImmediately)
            }
        }
        return Result(added = false)
    }


    /**
     * 仅绑定标识，不需要在设置界面中确认/保存.
     * 1）自动判断厂商
     * 2）保存秤相关配置
     */
    @JvmStatic
    fun bindScale(identifier: String, printer: PrinterBase?, deviceName: String?, openImmediately: Boolean): Result {
        val dbHelper = RootApplication.getIxsaliaPreferenceManager()
        val scaleSettings = dbHelper.scaleEntity
        val type = detectCompanyType(printer, deviceName)
        // Enables the first flag, clears the second, keeps the existing weight-to-quantity
        // setting, and stores the detected type, an empty string and the identifier.
        val scaleEntity = ScaleEntity(
            true,
            false,
            scaleSettings.isOpenWeight2Quantity,
            type,
            "",
            identifier
        )
        // Settings are stored even when openImmediately is false, and the connection is started
        // only after they are written.
        saveScaleSettings(scaleEntity)
        if (openImmediately) {
            ScaleConnectionModel.startScale("saveUsbScale")
        }
        return Result(true, scaleCompanyType = type, identifier = identifier)
    }

    /**
     * Reports only whether some attached device has this vendor/product pair; it does not check
     * that the device is a scale or that it is open.
     */
    @JvmStatic
    fun isScaleConnected(context: Context, identifier: String): Boolean {
        // Built identifiers always contain a comma, so an empty one can never match.
        if (identifier.isEmpty()) return false
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return false
        // Only the ids are compared, so two attached devices of the same model both match.
        return usbManager.deviceList.values.any { device ->
            buildIdentifier(device.vendorId, device.productId) == identifier
        }
    }

    /**
     * 保存秤配置
     */
    private fun saveScaleSettings(scaleEntity: ScaleEntity) {
        val db = RootApplication.getIxsaliaPreferenceManager()
        // The preference store is written first, then four fields are copied into the shop
        // settings holder.
        db.setScaleEntity(scaleEntity)
        // 同步配置到AppConfiguration
        AppConfiguration.getShopSettingsHolder().setWeighOpen(scaleEntity.isOpenWeigh)
        AppConfiguration.getShopSettingsHolder().setPosScaleOpen(scaleEntity.isOpenPosScale)
        AppConfiguration.getShopSettingsHolder().setScaleCompanyType(scaleEntity.scaleCompanyType)
        AppConfiguration.getShopSettingsHolder().setScaleCompanyAddress(scaleEntity.scaleCompanyAddress)
    }

    private fun findScalePrinter(usbPrinterManager: UsbPrinterManager, identifier: String): PrinterBase? {
        val property = usbPrinterManager.getPrinter(identifier) ?: return null
        // Entries of any other type return null.
        if (property.type != 3) return null
        return property
    }

    // 根据设备登记名称/USB设备名中的厂商关键字判断秤厂商类型
    private fun detectCompanyType(printerInfo: PrinterBase?, usbDeviceName: String?): Int {
        // Joined with a space so a keyword in either name is found, and null parts become empty.
        val source = buildString {
            append(printerInfo?.name ?: "")
            append(" ")
            append(usbDeviceName ?: "")
        }.lowercase(Locale.getDefault())
        // The first matching branch wins. With no registered name and a device name like
        // "/dev/bus/usb/001/002", nothing matches and 0 is returned, the same value as the first
        // keyword.
        return when {
            source.contains("shangtong") || source.contains("商通") -> 0
            source.contains("qianfeng") || source.contains("七华/千丰") -> 1
            source.contains("dahua") || source.contains("大华") -> 2
            source.contains("kaifeng") || source.contains("凯丰") -> 3
            source.contains("yousheng") || source.contains("友声") -> 4
            source.contains("bailunsi") || source.contains("佰伦斯") -> 5
            source.contains("newqihua") || source.contains("新七华") -> 6
            source.contains("youzhongheng") || source.contains("友中衡") -> 7
            source.contains("dingjian") || source.contains("顶尖") -> 8
            source.contains("yingtuo") || source.contains("映拓") -> 9
            else -> 0
        }
    }


    @JvmStatic
    fun buildIdentifier(vendorId: Int, productId: Int): String {
        // Decimal ids, for example vendorId 1234 and productId 5678 give "1234,5678".
        return "$vendorId,$productId"
    }
}
