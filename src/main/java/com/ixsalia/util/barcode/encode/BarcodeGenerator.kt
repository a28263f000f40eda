package com.ixsalia.util.barcode.encode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

/**
 * Code 128 pictures made with ZXing (the library the app's QR codes use). Written from the label
 * designer's calls (not in the first commit).
 */
object BarcodeGenerator {
    /**
     * A black-on-white Code 128 picture of width x height pixels with [margin] quiet modules, or
     * null when the content can't be coded (empty, or not Code 128 characters). [withText]: the
     * only caller passes false and draws the content under the code itself.
     */
    fun createCode128Image(context: Context, content: String?, width: Int, height: Int, margin: Int, withText: Boolean): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        val matrix = try {
            MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, mapOf(EncodeHintType.MARGIN to margin))
        } catch (e: Exception) {
            return null
        }
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.RGB_565)
    }
}
