/*
 * Copies local files onto a USB mass storage device through libaums and finds folders and files on
 * it by slash-separated paths. A save goes through findUsbDevice to pick a device, getRootFolder
 * to initialise it and take the first partition's root, resolvePath to walk or create each folder,
 * and saveFileTo to stream the bytes. getRootFolder calls init on every use, and saveFileToUsbPath
 * closes the device when it finishes. Most methods print exceptions and return false or null;
 * resolvePath and findChild let IOException escape.
 */
package com.ixsalia.util.file

import android.content.Context
import android.os.Build
import com.github.mjdev.libaums.UsbMassStorageDevice
import com.github.mjdev.libaums.fs.UsbFile
import com.github.mjdev.libaums.fs.UsbFileOutputStream
import com.ixsalia.util.UtilApplication
import com.ixsalia.util.helpers.StringUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * USB 文件读写工具类
 * 提供USB设备的文件读写操作功能
 */
object UsbFileHelper {
    /**
     * Exposes the object itself as a static field, so Java callers can write
     * UsbFileHelper.instance.
     */
    @JvmField
    val instance = this


    /**
     * 解析 USB 文件夹路径，支持多级路径
     * @param usbFile 要解析路径的 usb 文件夹
     * @param path 路径字符串，用 / 来间隔
     * @return 路径对应的 USB 文件夹，不存在的文件夹会被新建
     */
    @Throws(IOException::class)
    fun resolvePath(usbFile: UsbFile, path: String): UsbFile {
        return if (StringUtils.isBlank(path)) {
            // 路径为空时直接使用传入的文件夹
            usbFile
        } else {
            // 逐级遍历文件夹，判断是否已有该文件夹，如果有则使用它，如果没有则新建
            path.split("/").fold(usbFile) { folder, folderName ->
                val usbDeviceFile = findChild(folder, folderName)
                // findChild returns true with the existing child, otherwise a new directory is
                // made. For "a/b" when only "a" exists, "a" is reused and "b" is created inside
                // it.
                if (usbDeviceFile.first) {
                    usbDeviceFile.second
                } else {
                    folder.createDirectory(folderName)
                }
            }
        }
    }

    /**
     * 递归查找文件
     * 支持多级路径查找，例如：myface/abc.png
     * @param usbFolder 文件夹
     * @param path 文件路径
     * @return 找到的文件对象，如果未找到返回null
     */
    fun findFile(usbFolder: UsbFile, path: String): UsbFile? {
        try {
            // Takes the first segment and recurses on the rest. For "myface/abc.png", index is 6,
            // name is "myface", and the search continues with "abc.png" inside that folder. The
            // first entry with a matching name wins. Returns null if any segment is missing or
            // listing throws.
            val index = path.indexOf("/")
            val name = if (index < 0) {
                path
            } else {
                path.substring(0, index)
            }
            for (file in usbFolder.listFiles()) {
                if (file.name == name) {
                    return if (index >= 0) {
                        findFile(file, path.substring(index + 1, path.length))
                    } else {
                        file
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 保存文件到指定文件夹，文件名使用原文件名
     * @param targetFile 要保存的文件
     * @param saveFolder 目标文件夹
     * @param readUDiskListener 进度监听器
     * @return 是否保存成功
     */
    fun saveFileToFolder(targetFile: File, saveFolder: UsbFile, readUDiskListener: ReadUDisk.ProgressListener?): Boolean {
        val fileName = targetFile.name
        return saveFileTo(targetFile, saveFolder, readUDiskListener, fileName)
    }

    /**
     * 保存文件到指定文件夹，可指定文件名
     * @param targetFile 要保存的文件
     * @param saveFolder 目标文件夹
     * @param readUDiskListener 进度监听器
     * @param fileName 保存的文件名
     * @return 是否保存成功
     */
    fun saveFileTo(
        targetFile: File,
        saveFolder: UsbFile,
        readUDiskListener: ReadUDisk.ProgressListener?,
        fileName: String
    ): Boolean {
        var outputStream: UsbFileOutputStream? = null
        var inputStream: FileInputStream? = null
        // Stays true unless flush or close of the USB stream fails. The method returns it after a
        // normal copy.
        var flushed = true
        try {
            inputStream = FileInputStream(targetFile)
            // 判断 usb 文件夹下是否存在这个文件，如果存在，就删了它。我们是要保持最新的
            saveFolder.listFiles().findLast {
                it.name == fileName
            }?.delete()
            val usbDeviceFile = saveFolder.createFile(fileName)
            // available() is used as the total size for percent. With 20000 bytes, the first
            // 8192-byte read gives 8192*100/20000 = 40. toLong keeps len*100 from overflowing Int
            // on large files. For an empty file, read returns -1 at once, so there is no division
            // by zero.
            val available = inputStream.available()
            var read: Int
            var len = 0
            outputStream = UsbFileOutputStream(usbDeviceFile)
            val buffer = ByteArray(1024 * 8)
            while (inputStream.read(buffer).also { read = it } != -1) {
                outputStream.write(buffer, 0, read)
                len += read
                readUDiskListener?.onProgress((len.toLong() * 100 / available).toInt())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The finally block still runs before this false is returned.
            return false
        } finally {
            try {
                // Flushes before closing. A failure in either step turns the result false even
                // though all bytes were written.
                outputStream?.flush()
            } catch (e: Exception) {
                e.printStackTrace()
                flushed = false
            }
            inputStream?.close()
            try {
                outputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                flushed = false
            }
        }
        return flushed
    }

    /**
     * 获取USB设备的根文件夹
     * @param device USB设备对象
     * @return 根文件夹对象，如果获取失败返回null
     */
    fun getRootFolder(device: UsbMassStorageDevice): UsbFile? {
        return try {
            // Only the first partition is used. A device with no partitions throws here and yields
            // null.
            device.init()
            val partition = device.partitions[0]
            val root = partition.fileSystem.rootDirectory
            root
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取指定USB设备的根文件夹
     * @param rootFolderUsbFile USB设备对象
     * @return 根文件夹对象，如果获取失败返回null
     */
    fun findRootFolder(rootFolderUsbFile: UsbMassStorageDevice): UsbFile? {
        try {
            // Only delegates to getRootFolder, so a null root stays null.
            val folder = getRootFolder(rootFolderUsbFile)
            if (folder != null) {
                return folder
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 查找子文件夹
     * @param usbDeviceFile 父文件夹
     * @param name 子文件夹名称
     * @return Pair<Boolean, UsbFile> 是否找到，找到则返回子文件夹，未找到则返回父文件夹
     */
    @Throws(IOException::class)
    fun findChild(usbDeviceFile: UsbFile, name: String): Pair<Boolean, UsbFile> {
        // When nothing matches, the parent is returned, so second is never null. Callers must
        // check first to tell the two cases apart.
        for (childFile in usbDeviceFile.listFiles()) {
            if (childFile.name == name) {
                return Pair(true, childFile)
            }
        }
        return Pair(false, usbDeviceFile)
    }

    /**
     * 判断是否应该使用USB访问
     * @param context 上下文
     * @param rootFolder 根文件夹路径
     * @return 是否应该使用USB访问
     */
    fun shouldUseUsbAccess(context: Context, rootFolder: String): Boolean {
        // True only on API 26 to 29, when no tree URI is saved for rootFolder, at least one
        // external SD card path is found, and ReadUDisk reports a storage device.
        if (StringUtils.isBlank(rootFolder)) {
            return false
        } else if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
            StringUtils.isBlank(ExternalStorageHelper.instance.getSavedTreeUri(context, rootFolder))
        ) {
            // 安卓 8，9，10，查找到SD卡而且有USB设备才算
            return if (ExternalStorageHelper.instance.getExternalSdCardPaths(context, true).isEmpty()) {
                return false
            } else {
                return UtilApplication.getReadUDisk()?.getStorageDevices()?.isNotEmpty() == true
            }
        } else {
            return false
        }
    }

    /**
     * 查找USB设备
     * @param rootFolder 根文件夹路径
     * @return USB设备对象，如果查找失败返回null
     */
    fun findUsbDevice(rootFolder: String): UsbMassStorageDevice? {
        // Below API 26 no device is ever returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        try {
            val usbs: Array<UsbMassStorageDevice>? = UtilApplication.getReadUDisk()?.getStorageDevices()
            // No devices falls through to the final null.
            if (usbs == null || usbs.isEmpty()) {
                // 没有 USB 设备
            } else if (usbs.size == 1) {
                // 只有一个设备，直接使用它
                return usbs[0]
            } else {
                // 根据根目录记录的序列号来选择，如果没有记录，就用第一个
                var serialNumber: String? = null
                val serialMap = UtilApplication.getPathToSerial()
                // With several devices and no serial recorded for rootFolder, the first device is
                // used.
                if (serialMap.isEmpty() || !serialMap.containsKey(rootFolder)) {
                    return usbs[0]
                }
                val serial = serialMap[rootFolder]!!
                var matchedUsb: UsbMassStorageDevice? = null
                // Devices with a blank serial are skipped. The last device whose serial matches is
                // kept, and if none matches the result is null.
                for (usb3 in usbs) {
                    // This branch is always taken, because the API 26 check above has already
                    // returned for lower versions.
                    serialNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        usb3.usbDevice.serialNumber
                    } else {
                        ""
                    }
                    if (StringUtils.isBlank(serialNumber)) {
                        continue
                    }
                    if (serial == serialNumber) {
                        matchedUsb = usb3
                    }
                }
                return matchedUsb
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 保存文件到USB路径
     * @param rootFolder 根文件夹路径
     * @param targetFile 要保存的文件
     * @param path 保存路径
     * @return 是否保存成功
     */
    fun saveFileToUsbPath(rootFolder: String, targetFile: File, path: String): Boolean {
        val usbDevice = findUsbDevice(rootFolder)
        if (usbDevice != null) {
            try {
                // "photos/a.png" splits into dir "photos" and name "a.png". A path with no slash
                // is saved under the root with the whole path as its name.
                val lastIndex = path.lastIndexOf("/")
                val isSuccess = if (lastIndex > 0) {
                    saveFileToDevice(usbDevice, targetFile, path.substring(0, lastIndex), path.substring(lastIndex + 1, path.length))
                } else {
                    saveFileToDevice(usbDevice, targetFile, "", path)
                }
                return isSuccess
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs after the return value is computed, so the device is closed on success and
                // on failure.
                usbDevice.close()
            }
        }
        return false
    }

    /**
     * 保存文件到指定USB设备的指定路径
     * @param usbMassStorageDevice USB设备对象
     * @param targetFile 要保存的文件
     * @param dirPath 保存路径
     * @param fileName 文件名（可选，为空时使用原文件名）
     * @return 是否保存成功
     */
    fun saveFileToDevice(usbMassStorageDevice: UsbMassStorageDevice, targetFile: File, dirPath: String, fileName: String): Boolean {
        return try {
            val rootFolder = getRootFolder(usbMassStorageDevice)
            if (rootFolder != null) {
                // Missing folders on dirPath are created rather than treated as failure.
                val folder = resolvePath(rootFolder, dirPath)
                if (folder != null) {
                    // A blank fileName falls back to targetFile's own name.
                    if (StringUtils.isBlank(fileName)) {
                        // 把文件复制到 U 盘内
                        saveFileToFolder(targetFile, folder, null)
                    } else {
                        // 用指定的文件名来存储
                        saveFileTo(targetFile, folder, null, fileName)
                    }
                } else {
                    false
                }
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取指定USB设备上的指定路径的文件夹
     * @param usbDevice USB设备对象
     * @param path 文件夹路径
     * @return 文件夹对象，如果获取失败返回null
     */
    fun getFolderOnDevice(usbDevice: UsbMassStorageDevice?, path: String): UsbFile? {
        if (usbDevice == null) {
            return null
        } else {
            // A blank path means the device root.
            if (StringUtils.isBlank(path)) {
                return findRootFolder(usbDevice)
            }
            try {
                val rootFolder = getRootFolder(usbDevice) ?: return null
                // Unlike resolvePath, this only looks up and creates nothing, so a missing path
                // gives null.
                return findFile(rootFolder, path)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
