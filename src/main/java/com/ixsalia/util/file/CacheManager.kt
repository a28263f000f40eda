/*
 * Deletes and measures the app's cache. clearCache removes the internal cache directory, and also
 * the external one when external storage is mounted, through FileUtils.deleteDir. getCacheSizeText
 * adds up both trees with the recursive getDirSize and turns the byte count into text with
 * formatSize.
 */
package com.ixsalia.util.file

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

object CacheManager {
    @JvmField
    val instance = this

    /**
     * 清除缓存
     */
    fun clearCache(context: Context) {
        val cacheDir = context.cacheDir
        // The cache directory itself is removed too, not just its contents.
        FileUtils.deleteDir(cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            FileUtils.deleteDir(context.externalCacheDir!!)
        }
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSizeText(context: Context): String {
        val dirSize = getDirSize(context.cacheDir)
        return formatSize(
            (if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                dirSize + getDirSize(context.externalCacheDir)
            } else dirSize).toDouble()
        )
    }

    /**
     * 递归获得文件的大小
     */
    fun getDirSize(dir: File?): Long {
        var size: Long = 0
        try {
            // A null dir or a null listing throws here and the exception is caught. The size
            // counted so far is then returned, which is zero at the top level.
            for (value in dir!!.listFiles()) {
                size += if (value.isDirectory) {
                    getDirSize(value)
                } else {
                    value.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    private fun formatSize(size: Double): String {
        val kiloByte = size / 1024
        // Each step divides by 1024 and rounds half up to two places. For example, 1536 bytes
        // gives 1.5 KB and "1.50KB", while anything under 1024 bytes shows "0KB".
        if (kiloByte < 1) {
            return "0KB"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "GB"
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP)
            .toPlainString() + "TB")
    }
}
