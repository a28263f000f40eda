/*
 * Loads, scales and saves Android bitmaps through stateless helpers. decodeSampled decodes twice:
 * the first pass reads only the image size, which sets a subsampling factor for the second pass
 * that reads the pixels, and it retries once with another pixel format when memory runs out.
 */
package com.ixsalia.util.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    /**
     * Exposes the object itself as a static field so Java callers can write BitmapUtils.instance.
     */
    @JvmField
    val instance = this

    /**
     * Returns false and prints the stack trace when opening or writing the file throws; use closes
     * the stream either way.
     */
    fun saveAsPng(bmp: Bitmap, path: String): Boolean {
        return try {
            FileOutputStream(path).use { out ->
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun decodeFile(file: File): Bitmap {
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    fun scaleBitmap(bitmap: Bitmap, scale: Float): Bitmap {
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        // Both axes get the same factor, so scale 0.5 turns a 400x300 bitmap into 200x150; true
        // turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun decodeSampled(srcPath: String): Bitmap? {
        return try {
            /**
             * 1. 缩放图片
             */

            val options = BitmapFactory.Options()
            // With this flag the first decode only fills outWidth and outHeight, so the size is
            // known before any pixel memory is used.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(srcPath, options)
            options.inJustDecodeBounds = false
            var w = options.outWidth
            var h = options.outHeight
            var sampleSize = 1
            // Integer division caps wide images near 768 and tall ones near 1366, e.g. 2000x1000
            // gives 2000 / 768 = 2.6, truncated to 2; square images keep 1.
            if (w > h && w > 768) {
                //宽图
                sampleSize = (options.outWidth / 768f).toInt()
            } else if (w < h && h > 1366) {
                //长图
                sampleSize = (options.outHeight / 1366f).toInt()
            }
            if (sampleSize <= 0) {
                sampleSize = 1
            }
            options.inSampleSize = sampleSize
            // 采用RGB_565来减小图片占用的空间
            options.inPreferredConfig = Bitmap.Config.RGB_565
            // 允许被系统回收
            options.inPurgeable = true
            // 允许独立指向存储空间中已经加载过的图片
            options.inInputShareable = true
            /**
             * 2. 内存溢出时的规避方案
             */
            try {
                BitmapFactory.decodeFile(srcPath, options)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                // 当采取RGB_565采样时出现内存溢出时，使用ARGB_4444采样
                options.inPreferredConfig = Bitmap.Config.ARGB_4444
                BitmapFactory.decodeFile(srcPath, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
