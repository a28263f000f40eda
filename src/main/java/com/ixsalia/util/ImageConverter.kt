/*
 * Decodes an image file, rewrites that same source file as PNG, then saves a WEBP copy to the
 * target file; an undecodable source raises IOException before anything is written.
 */
package com.ixsalia.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ImageConverter {

    @Throws(IOException::class)
    fun convertImage(sourceFile: File, targetFile: File) {
        // 读取图片文件
        val inputStream: InputStream = FileInputStream(sourceFile)
        val bitmap = BitmapFactory.decodeStream(inputStream)
        inputStream.close()
        if (bitmap == null) throw IOException("Unable to decode image: " + sourceFile.path)

        System.currentTimeMillis()
        // The PNG output overwrites sourceFile itself, so its original bytes are gone after this
        // call.
        val pngFile: File = sourceFile
        val fos = FileOutputStream(pngFile)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.close()

        System.currentTimeMillis()

        val fos2 = FileOutputStream(targetFile)
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos2)
        fos2.close()
    }
}
