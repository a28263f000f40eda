package com.ixsalia.util.barcode.qrcode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.WriterException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/** Makes QR code images (zxing) and reads them back. */
object QrCodeHelper {

    /** A [size]×[size] QR code of [content], black on white; null for empty content. */
    @JvmStatic
    @Throws(WriterException::class)
    fun encodeQrCode(content: String?, size: Int): Bitmap? = encodeQrCodeWithColors(content, size, Color.BLACK, Color.WHITE)

    @JvmStatic
    fun encodeQrCodeWithColors(content: String?, size: Int, foreground: Int, background: Int): Bitmap? {
        if (content.isNullOrEmpty() || size <= 0) return null
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                pixels[y * size + x] = if (matrix.get(x, y)) foreground else background
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    /** The text of the QR code in [bitmap], or "" when none is found. */
    @JvmStatic
    fun decodeQrCode(bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return try {
            val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
            QRCodeReader().decode(binary, mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8")).text ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** Reads [bitmap] scaled by [scale] (0.5 halves it), which helps with large or blurred codes. */
    @JvmStatic
    fun decodeScaledQrCode(bitmap: Bitmap?, scale: Float): String {
        if (bitmap == null || scale <= 0f) return ""
        if (scale == 1f) return decodeQrCode(bitmap)
        val w = (bitmap.width * scale).toInt().coerceAtLeast(1)
        val h = (bitmap.height * scale).toInt().coerceAtLeast(1)
        return decodeQrCode(Bitmap.createScaledBitmap(bitmap, w, h, true))
    }

    /**
     * Saves a [size]×[size] PNG of a QR code at [target]. [source] is the code's image: a file, or
     * an http(s) address to download it from. Returns whether the file was written.
     */
    @JvmStatic
    fun saveQrCodeFromUrl(source: String?, target: String?, size: Int): Boolean {
        if (source.isNullOrEmpty() || target.isNullOrEmpty() || size <= 0) return false
        return try {
            val original = if (source.startsWith("http://") || source.startsWith("https://")) download(source)
            else BitmapFactory.decodeFile(source)
            original ?: return false
            val scaled = Bitmap.createScaledBitmap(original, size, size, true)
            val file = File(target)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun download(address: String): Bitmap? {
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        return try {
            if (connection.responseCode != 200) null else connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
    }
}
