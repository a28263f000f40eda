/*
 * Tracks connected input devices through InputManager callbacks and sorts each one into a type:
 * card reader (10), barcode scanner (9), keyboard or mouse (8), or unknown (0). Devices with a
 * non-zero type are written to the device table through UsbDeviceDao. register must run first: it
 * clears the per-session maps, subscribes the listener and seeds the maps from devices already
 * attached. After that, the listener keeps deviceVendorProducts and deviceTypes in step with add,
 * change and remove events and sends a package-scoped change intent. A device's type comes from
 * the attached UsbManager list, the stored database types, and name and source rules; knownDevices
 * and registeredDevices are separate caches that only refreshCaches fills.
 */
package com.ixsalia.usbdevice

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.input.InputManager
import android.hardware.input.InputManager.InputDeviceListener
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.view.InputDevice
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.UsbDeviceEntity
import com.ixsalia.db.bpartnercharge.UsbDeviceDao
import com.ixsalia.usbdevice.ui.UsbIdentifyDialog
import com.ixsalia.util.log.Logger2
import usb.cardreader.util.CardReaderUtils
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * 输入设备管理器
 *
 *
 * 主要功能：
 * - 监听系统输入设备的插拔事件
 * - 自动识别和分类输入设备（键盘鼠标/扫码枪/读卡器）
 * - 持久化保存设备信息
 * - 过滤忽略列表中的设备
 *
 */
@SuppressLint("StaticFieldLeak")
object UsbDeviceManager {
    /**
     * InputManager（延迟初始化）
     */
    private val inputManager: InputManager by lazy {
        // Resolved from the application object on first use, not from the context passed to
        // register, so it does not depend on register having run.
        RootApplication.getApplication().getSystemService(Context.INPUT_SERVICE) as InputManager
    }

    /**
     * UsbManager（延迟初始化）
     */
    private val usbManager: UsbManager by lazy {
        // Supplies the attached USB device list, which is used to match input devices by their
        // vendorId:productId key and to find card readers.
        RootApplication.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
    }

    /**
     * Set by register and cleared by unregister; each listener callback checks it and returns
     * early while it is null.
     */
    private var context: Context? = null

    /**
     * Guards register and unregister so that repeated calls do not add or remove the listener
     * twice.
     */
    private var registered: Boolean = false

    /**
     * 已注册设备缓存
     */
    private val knownDevices: MutableList<UsbDeviceEntity> = ArrayList<UsbDeviceEntity>()
    /**
     * Filled only by refreshCaches from listType9Devices and read by findRegisteredDevice;
     * knownDevices holds the listType8Devices result that findStoredDevice reads.
     */
    private val registeredDevices: MutableList<UsbDeviceEntity> = ArrayList<UsbDeviceEntity>()

    /**
     * 记录已识别的输入设备
     */
    private val deviceVendorProducts: MutableMap<Int, Pair<Int, Int>> = LinkedHashMap<Int, Pair<Int, Int>>()
    /**
     * Both maps are keyed by InputDevice id: deviceVendorProducts holds the vendor/product pair
     * (filled only on API 19+) and deviceTypes holds the type. Both are cleared on register and
     * unregister, and entries are removed in onInputDeviceRemoved.
     */
    private val deviceTypes: MutableMap<Int, Int> = LinkedHashMap<Int, Int>()

    /**
     * 忽略的设备名称列表（精确匹配）
     */
    private val ignoredProductNames: Array<String?> = arrayOf<String?>(
        "Telink 2.4G Mouse",
        "Telink Wireless Receiver",
        "HS6209 2.4G Wireless Receiver",
        "CX 2.4G Receiver",
        "SINO WEALTH USB KEYBOARD",
        "HID 040b:6543",
        "SIGMACHIP USB Keyboard Mouse",
        "Celltel Keyboard QJ38",
        "HID 1018:1007",
        "CX 2.4G Receiver/2.4G Mouse",
        "ILITEK-TP",
        "Virtual PRN",
        "zkb_input",
        "USB KEYBOARD",
        "YK 2.4G Wireless Device Mouse",
        "YK 2.4G Wireless Device Consumer Control",
        "YK 2.4G Wireless Device System Control",
        "SEM USB Keyboard",
        "SEM USB Keyboard System Control",
        "SEM USB Keyboard Consumer Control",
        "AMR-TOUCH-MOUSE 202110 USB KEYBOARD",
        "2.4G Mouse"
    )

    /**
     * 输入设备监听器
     */
    private val deviceListener: DeviceListener = DeviceListener()

    /**
     * 注册输入设备监听器
     *
     * @param context 应用上下文
     */
    fun register(context: Context) {
        // InputManager's device listener API starts at API 16; below that, registration does
        // nothing and registered stays false.
        if (Build.VERSION.SDK_INT < 16) return
        if (registered) return

        this.context = context
        // Drops state left from an earlier session before initializeInputDevices refills it.
        deviceVendorProducts.clear()
        deviceTypes.clear()

        // A null handler means callbacks are delivered on the calling thread's looper.
        inputManager.registerInputDeviceListener(deviceListener, null)
        registered = true

        // Seeds the maps and the database from devices that are already attached, because the
        // listener only reports later changes.
        initializeInputDevices()
    }

    /**
     * 注销输入设备监听器
     */
    fun unregister() {
        if (Build.VERSION.SDK_INT < 16) return
        if (!registered) return

        inputManager.unregisterInputDeviceListener(deviceListener)
        registered = false
        // Once context is cleared, any callback that still arrives returns early without
        // broadcasting.
        this.context = null
        deviceVendorProducts.clear()
        deviceTypes.clear()
    }

    /**
     * 发送设备变化广播
     */
    private fun sendChangeBroadcast(context: Context) {
        // The intent is limited to this app's package, so only receivers inside the app get it.
        val intent =
            Intent("com.ixsalia.usbdevice.action.INPUT_DEVICE_CHANGED")
                .setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    /**
     * 判断设备是否是特殊设备（应该跳过的设备）
     *
     * @param vendorId 厂商ID
     * @param productId 产品ID
     * @return true 如果是特殊设备
     */
    fun isSpecialDevice(vendorId: Int, productId: Int): Boolean {
        // Both ids must match exactly. This pair is excluded by isIgnoredDevice,
        // classifyUsbDevice, registerInputDevice and refreshCaches.
        return vendorId == 8746 && productId == 1
    }

    /**
     * 创建识别对话框
     *
     * @param context 上下文
     * @return 设备识别对话框
     */
    fun createDialog(context: Context): UsbIdentifyDialog {
        // Builds a new dialog instance on every call; nothing is cached here.
        return UsbIdentifyDialog(context)
    }

    private fun initializeInputDevices() {
        // Maps vendorId:productId to the stored type for non-deleted rows typed 8, 9 or 10;
        // determineDeviceType uses it as a fallback.
        val endorProductsToTypeMap = loadStoredDeviceTypes()
        // The vendorId:productId keys of attached USB devices that CardReaderUtils reports as card
        // readers.
        val cardReaderKeys = collectUsbDeviceKeys()

        val usbDeviceEntityMap: MutableMap<String, UsbDevice> = mutableMapOf<String, UsbDevice>()
        // Indexes attached USB devices by vendorId:productId so an input device can take the USB
        // name, class and protocol. When two USB devices share a key, the later one in the list
        // wins.
        for (usbDevice in usbManager.deviceList.values) {
            val vendorProductsKey = "${usbDevice.vendorId}:${usbDevice.productId}"
            usbDeviceEntityMap.put(vendorProductsKey, usbDevice)
        }
        // Shared across the whole loop so a key already stored in this pass is not saved again,
        // for example when two input device ids report the same vendor and product.
        val storedKeys: MutableSet<String> = mutableSetOf<String>()

        // One DAO serves the whole pass; the finally below closes it even if handling a device
        // throws.
        val repository = UsbDeviceDao(RootApplication.getApplication())
        val deviceIds = InputDevice.getDeviceIds()

        Logger2.log(
            "LqkUsbManage",
            "initializeInputDevices deviceCount=${deviceIds.size}, cardReaderCount=${cardReaderKeys.size}"
        )

        try {
            for (deviceId in deviceIds) {
                val inputDevice = inputManager.getInputDevice(deviceId)

                // A null result means the id is no longer valid by the time it is looked up.
                if (inputDevice == null || isIgnoredDevice(inputDevice)) {
                    logSkip("register", inputDevice)
                    continue
                }

                val deviceType: Int =
                    determineDeviceType(inputDevice, cardReaderKeys, endorProductsToTypeMap)
                // Vendor/product pairs are only recorded on API 19+, so on older levels a removal
                // never reaches markDeviceDisconnected.
                if (Build.VERSION.SDK_INT >= 19) {
                    deviceVendorProducts.put(deviceId, Pair(inputDevice.vendorId, inputDevice.productId))
                }
                deviceTypes.put(deviceId, deviceType)

                // Stores only when the type is non-zero and the API level is 19 or higher; see the
                // guard in syncDeviceToDatabase.
                syncDeviceToDatabase(
                    repository = repository,
                    inputDevice = inputDevice,
                    deviceType = deviceType,
                    usbDeviceEntityMap = usbDeviceEntityMap,
                    storedKeys = storedKeys
                )

                logDevice("register", inputDevice, deviceType)
            }
        } finally {
            repository.close()
        }

        // Logs every attached USB device with its own classification, separate from the
        // input-device pass above.
        logRegisteredUsbDevices(cardReaderKeys, deviceVendorProductToType = endorProductsToTypeMap)
    }

    /**
     * 收集读卡器USB设备的 vendorId:productId
     */
    private fun collectUsbDeviceKeys(): Set<String> {
        val usbDeviceKeys = mutableSetOf<String>()
        // Keeps only the devices that CardReaderUtils.isCardReader accepts; the set merges devices
        // that share a key.
        for (usbDevice in usbManager.deviceList.values.filterTo(ArrayList<UsbDevice>()) {
            CardReaderUtils.isCardReader(it)
        }) {
            val vendorProductsKey = "${usbDevice.vendorId}:${usbDevice.productId}"
            usbDeviceKeys.add(vendorProductsKey)
        }

        return usbDeviceKeys
    }

    private fun loadStoredDeviceTypes(): Map<String, Int> {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        try {
            // Drops rows whose nDeletionFlag is 1 and keeps only types 8, 9 and 10. associateBy
            // lets the last row for a key win: rows (1:2, type 8) then (1:2, type 9) give 1:2 ->
            // 9.
            return repository
                .listAll()
                .filterNot { it.nDeletionFlag == 1 }
                .filter {
                    it.deviceType == 9
                            || it.deviceType == 8
                            || it.deviceType == 10
                }
                .associateByTo(
                    destination = LinkedHashMap(),
                    keySelector = { device -> "${device.vendorId}:${device.productId}" },
                    valueTransform = { it.deviceType })
        } finally {
            repository.close()
        }
    }

    private fun loadRegisteredDevices(): List<UsbDeviceEntity> {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        // refreshCaches copies this result into registeredDevices.
        val registeredDevices: List<UsbDeviceEntity> = repository.listType9Devices()
        repository.close()

        return registeredDevices
    }

    /**
     * Saves one classified input device, adding USB metadata when an attached USB device has the
     * same vendorId:productId.
     */
    private fun syncDeviceToDatabase(
        repository: UsbDeviceDao,
        inputDevice: InputDevice,
        deviceType: Int,
        usbDeviceEntityMap: Map<String, UsbDevice>,
        storedKeys: MutableSet<String>
    ) {
        // Type 0 is never stored, and below API 19 there is no vendor/product key to store by.
        if (Build.VERSION.SDK_INT < 19 || deviceType == 0) {
            return
        }

        val key = "${inputDevice.vendorId}:${inputDevice.productId}"
        // Null when no attached USB device shares the key; the fields below then fall back to the
        // input device's own name, or to -1 and empty strings.
        val usbDevice: UsbDevice? = usbDeviceEntityMap.get(key)

        // storedKeys spans the whole pass in initializeInputDevices, but saveInputDevice passes a
        // fresh set, so this check never stops a save there.
        if (storedKeys.contains(key)) {
            Logger2.log("LqkUsbManage", "skip duplicate inputDevice{key=$key}")
            return
        }

        // Read before saving so the new type can be compared with the stored one; only the first
        // row with both ids matching is checked.
        val existingEntity = repository
            .listAll()
            .firstOrNull {
                it.vendorId == inputDevice.vendorId && it.productId == inputDevice.productId
            }

        // serialNumber is set to the vendorId:productId key, and the type is also passed to
        // saveDevice as a separate argument.
        val stored = repository.saveDevice(
            (UsbDeviceEntity(
                deviceId = inputDevice.id,
                name = usbDevice?.deviceName ?: inputDevice.name,
                vendorId = inputDevice.vendorId,
                productId = inputDevice.productId,
                deviceClass = usbDevice?.deviceClass ?: -1,
                protocol = usbDevice?.deviceProtocol ?: -1,
                manufacturer = if (Build.VERSION.SDK_INT >= 21 && usbDevice != null) usbDevice.manufacturerName
                    ?: "" else "",
                productName = if (Build.VERSION.SDK_INT >= 21) usbDevice?.productName
                    ?: inputDevice.name else inputDevice.name,
                serialNumber = key,
                deviceType = deviceType,
                nState = 1
            )), deviceType
        )

        // When the save succeeds and the matched row had another type (stored 8, now 9, for
        // example), that row is rewritten with the new type.
        if (stored && existingEntity != null && existingEntity.deviceType != deviceType) {
            repository.updateDeviceType(existingEntity.copy(deviceType = deviceType))
        }

        // Only successful saves mark the key, so a later device with the same key in this pass can
        // still try again.
        if (stored) {
            storedKeys.add(key)
        }

        Logger2.log(
            "LqkUsbManage",
            "store inputDevice{vendorId=${inputDevice.vendorId}, productId=${inputDevice.productId}, type=${typeToName(
                deviceType
            )}, success=$stored}"
        )
    }

    /**
     * 检查设备是否是系统忽略的设备
     *
     * @param inputDevice 输入设备
     * @return true 如果是忽略的设备
     */
    private fun isIgnoredDevice(inputDevice: InputDevice): Boolean {
        // Touchscreens are ignored on their source bits alone, before any id or name check.
        if (hasSource(inputDevice, InputDevice.SOURCE_TOUCHSCREEN)) {
            return true
        }

        if (Build.VERSION.SDK_INT >= 19) {
            // The exact id pairs 0:0 and 1:1 are skipped, as is the isSpecialDevice pair; all
            // three checks need API 19.
            if (inputDevice.vendorId == 0 && inputDevice.productId == 0) {
                return true
            }
            if (inputDevice.vendorId == 1 && inputDevice.productId == 1) {
                return true
            }
            if (isSpecialDevice(inputDevice.vendorId, inputDevice.productId)) {
                return true
            }
        }

        // Name checks ignore case and surrounding whitespace. A null name becomes empty, matches
        // none of the rules and is not ignored.
        val name: String = (inputDevice.name ?: "").trim().lowercase(Locale.US)
        if (name == "adc-keys") return true
        if (name == "gpio-keys") return true
        if (name.contains("pwrkey") || name.contains("powerkey")) return true
        if (name.contains("touchscreen")) return true
        if (name.contains("ilitek") && name.contains("tp")) return true
        // Matches whole names made of "fdd", one or more hex digits and ".pwm", such as "fdd0.pwm"
        // or "fddab12.pwm".
        if (name.matches("^fdd[0-9a-f]+\\.pwm$".toRegex())) return true

        return false
    }

    /**
     * 检查设备是否是键盘类设备
     *
     * @param inputDevice 输入设备
     * @return true 如果是键盘
     */
    private fun isKeyboard(inputDevice: InputDevice): Boolean {
        // A keyboard source bit is not enough; the keyboard type must also be alphabetic or
        // non-alphabetic, so KEYBOARD_TYPE_NONE devices fail.
        if (!hasSource(inputDevice, InputDevice.SOURCE_KEYBOARD)) return false

        return inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC ||
            inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC
    }

    private fun isMouseDevice(inputDevice: InputDevice): Boolean {
        // Requires the full SOURCE_MOUSE mask through hasSource.
        return hasSource(inputDevice, InputDevice.SOURCE_MOUSE)
    }

    /**
     * 生成设备的唯一键
     */
    private fun getDeviceKey(inputDevice: InputDevice): String? {
        // Null below API 19, which makes determineDeviceType skip every key-based rule.
        if (Build.VERSION.SDK_INT < 19) return null
        return inputDevice.vendorId.toString() + ":" + inputDevice.productId
    }

    private fun hasSource(inputDevice: InputDevice, mask: Int): Boolean {
        // Every bit of the mask must be set, not just one; source constants include a class bit,
        // so SOURCE_MOUSE also needs the pointer class bit.
        return (inputDevice.getSources() and mask) == mask
    }

    /**
     * 输入设备监听器
     */
    private class DeviceListener : InputDeviceListener {
        /**
         * 设备添加回调
         */
        override fun onInputDeviceAdded(deviceId: Int) {
            // Fetched before the context check; a null result still leads to a broadcast below.
            val inputDevice: InputDevice? = inputManager.getInputDevice(deviceId)

            // With no context set, the event is dropped with no broadcast.
            if (context == null) return

            if (inputDevice == null || isIgnoredDevice(inputDevice)) {
                logSkip("add", inputDevice)
                sendChangeBroadcast(context!!)
                return
            }

            // Reloads card reader keys and stored types from USB and the database on every event.
            val type = classifyAndLog("add", inputDevice)

            if (Build.VERSION.SDK_INT >= 19) {
                deviceVendorProducts.put(
                    deviceId,
                    value = Pair(inputDevice.vendorId, inputDevice.productId)
                )
            }
            deviceTypes.put(deviceId, type)
            // Opens its own DAO; errors there are printed and swallowed, so the broadcast below
            // still goes out.
            saveInputDevice(inputDevice, deviceType = type)
            sendChangeBroadcast(context!!)
        }

        /**
         * 设备移除回调
         */
        override fun onInputDeviceRemoved(deviceId: Int) {
            if (context == null) return

            // Removing an id that was never tracked just returns nulls; the log then shows -1 ids
            // and UNKNOWN.
            val removedVP = deviceVendorProducts.remove(deviceId)
            val removedType = deviceTypes.remove(deviceId)
            val logType = removedType ?: 0

            if (removedVP != null) {
                // While another id still holds the same vendor/product pair, the row stays marked
                // connected; only the last such id to leave triggers the disconnect update.
                if (!deviceVendorProducts.containsValue(removedVP)) {
                    markDeviceDisconnected(removedVP)
                }
            }

            Logger2.log(
                "LqkUsbManage",
                "remove inputDevice{id=" + deviceId + ", vendorId=" + (if (removedVP != null) (removedVP.first) else -1) + ", " + "productId=" + (if (removedVP != null) (removedVP.second) else -1) + ", type=" + typeToName(
                    logType
                ) + "}"
            )

            sendChangeBroadcast(context!!)
        }

        /**
         * 设备变化回调
         */
        override fun onInputDeviceChanged(deviceId: Int) {
            // Returns here without a broadcast when the device is gone, unlike onInputDeviceAdded.
            val inputDevice: InputDevice =
                (inputManager.getInputDevice(deviceId)) ?: return

            if (context == null) return

            if (isIgnoredDevice(inputDevice)) {
                logSkip("change", inputDevice)
                sendChangeBroadcast(context!!)
                return
            }

            // Classifies again on every change, so the stored type can move, for example from 8 to
            // 9 if the name now contains "scanner".
            val type = classifyAndLog("change", inputDevice)

            if (Build.VERSION.SDK_INT >= 19) {
                deviceVendorProducts.put(
                    deviceId,
                    value = Pair(inputDevice.vendorId, inputDevice.productId)
                )
            }
            deviceTypes.put(deviceId, type)
            saveInputDevice(inputDevice, deviceType = type)
            sendChangeBroadcast(context!!)
        }
    }

    /**
     * 记录已注册的USB设备
     */
    private fun logRegisteredUsbDevices(
        cardReaderIds: Set<String>,
        deviceVendorProductToType: Map<String, Int>
    ) {
        // Logging only: these types are not put into deviceTypes or the database.
        for (device in usbManager.deviceList.values) {
            val type = classifyUsbDevice(
                usbDevice = device,
                cardReaderKeys = cardReaderIds,
                deviceVendorProductToType = deviceVendorProductToType
            )
            val manufacturer = if (Build.VERSION.SDK_INT < 21) "" else (device.manufacturerName ?: "")
            val productName = if (Build.VERSION.SDK_INT >= 21) (device.productName ?: "") else device.deviceName
            Logger2.log(
                "LqkUsbManage",
                "register usbDevice{name=" + device.deviceName + ", manufacturer=" + manufacturer + ", productName=" + productName + ", vendorId=" + device.vendorId + ", productId=" + device.productId + ", deviceClass=" + device.deviceClass + ", interfaceCount=" + device.interfaceCount + ", type=" + typeToName(
                    type
                ) + "}"
            )
        }
    }

    /**
     * 分类USB设备类型
     */
    private fun classifyUsbDevice(
        usbDevice: UsbDevice,
        cardReaderKeys: Set<String>,
        deviceVendorProductToType: Map<String, Int>
    ): Int {
        // Uses the same order as determineDeviceType: exclusion, card reader, scanner, stored
        // type, then HID keyboard or mouse names. The name here joins manufacturer and product.
        if (isSpecialDevice(usbDevice.vendorId, usbDevice.productId)) {
            return 0
        }

        val vpKey = usbDevice.vendorId.toString() + ":" + usbDevice.productId
        val deviceName = describeUsbDevice(usbDevice)
        // For example, manufacturer "Abc" and product "USB Scanner" give "abc usb scanner", which
        // contains "scanner" and returns 9.
        val normalizedName = deviceName.lowercase(Locale.US)

        // 读卡器
        if (vpKey == "13503:65283"
            || normalizedName == "stc stc usb keyboard"
            || cardReaderKeys.contains(vpKey)
        ) {
            // Card reader rules are checked first, so a device that matches both the reader and
            // scanner rules gets type 10.
            return 10
        }

        // 扫码枪
        if (vpKey == "1035:25923"
            || normalizedName == "hid 040b:6543"
            || normalizedName.contains("scanner")
            || normalizedName.contains("barcode")
            || normalizedName.contains("scan gun")
        ) {
            return 9
        }

        // Stored types apply only after the fixed id and name rules have all missed.
        val deviceType = deviceVendorProductToType.get(vpKey)
        if ((deviceType != null && deviceType == 9)
            || deviceType != null && deviceType == 8
            || deviceType != null && deviceType == 10
        ) {
            return deviceType
        }

        // Needs an HID class on the device or on any interface, plus one of the keywords in the
        // joined name; otherwise the result is 0.
        if (hasHidInterface(usbDevice)
            && (normalizedName.contains("keyboard")
                    || normalizedName.contains("consumer control")
                    || normalizedName.contains("system control")
                    || normalizedName.contains("mouse"))
        ) {
            return 8
        }

        return 0
    }

    /**
     * 检查USB设备是否包含HID接口
     */
    private fun hasHidInterface(usbDevice: UsbDevice): Boolean {
        // A device-level class other than HID still passes if any of its interfaces is HID.
        if (usbDevice.deviceClass == UsbConstants.USB_CLASS_HID) return true
        for (i in 0 until usbDevice.interfaceCount) {
            val usbInterface: UsbInterface = usbDevice.getInterface(i)
            if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_HID) {
                return true
            }
        }

        return false
    }

    /**
     * 获取已识别的输入设备信息
     */
    fun findRegisteredDevice(inputDevice: InputDevice): UsbDeviceEntity? {
        // Linear scan of the snapshot refreshCaches took; it finds nothing before refreshCaches
        // runs and always returns null below API 19.
        for (knownDevice in registeredDevices) {
            if (Build.VERSION.SDK_INT < 19) continue
            if (knownDevice.productId == inputDevice.productId &&
                knownDevice.vendorId == inputDevice.vendorId
            ) {
                return knownDevice
            }
        }
        return null
    }

    /**
     * 删除已存储的同款设备，或弹出识别对话框
     *
     * @return true 如果弹出了识别对话框
     */
    fun registerInputDevice(device: InputDevice, mContext: Context): Boolean {
        // Returns false for the special id pair without touching the database.
        if (Build.VERSION.SDK_INT >= 19 && isSpecialDevice(device.vendorId, device.productId)) {
            return false
        }

        val deviceName = device.name
        // ignored holds the result of isNotInIgnoredList, so it is true for names missing from the
        // list; listed names exit below with false.
        val ignored = isNotInIgnoredList(deviceName)

        if (!ignored) {
            return false
        }

        var dialogShown = false
        val repository = UsbDeviceDao(RootApplication.getApplication())
        // The rows returned by migrateDeletionFlag are the candidates matched against the device.
        val deletedDevices = repository.migrateDeletionFlag()

        var matching: MutableList<UsbDeviceEntity>? = null
        if (Build.VERSION.SDK_INT >= 19) {
            // Matches on productId alone, so rows from different vendors that share a productId
            // all match.
            matching = deletedDevices.filterTo(ArrayList<UsbDeviceEntity>()) {
                it.productId == device.productId
            }
        }

        // If any rows match, they are deleted and no dialog is shown; otherwise a dialog opens for
        // the device. Below API 19, matching stays null and the dialog path is taken.
        if (!matching.isNullOrEmpty()) {
            repository.deleteByIds(matching)
        } else {
            val entity = createDeviceEntity(device)
            val dialog = createDialog(mContext)
            if (dialog.isShowing) {
                dialog.showDevice(entity)
            } else {
                dialog.showDevices(listOf(entity))
            }
            dialogShown = true
        }

        repository.close()

        return dialogShown
    }

    /**
     * 构建输入设备实体对象
     */
    private fun createDeviceEntity(inputDevice: InputDevice): UsbDeviceEntity {
        // -1 marks ids that are not available below API 19. name and serialNumber stay empty,
        // whereas syncDeviceToDatabase fills serialNumber with the key.
        val vendorId =
            if (Build.VERSION.SDK_INT >= 19) inputDevice.vendorId else -1
        val productId =
            if (Build.VERSION.SDK_INT >= 19) inputDevice.productId else -1

        return UsbDeviceEntity(
            deviceId = inputDevice.id,
            name = "",
            vendorId = vendorId,
            productId = productId,
            deviceClass = -1,
            protocol = -1,
            manufacturer = "",
            productName = inputDevice.name ?: "",
            serialNumber = "",
            nState = 1
        )
    }

    /**
     * 判断设备名称是否不在忽略列表中
     */
    fun isNotInIgnoredList(name: String): Boolean {
        // Exact, case-sensitive comparison with the entries of ignoredProductNames.
        return !ignoredProductNames.contains(name)
    }

    fun refreshCaches() {
        // Clears both caches and reloads them from the database, leaving out the isSpecialDevice
        // pair; deleteDevices and deleteDevice call it after a successful write.
        knownDevices.clear()
        knownDevices.addAll(loadStoredDevices().filter {
            !isSpecialDevice(
                vendorId = it.vendorId,
                productId = it.productId
            )
        })

        registeredDevices.clear()
        registeredDevices.addAll(loadRegisteredDevices().filter {
            !isSpecialDevice(
                vendorId = it.vendorId,
                productId = it.productId
            )
        })
    }

    fun deleteDeviceById(deviceId: Int): Boolean {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        // Passes deviceId straight to deactivateByProductId and returns its result; the caches are
        // not refreshed here.
        val result = repository.deactivateByProductId(deviceId)
        repository.close()

        return result
    }

    fun syncStoredDevices() {
        val usbDevices = usbManager.deviceList.values.toList()
        // Below API 21 every device is filtered out, so nothing is deleted. Names in
        // ignoredProductNames are excluded on API 21+.
        val availableDevices = usbDevices.filter { device ->
            Build.VERSION.SDK_INT >= 21 && !ignoredProductNames.contains(device.productName)
        }

        val repository = UsbDeviceDao(RootApplication.getApplication())
        val storedDevices = repository.migrateDeletionFlag()

        // For example, stored productIds {1, 2} and attached productIds {2, 3} leave
        // invalidDevices holding productId 2, and every stored row with productId 2 is deleted.
        val storedProductIds = storedDevices
            .map { it.productId }
            .toSet()
        val invalidDevices = availableDevices.filter { storedProductIds.contains(it.productId) }
        val invalidStoredDevices = storedDevices.filter { stored ->
            invalidDevices.map { it.productId }.toSet().contains(stored.productId)
        }

        if (invalidDevices.isNotEmpty()) {
            repository.deleteByIds(invalidStoredDevices)
        }

        repository.close()
    }

    fun deleteDevices(lqkUsbDevice: List<UsbDeviceEntity>): Boolean {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        // Calls insertAll and refreshes both caches only when it reports success.
        val result = repository.insertAll(lqkUsbDevice)
        repository.close()

        if (result) {
            refreshCaches()
        }

        return result
    }

    fun deleteDevice(device: UsbDeviceEntity): Boolean {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        // Refreshes both caches only after a successful delete, so the find* lookups see the
        // change.
        val result = repository.deleteDevice(device)
        repository.close()

        if (result) {
            refreshCaches()
        }

        return result
    }

    fun isInIgnoredList(name: String): Boolean {
        // Exact, case-sensitive; always the opposite of isNotInIgnoredList.
        return ignoredProductNames.contains(name)
    }

    fun isRegisteredInputDevice(inputDevice: InputDevice): Boolean {
        // True only when the listType8Devices snapshot from refreshCaches has a row with the same
        // vendorId and productId.
        return findStoredDevice(inputDevice) != null
    }

    fun findStoredDevice(inputDevice: InputDevice): UsbDeviceEntity? {
        // Always null below API 19 and before refreshCaches has run.
        for (knownDevice in knownDevices) {
            if (Build.VERSION.SDK_INT < 19) continue
            if (knownDevice.productId == inputDevice.productId &&
                knownDevice.vendorId == inputDevice.vendorId
            ) {
                return knownDevice
            }
        }
        return null
    }

    /**
     * 标记设备已断开
     */
    private fun markDeviceDisconnected(vp: Pair<Int, Int>) {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        try {
            // Marks the row inactive by vendor and product ids instead of deleting it; the finally
            // closes the DAO even if the update throws.
            val updated = repository.setActiveByVendorProduct(vp.first, vp.second, false)
            Logger2.log(
                "LqkUsbManage",
                "update inputDeviceState{vendorId=" + vp.first + ", productId=" + vp.second + ", connected=false, success=" + updated + "}"
            )
        } finally {
            repository.close()
        }
    }

    /**
     * 分类并记录设备
     */
    private fun classifyAndLog(action: String, inputDevice: InputDevice): Int {
        // Rebuilds card reader keys and stored types on every call, which costs one USB scan and
        // one database read per event.
        val type =
            determineDeviceType(
                inputDevice,
                collectUsbDeviceKeys(),
                loadStoredDeviceTypes()
            )
        logDevice(action, inputDevice, type)
        return type
    }

    /**
     * 记录输入设备信息
     */
    private fun logDevice(action: String, inputDevice: InputDevice?, type: Int) {
        if (inputDevice == null) {
            Logger2.log("LqkUsbManage", "$action inputDevice=null, type=${typeToName(type)}")
            return
        }
        // Vendor and product ids are logged as -1 below API 19.
        val vendorId = if (Build.VERSION.SDK_INT >= 19) inputDevice.vendorId else -1
        val productId = if (Build.VERSION.SDK_INT >= 19) inputDevice.productId else -1
        Logger2.log(
            "LqkUsbManage",
            "$action inputDevice{id=${inputDevice.id}, name=${inputDevice.name}, vendorId=$vendorId, " +
                    "productId=$productId, sources=${inputDevice.sources}, keyboardType=${inputDevice.keyboardType}, " +
                    "isVirtual=${Build.VERSION.SDK_INT >= 16 && inputDevice.isVirtual}, " +
                    "type=${typeToName(type)}}"
        )
    }

    /**
     * 记录跳过的输入设备
     */
    private fun logSkip(action: String, inputDevice: InputDevice?) {
        if (inputDevice == null) {
            Logger2.log("LqkUsbManage", "$action skip inputDevice=null")
            return
        }
        // Same -1 fallback as logDevice below API 19.
        val vendorId = if (Build.VERSION.SDK_INT >= 19) inputDevice.vendorId else -1
        val productId = if (Build.VERSION.SDK_INT >= 19) inputDevice.productId else -1
        Logger2.log(
            "LqkUsbManage",
            "$action skip inputDevice{id=${inputDevice.id}, name=${inputDevice.name}, vendorId=$vendorId, productId=$productId}"
        )
    }

    /**
     * 提取USB设备描述信息
     */
    private fun describeUsbDevice(usbDevice: UsbDevice): String {
        // Below API 21, the USB deviceName (its device node path) is used, because manufacturer
        // and product names are not available.
        if (Build.VERSION.SDK_INT < 21) {
            return usbDevice.deviceName
        }
        val parts = arrayOf<String?>(usbDevice.manufacturerName, usbDevice.productName)
        val builder = StringBuilder()
        // Skips blank parts and joins the rest with one space: (null, "Scanner") gives "Scanner",
        // and two blank parts give an empty string.
        for (part in parts) {
            if (part.isNullOrBlank()) continue
            if (builder.length > 0) builder.append(' ')
            builder.append(part)
        }
        return builder.toString()
    }

    private fun typeToName(type: Int): String {
        // Any other value, including 0, is logged as UNKNOWN.
        return when (type) {
            10 -> "CARD_READER"
            9 -> "SCAN_BARCODE"
            8 -> "KEYBOARD_OR_MOUSE"
            else -> "UNKNOWN"
        }
    }

    private fun determineDeviceType(
        inputDevice: InputDevice?,
        cardReaderKeys: Set<String>,
        deviceTypesMap: Map<String, Int>
    ): Int {
        // Null and virtual devices get type 0 whatever their names.
        if (inputDevice == null) return 0
        if (Build.VERSION.SDK_INT >= 16 && inputDevice.isVirtual) return 0

        // vpKey is null below API 19, so only the name rules and source checks apply there.
        val vpKey = getDeviceKey(inputDevice)
        val deviceName: String = (inputDevice.name ?: "").trim()
        val normalizedName = deviceName.lowercase(Locale.US)

        // 读卡器
        if (vpKey == "13503:65283"
            || normalizedName == "stc stc usb keyboard"
            || (vpKey != null && cardReaderKeys.contains(vpKey))
        ) {
            // The return points give this priority order: 10, then 9, then the stored type, then
            // 8.
            return 10
        }

        // 扫码枪
        if (vpKey == "1035:25923"
            || normalizedName == "hid 040b:6543"
            || normalizedName.contains("scanner")
            || normalizedName.contains("barcode")
            || normalizedName.contains("scan gun")
        ) {
            return 9
        }

        // The stored type wins over the source checks; a device stored as 9 whose name matches no
        // rule stays 9 even though its keyboard source would give 8.
        if (vpKey != null) {
            val existingType: Int? = deviceTypesMap.get(vpKey)
            if ((existingType != null && existingType == 9)
                || existingType != null && existingType == 8
                || existingType != null && existingType == 10
            ) {
                return existingType
            }
        }

        // A keyboard with a real keyboard type, or any device with the full mouse source, counts
        // as type 8.
        if (isKeyboard(inputDevice) || isMouseDevice(inputDevice)) {
            return 8
        }

        return 0
    }

    /**
     * 保存输入设备到数据库
     */
    private fun saveInputDevice(inputDevice: InputDevice, deviceType: Int) {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        try {
            // Rebuilds the USB index on each call; the fresh storedKeys set means no earlier save
            // can block this one.
            val usbDevices = usbManager.deviceList.values
            val usbDeviceEntityMap: MutableMap<String, UsbDevice> = mutableMapOf<String, UsbDevice>()
            for (usbDevice in usbDevices) {
                val vendorProductsKey = "${usbDevice.vendorId}:${usbDevice.productId}"
                usbDeviceEntityMap.put(vendorProductsKey, usbDevice)
            }

            val storedKeys: MutableSet<String> = mutableSetOf<String>()
            syncDeviceToDatabase(
                repository = repository,
                inputDevice = inputDevice,
                deviceType = deviceType,
                usbDeviceEntityMap = usbDeviceEntityMap,
                storedKeys = storedKeys
            )
        } catch (e: Exception) {
            // Failures are printed and swallowed, so listener callbacks still go on to broadcast.
            e.printStackTrace()
        } finally {
            repository.close()
        }
    }

    /**
     * 加载已存储的输入设备信息
     */
    private fun loadStoredDevices(): List<UsbDeviceEntity> {
        val repository = UsbDeviceDao(RootApplication.getApplication())
        // refreshCaches copies this result into knownDevices, which findStoredDevice reads.
        val storedDevices = repository.listType8Devices()
        repository.close()

        return storedDevices
    }
}
