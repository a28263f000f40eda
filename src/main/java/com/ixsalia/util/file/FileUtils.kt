/*
 * Collects file helpers for free-space queries, creating directories, deleting recursively, and
 * copying or writing data into files. Each stream copy goes through copyStream, which reads in 4
 * KB chunks and closes the streams it is given, so callers hand over ownership of the streams they
 * pass. Most methods report failure by returning false or zero after printing the stack trace,
 * rather than throwing.
 */
package com.ixsalia.util.file

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import com.ixsalia.util.log.Logger2
import okio.buffer
import okio.sink
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {
    @JvmField
    val instance = this

    fun deleteDirByPath(dir: String) = deleteRecursive(File(dir), true)

    /**
     * 获取指定目录的可用空间
     */
    fun getAvailableKb(sDevicePath: String): Double {
        var available = 0.0
        try {
            val stat = StatFs(sDevicePath)
            val blockSize = stat.blockSize.toLong()
            val availableBlocks = stat.availableBlocks.toLong()
            // Integer division happens before the conversion to Double, so 1000 free blocks of
            // 4096 bytes give 4000.0 KB. On any error the result stays 0.0.
            available = (availableBlocks * blockSize / 1024).toDouble()
            Logger2.info("存储器剩余大小", "${available}K")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //默认转换数据大小为KB
        return available
    }
    /**
     * 创建指定文件，并让其父目录存在
     */
    fun createFileWithParents(file: File): Boolean {
        if (!ensureParentDir(file)) return false
        // An existing path counts as success even when it is a directory, so callers can't rely on
        // getting a regular file back.
        return if (file.isDirectory || file.exists()) true
        else try {
            file.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 让 指定文件的父目录存在
     */
    fun ensureParentDir(file: File): Boolean {
        // A path with no parent component has nothing to create, so it succeeds.
        val parentFile = file.parentFile ?: return true
        return parentFile.exists() || parentFile.mkdirs()
    }

    /**
     * 让 指定文件目录存在
     */
    fun ensureDir(directoryPath: File): Boolean {
        return directoryPath.exists() || directoryPath.mkdirs()
    }

    fun deleteDir(dir: File) = deleteRecursive(dir, true)

    /**
     * Deletes depth first and stops at the first child that can't be removed; anything already
     * deleted stays deleted. With deleteThisPath false the directory is emptied but kept. A plain
     * file is simply deleted, and a null listing is treated as empty.
     */
    fun deleteRecursive(dir: File, deleteThisPath: Boolean): Boolean {
        if (dir.isDirectory) {
            for (child in dir.list() ?: emptyArray()) {
                val success = deleteRecursive(File(dir, child), true)
                if (!success) {
                    return false
                }
            }
        }
        return if (deleteThisPath) dir.delete() else true
    }

    fun writeTextByPath(filePath: String, content: String) = writeText(File(filePath), content)

    fun copyUriToFile(resolver: ContentResolver, uri: Uri, target: String): Boolean {
        // A null stream from the resolver throws here. A destination that can't be opened throws
        // FileNotFoundException to the caller, unlike the other copy methods.
        val inputStream = resolver.openInputStream(uri)!!
        return copyStream(FileOutputStream(File(target)), inputStream)
    }

    fun deleteEmptyDir(folder: File): Boolean {
        if (folder.isDirectory) {
            val childList = folder.listFiles()
            // A null listing is not treated as empty, so the folder is kept and false is returned.
            if (childList != null && childList.isEmpty())
                return folder.delete()
        }
        return false
    }

    fun writeText(file: File, content: String): Boolean {
        try {
            return writeString(FileOutputStream(file), content)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    fun writeString(outputStream: OutputStream, content: String): Boolean {
        try {
            // use closes the sink, and with it outputStream, even when returning from inside the
            // block.
            outputStream.sink().buffer().use { bufferedSink ->
                bufferedSink.writeUtf8(content)
                return true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    fun copyFileByPath(destFilePath: String, sourceFilePath: String) = copyFile(File(destFilePath), File(sourceFilePath))

    fun copyFile(destFile: File, sourceFile: File): Boolean {
        var fileOutputStream: FileOutputStream? = null
        try {
            val inputStream = FileInputStream(sourceFile)
            if (!destFile.exists()) {
                destFile.createNewFile()
            }
            // If the destination can't be opened, the already opened input is closed before the
            // exception reaches the outer catch, which returns false.
            fileOutputStream = try {
                FileOutputStream(destFile)
            } catch (e: FileNotFoundException) {
                closeQuietly(inputStream)
                throw e
            }
            return copyStream(fileOutputStream, inputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    fun writeStreamByPath(destFilePath: String, sourceInputStream: InputStream) =
        writeStream(File(destFilePath), sourceInputStream)

    fun writeStream(destFile: File, sourceInputStream: InputStream): Boolean {
        return try {
            val fileOutputStream = FileOutputStream(destFile)
            copyStream(fileOutputStream, sourceInputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    fun copyStream(destOutputStream: OutputStream, sourceInputStream: InputStream): Boolean {
        val bis = BufferedInputStream(sourceInputStream)
        val bos = BufferedOutputStream(destOutputStream)
        try {
            val buff = ByteArray(1024 * 4)
            var len: Int
            while ((bis.read(buff)).also { len = it } != -1) {
                bos.write(buff, 0, len)
            }
            // The source is closed first. If that close throws, the outer catch closes it again
            // quietly together with the destination.
            bis.close()
            try {
                // Closing bos flushes its buffer into destOutputStream and closes it. A failure
                // here is logged and returns false.
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                closeQuietly(destOutputStream)
                return false
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            closeQuietly(bis)
            closeQuietly(destOutputStream)
        }
        return false
    }

    private fun closeQuietly(stream: Closeable) {
        try {
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun copyFileByPath(context: Context, destFile: String, sourceFile: String) =
        copyFileWithContext(context, File(destFile), File(sourceFile))

    fun copyFileWithContext(context: Context, destFile: File, sourceFile: File): Boolean {
        var fileInputStream: FileInputStream? = null
        try {
            // A missing source returns false before any stream is opened.
            if (sourceFile.exists())
                fileInputStream = FileInputStream(sourceFile)
            else return false
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }
        return copyStreamToStorage(context, destFile, fileInputStream)
    }

    fun copyStreamToStorage(
        context: Context,
        destFile: File,
        sourceInputStream: FileInputStream
    ): Boolean {
        return try {
            if (!destFile.exists())
                ExternalStorageHelper.instance.canWriteDir(context, destFile)
            val fileOutputStream =
                ExternalStorageHelper.instance.openOutputStream2(context, destFile)
            // When the helper gives no stream, the source must be closed here because copyStream
            // never receives it.
            if (fileOutputStream != null) {
                copyStream(fileOutputStream, sourceInputStream)
            } else {
                closeQuietly(sourceInputStream)
                false
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    fun getExternalAvailableMb(): Long {
        val path: File = Environment.getExternalStorageDirectory()
        val sf = StatFs(path.path)
        val blockSize: Long = sf.blockSize.toLong()
        val freeBlocks: Long = sf.availableBlocks.toLong()
        val allBlocks: Long = sf.blockCount.toLong()
        val retsize: Long = freeBlocks * blockSize
        // Shifting right by 20 divides by 1,048,576, so 2560 free blocks of 4096 bytes give 10 MB,
        // with any remainder dropped.
        return retsize shr 20
    }
}
