/*
 * Appends text to a log file that is opened lazily on the first write and released by close. TypeA
 * and TypeB only supply the type number used in the file name.
 */
package com.ixsalia.db.util

import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter

sealed class LogWriter(private val type: Int) {
    private lateinit var file: File
    private var stream: FileOutputStream? = null
    private var writer: PrintWriter? = null

    fun write(conent: CharSequence) {
        // After close nulls both fields, the next write opens a new file, named with a fresh
        // timestamp.
        if (stream == null || writer == null) {
            this.open()
        }
        writer!!.print(conent)
        // Flushing each write puts the text in the file at once.
        writer!!.flush()
    }

    // Opens a new log file in append mode
    fun open() {
        file = File(getLogDirectory(), buildFileName(type))
        stream = FileOutputStream(file, true)
        writer = PrintWriter(stream)
    }

    fun close() {
        writer?.close()
        stream?.close()
        writer = null
        stream = null
    }

    data class TypeA (private val a:Int):LogWriter(a)
    data class TypeB (private val b:Int):LogWriter(b)

}
