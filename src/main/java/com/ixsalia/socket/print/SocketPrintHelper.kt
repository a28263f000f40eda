/*
 * Adapts SocketClient's device calls to the printing model. Devices of type 1 become
 * ThirdPartyPrinter entries, connection checks go through the device's identifier, and a PrintJob
 * is sent as one byte buffer with the size of each piece. Nothing is queried while the socket
 * client itself is disconnected.
 */
package com.ixsalia.socket.print

import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterConfig
import com.ixsalia.print.model.thirdparty.ThirdPartyPrinter
import com.ixsalia.print.util.ByteArrayBuilder
import com.ixsalia.socket.SocketClient
import com.ixsalia.util.helpers.StringUtils
import java.util.ArrayList
import java.util.zip.CRC32

object SocketPrintHelper {
    @JvmField
    val instance = this

    /**
     * Gives a stable numeric id for a device string: the same path, as UTF-8 bytes, always yields
     * the same CRC32 value.
     */
    fun crc32(path: String) = CRC32().apply { update(path.toByteArray()) }.value
    fun isConnected(info: ThirdPartyPrinter) = SocketClient.checkDeviceConnectState(info.identifier).isSuccess()
    fun getPrinters(): ArrayList<ThirdPartyPrinter> {
        if (!SocketClient.isConnected()) {
            return arrayListOf()
        }
        // The display name falls back to the address when the alias is blank.
        return getSerialDevices().mapTo(arrayListOf()) {
            ThirdPartyPrinter(it.device, 1, crc32(it.device)).apply {
                name = if (StringUtils.isBlank(it.alias)) it.address else it.alias
            }
        }
    }

    /**
     * Returns whatever readDeviceData returns for the device.
     */
    fun connect(device: String) = SocketClient.readDeviceData(device)

    /** The socket server holds the device's connection: the printer is usable when it reports it connected. */
    fun connect(info: PrinterConfig): Boolean = getConnection(info.identifier).isSuccess

    fun getSerialDevices() = SocketClient.getAllConnectedDevices(1)
    fun getConnection(device: String) = SocketClient.checkDeviceConnectState(device)

    /**
     * Each content item is formatted to bytes. The sizes array keeps the piece boundaries inside
     * the joined buffer: pieces of 3 and 5 bytes give sizes [3, 5] and an 8-byte buffer. Returns 0
     * when sendPrintData reports true, otherwise 1.
     */
    fun printJob(job: PrintJob, info: ThirdPartyPrinter): Int {
        return job.contents.map { job.formatter.format(it, info) }.toTypedArray()
            .run {
                map { data -> data.size }.toIntArray() to ByteArrayBuilder(0).run {
                    forEach { data -> append(data) }
                    toByteArray()
                }
            }.run {
                SocketClient.sendPrintData(
                        second,
                        first,
                        info.identifier,
                        info.printOneSleepMillis,
                        info.sendBulkSize
                )
            }.let { if (it) 0 else 1 }
    }

    /**
     * Ignores info and depends only on whether the socket client is connected.
     */
    fun isEnabled(info: ThirdPartyPrinter): Boolean {
        return SocketClient.isConnected()
    }
}
