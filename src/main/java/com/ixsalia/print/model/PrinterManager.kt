package com.ixsalia.print.model

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.ixsalia.diamond.R
import com.ixsalia.print.PrintDestination
import com.ixsalia.print.PrinterUsageConfig
import com.ixsalia.print.model.bluetooth.BluetoothPrinterScanner
import com.ixsalia.print.model.network.SocketPrinter
import com.ixsalia.print.model.network.lan.NetPrinterDiscoverySession
import com.ixsalia.print.model.thirdparty.ThirdPartyPrintCallBack
import com.ixsalia.print.model.thirdparty.ThirdPartyPrintManager
import com.ixsalia.print.model.thirdparty.ThirdPartyPrintTask
import com.ixsalia.print.model.type.cloud.CloudPrintCallback
import com.ixsalia.print.model.type.cloud.CloudPrintManager
import com.ixsalia.print.model.type.cloud.CloudPrinterLoader
import com.ixsalia.print.model.type.usb.UsbPrintManager
import com.ixsalia.print.model.type.usb.UsbPrintTask
import com.ixsalia.print.usage.PrinterUsageStore
import java.util.concurrent.Executors

/**
 * Sends print jobs to the connection for their printer's type (network sockets, cloud and
 * third-party printers through the callbacks the application sets), one job after another on a
 * print thread; keeps one printer record per printer identifier, and reads the configured
 * printers from their store.
 */
object PrinterManager {
    private val printers = LinkedHashMap<String, BluetoothPrinter>()
    private val printThread = Executors.newSingleThreadExecutor()
    private var appContext: Context? = null

    /** Told the outcome of each connect(printer): the printer's identifier and whether it connected. */
    interface ConnectionResultObserver {
        fun onConnectionResult(identifier: String, success: Boolean)
    }

    private var connectionObserver: ConnectionResultObserver? = null

    fun setPrinterConnectionResultObserver(observer: ConnectionResultObserver?) {
        connectionObserver = observer
    }

    var cloudPrintCallBack: CloudPrintCallback? = null
    var thirdPartyPrintCallBack: ThirdPartyPrintCallBack? = null

    @JvmStatic
    fun getInstance(context: Context): PrinterManager {
        if (appContext == null) appContext = context.applicationContext
        return this
    }

    fun init(context: Context) {
        appContext = context.applicationContext
        SocketPrinter.INSTANCE.init(context)
        CloudPrintManager.INSTANCE.init(context)
        ThirdPartyPrintManager.INSTANCE.init(context)
        UsbPrintManager.init(context)
    }

    /** The connection that serves this printer's type; null for types with none here. */
    private fun connectionFor(printer: PrinterConfig): PrinterConnection? = when (printer.type) {
        PrinterConfig.TYPE_USB -> UsbPrintManager
        PrinterConfig.TYPE_NET -> SocketPrinter.INSTANCE
        PrinterConfig.TYPE_CLOUD_PRINTER -> CloudPrintManager.INSTANCE
        PrinterConfig.TYPE_THIRD_PARTY_PRINTER -> ThirdPartyPrintManager.INSTANCE
        else -> null
    }

    /** The record for this printer, made on first use and again when its config changed. */
    @Synchronized
    fun getPrinter(config: PrinterConfig): BluetoothPrinter {
        val known = printers[config.identifier]
        if (known != null && known.config == config) return known
        return BluetoothPrinter(config, 0).also { printers[config.identifier] = it }
    }

    /** The configured printers with their usages; none before the app context is known. */
    val printerUsageConfigs: ArrayList<PrinterUsageConfig>
        get() = appContext?.let { PrinterUsageStore.getInstance(it).loadConfigs() } ?: ArrayList()


    fun getPrinters(): ArrayList<PrinterUsageConfig> = printerUsageConfigs

    fun getUsageConfigs(): ArrayList<PrinterUsageConfig> = printerUsageConfigs

    fun getConfiguredPrinters(): ArrayList<PrinterUsageConfig> = printerUsageConfigs

    /** The configured printers that are connected (the submit-order settlement page prints only with one). */
    fun getConnectedPrinters(): List<PrinterUsageConfig> = printerUsageConfigs.filter { isConnected(it.printer) }

    /** Queues the job; a printer without a connection here fails it. */
    fun print(job: PrintJob) {
        printThread.execute {
            val connection = connectionFor(job.printer)
            if (connection == null) {
                job.name = "Cannot connect to printer"
                job.markFailed()
            } else {
                connection.print(job)
            }
        }
    }

    fun print(jobs: List<PrintJob>) = jobs.forEach { print(it) }

    /** Tries the job's printer; the job ends done (connected) or failed. */
    fun connect(job: PrintJob) {
        printThread.execute {
            job.markPrinting()
            if (connectNow(job.printer)) job.markDone() else job.markFailed()
        }
    }

    /** Tries the printer in the background and records the outcome on its config. */
    fun connect(printer: PrinterConfig) {
        printThread.execute {
            val connected = connectNow(printer)
            printer.isConnected = connected
            connectionObserver?.onConnectionResult(printer.identifier, connected)
        }
    }

    private fun connectNow(printer: PrinterConfig): Boolean = connectionFor(printer)?.connect(printer) ?: false

    fun isConnected(printer: PrinterConfig): Boolean =
        printer.isConnected || connectionFor(printer)?.isConnected(printer) ?: false

    fun isNetPrintAvailable(): Boolean = SocketPrinter.INSTANCE.isInitialized

    fun isUsbPrintAvailable(): Boolean = UsbPrintManager.isInitialized

    val isBluetoothPrintAvailable: Boolean
        get() = appContext != null && BluetoothAdapter.getDefaultAdapter() != null

    fun isCloudPrintAvailable(): Boolean = CloudPrintManager.INSTANCE.isInitialized

    fun isThirdPartyPrintAvailable(): Boolean = ThirdPartyPrintManager.INSTANCE.isInitialized

    fun openUsbPrinterDiscoverySession(): PrintController? = if (isUsbPrintAvailable()) UsbPrintTask(this) else null

    fun openNetPrinterDiscoverySession(): NetPrinterDiscoverySession? = if (isNetPrintAvailable()) NetPrinterDiscoverySession(this) else null

    fun openBluetoothPrinterDiscoverySession(): PrintController? = appContext?.let { BluetoothPrinterScanner(this, it) }

    fun openCloudPrinterDiscoverySession(): PrintController? = if (isCloudPrintAvailable()) CloudPrinterLoader(this) else null

    fun openThirdPartyPrinterDiscoverySession(): PrintController? =
        if (isThirdPartyPrintAvailable()) ThirdPartyPrintTask(this) else null

    /** The configured printers (printer and usages). */
    fun selections(): ArrayList<PrinterUsageConfig> = printerUsageConfigs

    /** The name the store gives a printer that has none. */
    /** The printer's usages by name, in the order receipt, label, kitchen, delivery, e.g. "Receipt, Label". */
    fun getUsageDescription(config: PrinterUsageConfig): String {
        val context = appContext ?: return ""
        return PrintDestination.values().filter { config.hasUsage(it) }.joinToString(", ") {
            context.getString(when (it) {
                PrintDestination.RECEIPT -> R.string.printer_usage_receipt
                PrintDestination.TAG -> R.string.printer_usage_tag
                PrintDestination.KITCHEN -> R.string.printer_usage_kitchen
                PrintDestination.DELIVERY -> R.string.printer_usage_delivery
            })
        }
    }

    fun defaultName(config: PrinterConfig): String =
        appContext?.let { PrinterUsageStore.getInstance(it).generateName(config) } ?: config.identifier

    /** Stores the printer with its usages; false when a printer of that identifier is configured already. */
    @Synchronized
    fun add(selection: PrinterUsageConfig): Boolean {
        val context = appContext ?: return false
        val configs = printerUsageConfigs
        if (configs.any { it.printer.identifier == selection.printer.identifier }) return false
        configs.add(selection)
        PrinterUsageStore.getInstance(context).saveConfigs(configs)
        return true
    }
}
