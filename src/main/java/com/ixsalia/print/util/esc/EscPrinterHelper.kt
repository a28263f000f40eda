/*
 * Drives one shared ESCPrinter instance, and only on devices whose Build.MODEL equals
 * printerModel. connect opens the printer and sends two setup commands. printJob then walks every
 * item of every content and sends a bitmap, raw command bytes or styled text for each one.
 * disconnect closes the printer. The state shared between calls is the printer field plus the
 * ESCCommand arrays, whose byte at index 2 is overwritten before each send. connect must succeed
 * before printJob, because printJob returns 1 and sends nothing while no printer is open.
 */
package com.ixsalia.print.util.esc

import android.graphics.Bitmap
import android.os.Build
import android.text.Layout
import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterConfig
import com.ixsalia.print.model.thirdparty.ThirdPartyPrinter
import com.ixsalia.print.util.BmpUtil
import com.ixsalia.print.util.ThreadUtil
import com.ixsalia.util.StringUtils
import com.landetia.sdk.ESCCommand
import com.landetia.sdk.ESCPrinter

/**
 * Opens, writes to and closes the built-in ESC printer of the JL005A model
 * through the upos SDK.
 */
object EscPrinterHelper {
    /**
     * Stays null until connect opens the printer, and is set back to null when opening fails.
     */
    private var printer: ESCPrinter? = null
    /**
     * Only an exact, case-sensitive match with Build.MODEL counts as the built-in printer being
     * present.
     */
    private var printerModel: String = "JL005A"

    fun disconnect() {
        try {
            printer?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isPrinterModel(): Boolean = Build.MODEL == printerModel

    /**
     * Returns an empty list on any other device, and otherwise a single fixed entry for the
     * built-in printer.
     */
    fun getPrinters(): ArrayList<ThirdPartyPrinter> {
        if (!isPrinterModel()) {
            return ArrayList()
        }
        val list = ArrayList<ThirdPartyPrinter>()
        list.add(
            ThirdPartyPrinter(
                "ThirdParty_0",
                0,
                0L
            ).apply { name = "ESC Printer" }
        )
        return list
    }

    /**
     * Answers by calling open() again on the current instance and treating a non-negative result
     * as connected.
     */
    fun isConnected(info: ThirdPartyPrinter): Boolean {
        if (printer == null) {
            return false
        }
        return printer!!.open() >= 0
    }

    /**
     * Closes any earlier instance first and then opens a new one. The two setup commands go out
     * only after a successful open, with byte 2 of ESC_Mn set to 0 and byte 2 of ESc_gray set to
     * 8.
     */
    fun connect(printInfo: PrinterConfig): Boolean {
        disconnect()
        printer = ESCPrinter()
        val failed = printer!!.open() < 0
        if (!failed) {
            ESCCommand.ESC_Mn[2] = 0
            printer!!.sendCmd(ESCCommand.ESC_Mn)
            ESCCommand.ESc_gray[2] = 8
            printer!!.sendCmd(ESCCommand.ESc_gray)
        } else {
            printer = null
        }
        return !failed
    }

    /**
     * Sends each item as soon as it is reached, so output order follows job.contents and then each
     * content's items. Returns 0 once connected, even when a bitmap could not be converted.
     */
    fun printJob(job: PrintJob, printer: ThirdPartyPrinter): Int {
        if (this.printer == null) {
            return 1
        }

        // Per-job counter sent with each bitmap; it starts at 0 and rises by one only for bitmaps
        // actually sent.
        var tag = 0
        for (content in job.contents) {
            for (item in content.items) {
                if (item.isBitmap) {
                    val origin = item.bitmap
                    // 52 is the print width passed to toBmpImage. A null result, from a missing
                    // bitmap or a conversion error, sends nothing for this item.
                    val bmpImage = toBmpImage(origin, 52)
                    if (bmpImage != null) {
                        this.printer!!.sendBitmap(
                            tag++,
                            bmpImage.width,
                            bmpImage.height,
                            bmpImage.bmpData
                        )
                    }
                    continue
                } else if (item.isLine) {
                    continue
                } else if (item.isDivider) {
                    continue
                } else if (item.isQrCode) {
                    continue
                } else if (item.isPicture) {
                    continue
                } else if (item.kind == 0) {
                    // kind 0 carries raw command bytes
                    this.printer!!.sendCmd(item.payload as ByteArray)
                    continue
                } else {
                    // Byte 2 of ESC_Mn is set to 1 before every text item, whereas connect left it
                    // at 0.
                    ESCCommand.ESC_Mn[2] = 1
                    this.printer!!.sendCmd(ESCCommand.ESC_Mn)
                    when (item.alignment) {
                        Layout.Alignment.ALIGN_NORMAL -> {
                            // Normal alignment turns centred only when the text starts and ends
                            // with spaces in balanced amounts. For example, "  Total " has 2
                            // leading spaces and 1 trailing space, so it is centred; text with no
                            // leading space stays left.
                            if (StringUtils.isEmpty(item.text) || !item.text!!.startsWith(" ")) {
                                ESCCommand.ESC_a[2] = 0
                            } else if (item.text!!.endsWith(" ") && isCentered(item.text!!)) {
                                ESCCommand.ESC_a[2] = 1
                            } else {
                                ESCCommand.ESC_a[2] = 0
                            }
                        }
                        Layout.Alignment.ALIGN_OPPOSITE -> {
                            ESCCommand.ESC_a[2] = 2
                        }
                        Layout.Alignment.ALIGN_CENTER -> {
                            ESCCommand.ESC_a[2] = 1
                        }
                        // ALIGN_LEFT and ALIGN_RIGHT are hidden platform values that no content uses.
                        else -> {}
                    }
                    // ESC_a is a shared array, so for an alignment not handled above, byte 2 keeps
                    // the value set by the previous text item.
                    this.printer!!.sendCmd(ESCCommand.ESC_a)

                    if (item.isItalic && item.isUnderline) {
                        ESCCommand.ESC_GSn[2] = 3
                    } else if (item.isItalic) {
                        ESCCommand.ESC_GSn[2] = 1
                    } else if (item.isUnderline) {
                        ESCCommand.ESC_GSn[2] = 2
                    } else {
                        ESCCommand.ESC_GSn[2] = 0
                    }
                    this.printer!!.sendCmd(ESCCommand.ESC_GSn)

                    // Trimming strips the spaces used above to pick the alignment, so only the
                    // visible text is sent. Blank text is sent as a single newline.
                    if (StringUtils.isEmpty(item.text!!.trim())) {
                        this.printer!!.sendContent("\n")
                    } else {
                        this.printer!!.sendContent(item.text!!.trim())
                    }
                }
            }
        }
        return 0
    }

    fun setDensity(density: Int) {

    }

    fun setAddress(address: String?) {

    }

    /**
     * leadingSpaces holds all whitespace that trim removes from both ends, while leadingSpaces2
     * counts only the leading ' ' characters, so their difference is the trailing count. Returns
     * true when leading and trailing differ by at most one: "  ab " gives 2 and 1 (true), while "
     * ab " gives 3 and 1 (false).
     */
    private fun isCentered(text: String): Boolean {
        val trimmed = text.trim()
        val leadingSpaces = text.length - trimmed.length
        var leadingSpaces2 = 0
        for (i in 0 until text.length) {
            if (text[i] == ' ') {
                leadingSpaces2++
            } else {
                break
            }
        }
        return Math.abs(leadingSpaces2 - (leadingSpaces - leadingSpaces2)) <= 1
    }

    /**
     * Scales the bitmap down to the width from ThreadUtil.mmToPixel, converts it through BmpUtil,
     * and returns the header width and height with the pixel bytes. A failure in either step
     * returns null.
     */
    private fun toBmpImage(inBitmap: Bitmap?, printWidth: Int): BmpImage? {
        if (inBitmap == null) {
            return null
        }
        var bitmap: Bitmap = inBitmap
        try {
            // A printWidth of 0 falls back to 58. Bitmaps already narrower than the limit keep
            // their size and are never enlarged.
            val width = ThreadUtil.mmToPixel(if (printWidth == 0) 58 else printWidth)
            if (bitmap.width > width) {
                // Keeps the aspect ratio. For example, with a 400-pixel limit an 800x600 bitmap
                // gets a rate of 0.5 and becomes 400x300, with the height truncated by toInt.
                val rate1 = width.toDouble() / bitmap.width.toDouble()
                val height = (bitmap.height * rate1).toInt()
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            }
        } catch (e: Exception) {
            return null
        }
        try {
            val s = BmpUtil.toBmpStream(ThreadUtil.convertBitmap(bitmap), 128)
            val buf = ByteArray(4)
            // A BMP stores its width as a 4-byte little-endian value at offset 18 and its height
            // at offset 22. reset() rewinds after each read, so every skip counts from the start
            // of the stream.
            s.skip(18)
            s.read(buf)
            val oWidth = readLeInt(buf)
            s.reset()
            s.skip(22)
            s.read(buf)
            val oHeight = readLeInt(buf)
            s.reset()
            // Everything after the first 62 bytes is kept as pixel data, with the array sized from
            // available() before the skip.
            val oData = ByteArray(s.available() - 62)
            s.skip(62)
            s.read(oData)
            return BmpImage(oWidth, oHeight, oData)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Builds an Int from four little-endian bytes. Masking with 0xff stops negative bytes from
     * sign-extending, so bytes 0x80 0x01 0x00 0x00 give 384.
     */
    private fun readLeInt(buf: ByteArray): Int {
        return (0xff and buf[0].toInt()) or
            ((0xff and buf[1].toInt()) shl 8) or
            ((0xff and buf[2].toInt()) shl 16) or
            ((0xff and buf[3].toInt()) shl 24)
    }
}
