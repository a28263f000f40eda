/*
 * Keeps the customer display settings in shared preferences and drives the display through one
 * lazily opened device. All access goes through the object's monitor: public setters and
 * openDevice are synchronized, and queued display calls take the same lock on the single executor
 * thread. A failure while showing closes the device, so the next call opens it again. Changing the
 * settings also closes it, so the next show uses the new connection.
 */
package com.ixsalia.pos.hardware

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import com.ixsalia.customerdisplay.CustomerDisplayDevice
import com.ixsalia.util.AppGlobals
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executors

/**
 * The customer display: its saved settings, and the amounts the till shows on it. Showing runs on
 * one background thread; a display that is off, missing or failing is skipped.
 */
object CustomerDisplayConfig {
    /**
     * Lets Java callers reach the singleton as a static field, in the same way that getInstance
     * does.
     */
    @JvmField
    val instance = this

    private const val PREFS = "customer_display"
    private const val KEY_SETTINGS = "settings"

    /**
     * Stays null until init loads it. fromJson never returns null, so after init the non-null
     * assertions used below hold.
     */
    private var settings: CustomerDisplaySettings? = null
    private var device: CustomerDisplayDevice? = null
    /**
     * A single thread keeps display writes in the order they were queued. Being a daemon thread,
     * it does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "customer-display").apply { isDaemon = true } }

    fun getInstance(): CustomerDisplayConfig = this

    private fun context(): Context = AppGlobals.application!!.applicationContext

    /** Loads the saved settings once. */
    @Synchronized
    fun init() {
        // The preferences are read only once. Later calls keep the settings held in memory,
        // including any set by applySettings.
        if (settings == null) {
            settings = CustomerDisplaySettings.fromJson(
                context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SETTINGS, null))
        }
    }

    /** A copy of the settings in use; editing it changes nothing until applySettings. */
    @Synchronized
    fun getSettings(): CustomerDisplaySettings {
        init()
        // A copy is returned so that a caller's edits never reach the settings in use without
        // going through applySettings.
        return settings!!.copy()
    }

    /** Uses these settings from now on (the device is opened again on the next show). */
    @Synchronized
    fun applySettings(newSettings: CustomerDisplaySettings) {
        settings = newSettings.copy()
        // The open device still belongs to the old settings. Closing it makes the next send reopen
        // with the new type, port or USB id.
        closeDevice()
    }

    fun saveSettings(toSave: CustomerDisplaySettings) {
        context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SETTINGS, toSave.toJson()).apply()
    }

    /** Ready when it is off, or when its serial port or USB adapter is there. */
    fun isConnected(toCheck: CustomerDisplaySettings): Boolean {
        // A disabled display counts as ready, since nothing will be sent to it.
        if (!toCheck.isEnabled) {
            return true
        }
        return when (toCheck.type) {
            // A serial display is ready when its port path names an existing file; a missing path
            // counts as not ready.
            CustomerDisplaySettings.TYPE_SERIAL -> toCheck.serialPort?.let { File(it).exists() } ?: false
            CustomerDisplaySettings.TYPE_USB -> findUsb(toCheck) != null
            else -> false
        }
    }

    /** Opens the display of the settings in use. */
    @Synchronized
    @Throws(IOException::class)
    fun openDevice(): CustomerDisplayDevice {
        init()
        val s = settings!!
        val out: OutputStream = when (s.type) {
            // The serial port is written as a plain file. No baud rate is set here.
            CustomerDisplaySettings.TYPE_SERIAL -> FileOutputStream(s.serialPort ?: throw IOException("no serial port"))
            CustomerDisplaySettings.TYPE_USB -> openUsb(s)
            else -> throw IOException("unknown display type " + s.type)
        }
        return CustomerDisplayDevice(out)
    }

    fun sendNumber(number: Int) = show(CustomerDisplayDevice.LABEL_NONE, number.toDouble())

    /** Clears the display (a new order begins). */
    fun refresh() = send { it.clear() }

    /** The amount the customer handed over. */
    fun showAmount(amount: Double) = show(CustomerDisplayDevice.LABEL_COLLECT, amount)

    /**
     * Text that does not parse as a number shows 0. For example, "12.5" shows 12.5 and "abc" shows
     * 0.0.
     */
    fun showAmount(amount: String) = showAmount(amount.toDoubleOrNull() ?: 0.0)

    /** The amount to pay. */
    fun showPayableAmount(amount: Double) = show(CustomerDisplayDevice.LABEL_TOTAL, amount)

    private fun show(label: Int, amount: Double) = send {
        it.setLabel(label)
        it.display(amount)
    }

    private fun send(action: (CustomerDisplayDevice) -> Unit) {
        executor.execute {
            // Inside the lambda, this is the object itself, so this block shares the monitor of
            // the synchronized methods and cannot interleave with applySettings.
            synchronized(this) {
                try {
                    init()
                    // The enabled flag is checked on every call, so switching the display off
                    // takes effect on the next show without closing anything.
                    if (!settings!!.isEnabled) {
                        return@execute
                    }
                    // The device is opened on first use and then reused until an error or a
                    // settings change clears it.
                    val d = device ?: openDevice().also { device = it }
                    action(d)
                } catch (e: Exception) {
                    // Any failure, including a missing USB permission, drops the device so the
                    // next call starts with a fresh open.
                    closeDevice()
                    e.printStackTrace()
                }
            }
        }
    }

    private fun closeDevice() {
        try {
            device?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        device = null
    }

    private fun findUsb(s: CustomerDisplaySettings) = s.usbDevice?.let { wanted ->
        (context().getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.values
            .firstOrNull { it.vendorId == wanted.first && it.productId == wanted.second }
    }

    private fun openUsb(s: CustomerDisplaySettings): OutputStream {
        val usbDevice = findUsb(s) ?: throw IOException("USB display not attached")
        val manager = context().getSystemService(Context.USB_SERVICE) as UsbManager
        if (!manager.hasPermission(usbDevice)) {
            throw SecurityException("no permission for the USB display")
        }
        // The open may return null, for example after the adapter was unplugged; that case is
        // reported as an IOException.
        val connection = manager.openDevice(usbDevice) ?: throw IOException("USB display can't be opened")
        for (i in 0 until usbDevice.interfaceCount) {
            val usbInterface = usbDevice.getInterface(i)
            for (e in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(e)
                // The first bulk OUT endpoint found on any interface is used; other endpoints are
                // ignored.
                if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.direction == UsbConstants.USB_DIR_OUT) {
                    // Claiming with force set detaches a kernel driver that may hold the
                    // interface.
                    connection.claimInterface(usbInterface, true)
                    return UsbOutputStream(connection, endpoint)
                }
            }
        }
        // Closing here releases the connection opened above when no usable endpoint exists.
        connection.close()
        throw IOException("USB display has no output endpoint")
    }

    private class UsbOutputStream(val connection: UsbDeviceConnection, val endpoint: UsbEndpoint) : OutputStream() {
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        override fun write(b: ByteArray, off: Int, len: Int) {
            val data = b.copyOfRange(off, off + len)
            // Each write copies the requested slice and sends it in one bulk transfer with a 1000
            // ms timeout. A negative count means the transfer failed.
            if (connection.bulkTransfer(endpoint, data, data.size, 1000) < 0) {
                throw IOException("USB display write failed")
            }
        }

        override fun close() = connection.close()
    }
}
