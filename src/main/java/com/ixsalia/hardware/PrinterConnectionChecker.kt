/*
 * Checks whether a configured printer can be reached. For a network printer it opens a TCP socket;
 * for a bonded Bluetooth printer it starts a print-manager connection and waits for a status.
 * checkPrinterAsync runs the check in a main-thread scope and reports to the callback only if the
 * checker is still open. Sockets are tracked under the instance lock, so close() can cancel the
 * scope and close any socket still connecting; after that, new checks are skipped or return false.
 */
package com.ixsalia.hardware

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterConfig
import com.ixsalia.print.model.PrinterManager
import com.ixsalia.print.model.bluetooth.BluetoothPrinter
import com.ixsalia.print.model.network.NetworkPrinter
import java.io.Closeable
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class PrinterConnectionChecker : Closeable {

    interface Callback {
        fun onResult(connected: Boolean)
    }

    /**
     * Volatile because close() can run on another thread while the IO-dispatched socket check
     * reads this flag.
     */
    @Volatile
    private var closed: Boolean = false
    private val closeables = HashSet<Closeable>()
    /**
     * SupervisorJob keeps one failed check from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun checkPrinterAsync(printer: PrinterConfig, callback: Callback) {
        if (closed) {
            return
        }
        scope.launch {
            val connected = checkPrinter(printer)
            // Checked again after the suspension, since close() may have run while the check was
            // in progress.
            if (!isClosed()) {
                callback.onResult(connected)
            }
        }
    }

    internal suspend fun checkPrinter(printer: PrinterConfig): Boolean {
        if (closed) {
            return false
        }
        return try {
            when (printer) {
                is NetworkPrinter -> {
                    withContext(Dispatchers.IO) {
                        isReachable(printer)
                    }
                }

                is BluetoothPrinter -> {
                    isBluetoothReachable(printer)
                }

                else -> false
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            false
        } catch (e: RuntimeException) {
            false
        }
    }

    private fun isReachable(printer: NetworkPrinter): Boolean {
        val socket = Socket()
        // When already closed, track has closed the socket itself.
        if (!track(socket)) {
            return false
        }
        return try {
            // The timeout is 4000 ms. If close() closes this socket mid-connect, connect throws
            // and checkPrinter returns false; a connect finishing after close() is also reported
            // as unreachable.
            socket.connect(InetSocketAddress(printer.address, printer.port), 4000)
            !closed && socket.isConnected
        } finally {
            release(socket)
        }
    }

    internal suspend fun isBluetoothReachable(printer: BluetoothPrinter): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        if (!adapter.isEnabled) {
            return false
        }
        // An invalid MAC string makes getRemoteDevice throw IllegalArgumentException, which
        // checkPrinter maps to false.
        val device: BluetoothDevice = adapter.getRemoteDevice(printer.macAddress)
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            return false
        }

        val result = CompletableDeferred<Boolean>()
        val job = PrintJob(printer).apply {
            setStatusListener(BluetoothStatusListener(result))
        }

        return try {
            // The 4000 ms limit covers both the connect call and the wait for a status; on timeout
            // the block yields null, mapped to false.
            withTimeoutOrNull(4000L) {
                withContext(Dispatchers.Main) {
                    PrinterManager.connect(job)
                }
                result.await() && !closed
            } ?: false
        } finally {
            // 取消 Deferred（如果超时或未完成）
            result.cancel()
        }
    }

    private class BluetoothStatusListener(
        private val result: CompletableDeferred<Boolean>
    ) : PrintJob.StatusListener {
        override fun onStatusChanged(job: PrintJob, status: Int) {
            // Only statuses 4 and 5 end the wait; 4 counts as reachable.
            when (status) {
                4, 5 -> {
                    result.complete(status == 4)
                }
            }
        }
    }

    @Synchronized
    private fun track(closeable: Closeable): Boolean {
        if (closed) {
            closeQuietly(closeable)
            return false
        }
        closeables.add(closeable)
        return true
    }

    @Synchronized
    private fun release(closeable: Closeable) {
        closeables.remove(closeable)
        closeQuietly(closeable)
    }

    @Synchronized
    override fun close() {
        closed = true
        scope.cancel()
        for (closeable in closeables) {
            closeQuietly(closeable)
        }
        closeables.clear()
    }

    fun isClosed() = closed

    private fun closeQuietly(closeable: Closeable) {
        try {
            // Only IOException is swallowed; other exceptions from close propagate to the caller.
            closeable.close()
        } catch (e: IOException) {
            // Ignored.
        }
    }
}
