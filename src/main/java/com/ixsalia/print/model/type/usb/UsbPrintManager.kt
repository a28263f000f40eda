/*
 * Sends print jobs to USB printers. A job's printer config is matched to an attached device by
 * vendor and product id. The device is checked for permission, its printer-class interface and a
 * bulk OUT endpoint, and then it is opened and claimed. The job's contents are formatted into one
 * byte array and written in blocks. init must run first: until then there is no UsbManager,
 * connect returns false and printerList is empty.
 */
package com.ixsalia.print.model.type.usb

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterConfig
import com.ixsalia.print.model.PrinterConnection
import com.ixsalia.print.model.type.usb.detect.UsbPrinterDetector
import com.ixsalia.print.util.ByteArrayBuilder

/**
 * Prints to USB printers: the job's bytes go out through the bulk OUT endpoint of the device's
 * printer interface, in blocks of the printer's bulk size.
 */
object UsbPrintManager : PrinterConnection {
    /**
     * The time limit for each bulk transfer of one block.
     */
    private const val TIMEOUT_MS = 5000
    private var usbManager: UsbManager? = null
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        usbManager = context.applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager?
    }

    val isInitialized: Boolean get() = usbManager != null

    /** The printers attached now. */
    val printerList: List<UsbPrinter>
        get() = UsbPrinterDetector(usbManager).detectPrinters().values.map { convertDeviceToPrinter(it.device)!! }

    /** A printer config for the device, or null when it has no printer interface. */
    fun convertDeviceToPrinter(device: UsbDevice): UsbPrinter? {
        if (UsbPrinterDetector.findPrinterInterface(device) == null) return null
        return UsbPrinter(device.vendorId, device.productId, device.deviceName).also {
            // When the device reports no product name, its device path is used as the name.
            it.name = device.productName ?: device.deviceName
            // Permission reads as false when init has not run.
            it.setPermission(usbManager?.hasPermission(device) ?: false)
        }
    }

    /** The known model of this printer (by vendor and product id); null when unknown. */
    fun findPrinterProperty(printer: UsbPrinter): UsbPrinterProperty? =
        appContext?.let { UsbPrinterManager.getInstance(it).findProperty(printer.identifier) }

    private fun deviceOf(printer: PrinterConfig): UsbDevice? {
        val usb = printer as? UsbPrinter ?: return null
        // The first attached device with the same vendor and product id is used, so two printers
        // of one model both resolve to the same device.
        return usbManager?.deviceList?.values?.firstOrNull { it.vendorId == usb.vendorId && it.productId == usb.productId }
    }

    /**
     * Nothing is opened here; a printer counts as connected when it is attached and the app has
     * permission for it.
     */
    override fun connect(config: PrinterConfig): Boolean {
        val device = deviceOf(config) ?: return false
        return usbManager?.hasPermission(device) == true
    }

    override fun isConnected(config: PrinterConfig): Boolean = connect(config)

    override fun print(job: PrintJob) {
        job.markPrinting()
        val error = send(job)
        // The job's name records the outcome: the error text, or "Success".
        job.name = error ?: "Success"
        if (error == null) job.markDone() else job.markFailed()
    }

    /** Null when every byte went out, else what went wrong. */
    private fun send(job: PrintJob): String? {
        val device = deviceOf(job.printer) ?: return "Cannot connect to printer"
        val manager = usbManager ?: return "Cannot connect to printer"
        if (!manager.hasPermission(device)) return "No permission for the USB device"
        val intf = UsbPrinterDetector.findPrinterInterface(device) ?: return "Not a printer"
        val out = (0 until intf.endpointCount).map { intf.getEndpoint(it) }
            .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
            ?: return "Not a printer"
        val connection = manager.openDevice(device) ?: return "Cannot open the USB device"
        try {
            // Passing true forces the claim, detaching any kernel driver that holds the interface.
            if (!connection.claimInterface(intf, true)) return "The USB device is busy"
            // Each content is formatted for this printer and appended in order, so the whole job
            // goes out as one stream.
            val data = ByteArrayBuilder(0).also { b -> job.contents.forEach { b.append(job.formatter.format(it, job.printer)) } }.toByteArray()
            // A bulk size of 0 or less falls back to 4096; 10000 bytes then go out as 4096, 4096
            // and 1808.
            val block = if (job.printer.sendBulkSize > 0) job.printer.sendBulkSize else 4096
            var offset = 0
            while (offset < data.size) {
                val n = minOf(block, data.size - offset)
                // A negative result stops the job; blocks that were already sent stay sent.
                if (connection.bulkTransfer(out, data, offset, n, TIMEOUT_MS) < 0) return "Transfer failed"
                offset += n
                // The pause also follows the last block, before the result is returned.
                if (job.printer.printOneSleepMillis > 0) Thread.sleep(job.printer.printOneSleepMillis)
            }
            return null
        } finally {
            // This runs on every exit, including early error returns, so the interface is released
            // and the device closed.
            connection.releaseInterface(intf)
            connection.close()
        }
    }
}
