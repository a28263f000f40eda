package com.ixsalia.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.WriterException
import com.ixsalia.util.barcode.qrcode.QrCodeHelper

/** QR code pictures, in black or in the given colour on white. */
object QrCodeUtil {
    @JvmStatic
    @Throws(WriterException::class) // the label designer's barcode item catches it
    fun createQrCode(content: String?, size: Int): Bitmap? = QrCodeHelper.encodeQrCode(content, size)

    @JvmStatic
    fun createQrCode(content: String?, size: Int, color: Int): Bitmap? =
        QrCodeHelper.encodeQrCodeWithColors(content, size, color, Color.WHITE)

    @JvmStatic
    fun createBitmap(content: String?, size: Int): Bitmap? = QrCodeHelper.encodeQrCode(content, size)
}
