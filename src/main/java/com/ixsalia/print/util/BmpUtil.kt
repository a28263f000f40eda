package com.ixsalia.print.util

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Monochrome BMP for printers: a 62-byte header (file header, info header, two-colour palette of
 * white then black) and 1-bit rows, bottom row first, each padded to 4 bytes. A pixel whose grey
 * value is below the threshold, and that is not transparent, is a black dot (bit set).
 */
object BmpUtil {

    @JvmStatic
    fun toBmpStream(bitmap: Bitmap, threshold: Int): ByteArrayInputStream {
        val width = bitmap.width
        val height = bitmap.height
        val rowBytes = (width + 31) / 32 * 4
        val dataSize = rowBytes * height
        val out = ByteArrayOutputStream(62 + dataSize)
        fun le(value: Int, bytes: Int) {
            for (i in 0 until bytes) out.write(value ushr (8 * i) and 0xff)
        }
        out.write('B'.code); out.write('M'.code)
        le(62 + dataSize, 4); le(0, 4); le(62, 4)
        le(40, 4); le(width, 4); le(height, 4); le(1, 2); le(1, 2); le(0, 4); le(dataSize, 4)
        le(0, 4); le(0, 4); le(2, 4); le(0, 4)
        le(0xffffff, 4); le(0, 4)
        val pixels = IntArray(width)
        val row = ByteArray(rowBytes)
        for (y in height - 1 downTo 0) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1)
            row.fill(0)
            for (x in 0 until width) {
                val p = pixels[x]
                val grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
                if (Color.alpha(p) >= 128 && grey < threshold) {
                    row[x / 8] = (row[x / 8].toInt() or (0x80 ushr (x % 8))).toByte()
                }
            }
            out.write(row)
        }
        return ByteArrayInputStream(out.toByteArray())
    }
}
