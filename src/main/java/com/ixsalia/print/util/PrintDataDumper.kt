package com.ixsalia.print.util

import android.util.Log

/**
 * Writes the bytes of a print job to the debug log as hex, 32 bytes a line, so a job that prints
 * wrong can be read back. Long jobs are cut after MAX_BYTES.
 */
object PrintDataDumper {
    private const val TAG = "PrintData"
    private const val MAX_BYTES = 4096

    @JvmStatic
    fun dump(data: ByteArray) {
        Log.d(TAG, "${data.size} bytes")
        val end = minOf(data.size, MAX_BYTES)
        var i = 0
        while (i < end) {
            val line = StringBuilder()
            for (j in i until minOf(i + 32, end)) {
                line.append(String.format("%02X ", data[j]))
            }
            Log.d(TAG, line.toString().trimEnd())
            i += 32
        }
    }
}
