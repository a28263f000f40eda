/*
 * Finds printers on USB and, optionally, over Bluetooth, matches each against a known printer
 * property, and registers new ones with a receipt or label format chosen by protocol. One
 * AddResult and one set of registered identifiers are created per run and passed through every
 * handler; the set grows as printers are added, so a duplicate seen later in the same run counts
 * as existing. USB work finishes synchronously, while Bluetooth discovery reports devices through
 * a listener and ends on finish, cancel or a timeout. The callback is invoked on the main thread,
 * and the never-prompt preference is kept by the companion.
 */
package com.ixsalia.print

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.ixsalia.print.model.BluetoothPrinter
import com.ixsalia.print.model.PrintController
import com.ixsalia.print.model.PrinterManager
import com.ixsalia.print.model.PrinterConfig
import com.ixsalia.print.model.type.usb.UsbPrintManager
import com.ixsalia.print.model.type.usb.UsbPrinter
import com.ixsalia.print.model.type.usb.UsbPrinterManager
import com.ixsalia.print.model.type.usb.UsbPrinterProperty
import com.ixsalia.print.usage.PrintFormatFactory

class AutoPrinterAdder private constructor(context: Context) {
    interface ResultCallback {
        fun onResult(result: AddResult)
    }

    /**
     * Counters filled in during one run; AutoAddDialogs reads only the three derived flags.
     */
    class AddResult {
        var addedCount: Int = 0

        var foundCount: Int = 0

        var existingCount: Int = 0

        val hasAdded: Boolean
            get() = addedCount > 0

        val hasFound: Boolean
            get() = foundCount > 0

        val hasExisting: Boolean
            get() = existingCount > 0
    }

    private val appContext: Context = context.applicationContext
    private val printManager: PrinterManager = PrinterManager.getInstance(appContext)
    private val printerRepository = PrinterManager
    private val mainHandler = Handler(Looper.getMainLooper())
    private var discoverySession: PrintController? = null
    /**
     * Lets only the first of finish, cancel or timeout stop the session and report; reset at each
     * discovery start.
     */
    private var discoveryCancelled = false

    fun startAutoAdd(callback: ResultCallback?) {
        runAutoAdd(runBluetooth = true, targetUsbDevice = null, callback = callback)
    }

    /**
     * A null device falls back to scanning every attached USB device; Bluetooth is not searched on
     * this path.
     */
    fun startUsbAutoAdd(device: UsbDevice?, callback: ResultCallback?) {
        runAutoAdd(runBluetooth = false, targetUsbDevice = device, callback = callback)
    }

    private fun runAutoAdd(
        runBluetooth: Boolean,
        targetUsbDevice: UsbDevice?,
        callback: ResultCallback?
    ) {
        val result = AddResult()
        val existingIdentifiers = collectIdentifiers()
        // handleUsbDevice returns Unit, so the elvis branch runs only when no target device was
        // given.
        targetUsbDevice?.let {
            handleUsbDevice(it, existingIdentifiers, result)
        } ?: scanUsbDevices(existingIdentifiers, result)

        // When discovery starts, the result is reported later from cancelDiscovery, so this return
        // keeps it from being reported twice.
        if (runBluetooth && isBluetoothReady()) {
            startBluetoothDiscovery(existingIdentifiers, result, callback)
            return
        }

        notifyResult(callback, result)
    }

    private fun scanUsbDevices(existingIdentifiers: HashSet<String>, result: AddResult) {
        val usbManager = appContext.getSystemService(Context.USB_SERVICE) as? UsbManager
        usbManager?.deviceList?.values?.forEach { device ->
            handleUsbDevice(device, existingIdentifiers, result)
        }
    }

    private fun handleUsbDevice(
        device: UsbDevice,
        existingIdentifiers: HashSet<String>,
        result: AddResult
    ) {
        // Devices that do not convert to a printer, or have no known property, are ignored and not
        // counted as found.
        val printer = UsbPrintManager.convertDeviceToPrinter(device) ?: return
        val property = UsbPrintManager.findPrinterProperty(printer) ?: return
        // Counted before the protocol check, so a USB printer with an unsupported protocol still
        // raises foundCount without being added.
        result.foundCount++

        if (existingIdentifiers.contains(printer.identifier)) {
            result.existingCount++
            return
        }

        applyUsbPrinterProperty(printer, property)
        if (!isSupportedProtocol(printer)) {
            return
        }

        val selection = createPrinterSelection(printer) ?: return
        if (printManager.add(selection)) {
            // Recording the identifier makes a second device with the same identifier in this run
            // count as existing instead of being added again.
            existingIdentifiers.add(printer.identifier)
            result.addedCount++
            printerRepository.connect(printer)
        }
    }

    private fun collectIdentifiers(): HashSet<String> {
        val identifiers = HashSet<String>()
        for (selection in printManager.selections()) {
            identifiers.add(selection.printer.identifier)
        }

        return identifiers
    }

    private fun startBluetoothDiscovery(
        existingIdentifiers: HashSet<String>,
        result: AddResult,
        callback: ResultCallback?
    ) {
        discoverySession = printerRepository.openBluetoothPrinterDiscoverySession()
        val session = discoverySession
        // Without a session only the USB counts exist, and they are reported at once.
        if (session == null) {
            notifyResult(callback, result)
            return
        }

        discoveryCancelled = false
        session.setListener(object : PrintController.PrintListener {
            override fun onStarted() {
            }

            override fun onDeviceAdded(printer: BluetoothPrinter) {
                handleBluetoothPrinter(printer, existingIdentifiers, result)
            }

            override fun onCancelled() {
                cancelDiscovery(callback, result)
            }

            override fun onFinished() {
                cancelDiscovery(callback, result)
            }
        })

        session.start()
        // Discovery is stopped after five seconds at the latest.
        mainHandler.postDelayed({ cancelDiscovery(callback, result) }, 5000)
    }

    private fun handleBluetoothPrinter(
        printer: BluetoothPrinter?,
        existingIdentifiers: HashSet<String>,
        result: AddResult
    ) {
        if (printer == null) {
            return
        }

        val config = printer.config ?: return
        // Only printers whose type is 3 go on; others are dropped without being counted.
        if (printer.type != 3) {
            return
        }

        if (existingIdentifiers.contains(config.identifier)) {
            result.foundCount++
            result.existingCount++
            return
        }

        // Looked up by the name prefixed with a comma; a hit that is not a UsbPrinterProperty is
        // treated as no match.
        val property = UsbPrinterManager.getInstance(appContext)
            .findPrinter("," + config.name) as? UsbPrinterProperty
        if (!applyPrinterProperty(config, property)) {
            return
        }
        // Unlike USB, a Bluetooth printer counts as found only once a property matched and its
        // protocol is supported.
        result.foundCount++

        if (TextUtils.isEmpty(config.name)) {
            // applyPrinterProperty has already replaced the name with the property's, so a default
            // is used only when that name is empty.
            config.name = printManager.defaultName(config)
        }

        val selection = createPrinterSelection(config) ?: return
        if (printManager.add(selection)) {
            existingIdentifiers.add(config.identifier)
            result.addedCount++
            printerRepository.connect(config)
        }
    }

    private fun applyPrinterProperty(
        config: PrinterConfig,
        property: UsbPrinterProperty?
    ): Boolean {
        if (property == null) {
            return false
        }

        // The config is changed even when the method then returns false for an unsupported
        // protocol.
        config.protocol = property.protocol
        config.name = property.name
        config.printOneSleepMillis = property.printOneSleepMillis
        config.sendBulkSize = property.sendBulkSize
        // A zero width or height in the property keeps the printer's own value.
        if (property.width != 0) {
            config.width = property.width
        }
        if (property.height != 0) {
            config.height = property.height
        }

        return isSupportedProtocol(config)
    }

    /**
     * Same copy as applyPrinterProperty plus the verification flag, but without a protocol check;
     * handleUsbDevice checks afterwards.
     */
    private fun applyUsbPrinterProperty(printer: UsbPrinter, property: UsbPrinterProperty) {
        printer.protocol = property.protocol
        printer.name = property.name
        printer.printOneSleepMillis = property.printOneSleepMillis
        printer.sendBulkSize = property.sendBulkSize
        if (property.width != 0) {
            printer.width = property.width
        }
        if (property.height != 0) {
            printer.height = property.height
        }
        printer.isRequireVerify = property.isRequireVerify
    }

    private fun createPrinterSelection(config: PrinterConfig): PrinterUsageConfig? {
        // Protocol 1 gets a receipt format and 2 a label format; any other value yields null,
        // which callers treat as not addable, so isSupportedProtocol must accept the same two
        // values.
        return when (config.protocol) {
            1 -> PrinterUsageConfig(
                config,
                PrintFormatFactory.createReceiptFormat()
            )
            2 -> PrinterUsageConfig(
                config,
                PrintFormatFactory.createLabelFormat()
            )
            else -> null
        }
    }

    private fun isSupportedProtocol(config: PrinterConfig): Boolean {
        return config.protocol == 1 ||
            config.protocol == 2
    }

    private fun isBluetoothReady(): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // All three must hold: Bluetooth printing available in PrinterManager, an adapter present,
        // and that adapter switched on.
        return printerRepository.isBluetoothPrintAvailable && adapter != null && adapter.isEnabled
    }

    private fun cancelDiscovery(callback: ResultCallback?, result: AddResult) {
        if (discoveryCancelled) {
            return
        }
        discoveryCancelled = true
        try {
            // Cancels only a running session, and swallows any exception so the result is still
            // reported.
            discoverySession?.takeIf(PrintController::isRunning)?.cancel()
        } catch (ignored: Exception) {
        }
        notifyResult(callback, result)
    }

    private fun notifyResult(callback: ResultCallback?, result: AddResult) {
        if (callback == null) {
            return
        }
        // Delivers inline when already on the main thread and posts to it otherwise, so the
        // callback always runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(result)
        } else {
            mainHandler.post { callback.onResult(result) }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = AutoPrinterAdder(context)

        @JvmStatic
        fun isNeverPromptAutoAdd(context: Context): Boolean {
            // An unset preference reads as false, so the failure dialog keeps appearing until the
            // user opts out.
            return context.applicationContext
                .getSharedPreferences("auto_add_printer", Context.MODE_PRIVATE)
                .getBoolean(
                    "never_prompt_auto_add_printer",
                    false
                )
        }

        @JvmStatic
        fun setNeverPromptAutoAdd(context: Context, neverPrompt: Boolean) {
            // apply writes to disk asynchronously, while the new value is visible to the next read
            // at once.
            context.applicationContext
                .getSharedPreferences("auto_add_printer", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("never_prompt_auto_add_printer", neverPrompt)
                .apply()
        }
    }
}
