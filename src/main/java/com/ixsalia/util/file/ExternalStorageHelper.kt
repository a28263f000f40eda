/*
 * Finds external and removable storage roots on different Android versions and reads, writes,
 * checks and deletes files on them, falling back to a document tree when plain File access is not
 * enough. Root discovery picks a strategy by SDK level: app-specific external dirs on 8.0+,
 * /mnt/media_rw entries plus a reflected StorageManager volume list on 5.0 to 7.1, and the volume
 * list alone below that. findExtSdCardRoot matches a file's canonical path against the removable
 * roots, and getDocumentFile walks down from the tree Uri that saveTreeUri stored in default
 * shared preferences under that root string. The stream, write-check and delete methods call
 * hasMediaRwContent first and use plain File access whenever it returns true.
 */
package com.ixsalia.util.file

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.os.storage.StorageManager
import android.preference.PreferenceManager
import androidx.documentfile.provider.DocumentFile
import com.ixsalia.util.log.Logger2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException

/**
 * 外置存储管理类
 */
object ExternalStorageHelper {
    /**
     * Exposes the object itself as a static field so Java callers can write
     * ExternalStorageHelper.instance.
     */
    @JvmField
    val instance = this


    /**
     * Tag for the Logger2 calls in canWriteToRoot and saveTreeUri.
     */
    private val logTag = ExternalStorageHelper::class.java.simpleName

    /**
     * Derives volume roots by cutting each app-specific external dir at "/Android/data". For
     * example, /storage/A221-1501/Android/data/pkg/files/external becomes /storage/A221-1501. With
     * removable true, the entry equal to the primary app dir is skipped, so only the other volumes
     * remain. With false, every non-null entry is kept.
     */
    @TargetApi(19)
    fun getExternalSdCardPaths(context: Context, removable: Boolean): ArrayList<String> {
        val paths = ArrayList<String>()

        for (file in context.getExternalFilesDirs("external")) {
            // Marks the entry that is the same directory as the primary app-specific external dir.
            val application = if (file == context.getExternalFilesDir("external")) true else false
            // Entries can be null for volumes that are not currently available, so they are
            // skipped.
            if (file != null && (!application || !removable)) {
                val absolutePath = file.absolutePath
                val index = absolutePath.indexOf("/Android/data")
                // A path without the "/Android/data" segment cannot be cut to a root, so it is
                // only logged.
                if (index < 0) {
                    Logger2.debug("getExtSdCardPaths", "Unexpected external file dir: " + file.absolutePath)
                } else {
                    val path = absolutePath.substring(0, index)
                    var canonicalPath: String
                    // The canonical form lets findExtSdCardRoot compare it with canonical file
                    // paths. If resolving fails, the uncut raw prefix is used instead.
                    try {
                        canonicalPath = File(path).canonicalPath
                    } catch (e: IOException) {
                        canonicalPath = path
                    }

                    paths.add(canonicalPath)
                }
            }
        }

        // The fixed fallback is added only when all volumes were requested. A removable request
        // can therefore return an empty list.
        if (paths.isEmpty() && !removable) {
            paths.add("/storage/sdcard1")
        }

        return paths
    }

    /**
     * Reads the hidden volume list through reflection and wraps each element in
     * StorageVolumeProxy. Only volumes whose mount file is readable are kept. removable true keeps
     * only removable volumes, and false keeps all of them. Reflection errors are not caught here
     * and reach the caller.
     */
    fun getVolumePaths(context: Context, removable: Boolean): ArrayList<String> {
        val paths = ArrayList<String>()
        val mStorageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

        val storageVolumeProxies: Array<StorageVolumeProxy?>
        // The result is an array of a hidden type, so its length and elements are read through
        // java.lang.reflect.Array.
        val volumes = StorageManager::class.java.getMethod("getVolumeList").invoke(mStorageManager)

        val length = java.lang.reflect.Array.getLength(volumes)
        storageVolumeProxies = arrayOfNulls(length)
        for (i in 0..< length) {
            val storageVolume = java.lang.reflect.Array.get(volumes, i)
            storageVolumeProxies[i] = StorageVolumeProxy(storageVolume)
        }
        for (storageVolumeProxy in storageVolumeProxies) {
            if (storageVolumeProxy == null) {
                continue
            }

            // For example, a readable internal volume is kept when removable is false and dropped
            // when it is true.
            if (storageVolumeProxy.isRemovable() || !removable) {
                val mountedFile = storageVolumeProxy.getPathFile()
                if (mountedFile.canRead()) {
                    paths.add(storageVolumeProxy.getPath())
                }
            }
        }

        return paths
    }


    /**
     * 扩展：获得 OutputStream
     *
     * @param context
     * @param destFile 目标文件
     * @return [ParcelFileDescriptor.AutoCloseOutputStream]
     */
    fun openOutputStream2(context: Context, destFile: File): FileOutputStream? {
        // Opens a plain FileOutputStream when media_rw content exists, when the write probe
        // succeeds, or when the file lies outside every removable root. Otherwise it resolves the
        // document file, creating it as a file if it is missing, and opens it through the content
        // resolver. Returns null when no tree Uri is saved or the document is not writable. The
        // probe runs only when hasMediaRwContent is false, and it can create and delete the file
        // as a side effect.
        var destOut: FileOutputStream? = null

        if (hasMediaRwContent() || ensureWritable(destFile) || !isUnderExtSdCard(destFile, context)) {
            // 有 /mnt/media_rw 或者 destFile 可写 或 destFile 非扩展区域，则可以直接写入
            destOut = FileOutputStream(destFile)
        } else {
            // 针对扩展区域，先检查是否有该目录
            val documentFile = getDocumentFile(destFile, false, context) ?: return null
            // 检查该目录是否你可写
            if (documentFile.canWrite()) {
                val outputStream = context.contentResolver.openOutputStream(documentFile.uri)
                // AutoCloseOutputStream extends FileOutputStream, which lets it match the return
                // type. Any other stream class from the resolver would throw ClassCastException
                // here.
                destOut = outputStream as ParcelFileDescriptor.AutoCloseOutputStream
            }
        }

        return destOut
    }

    /**
     * 获取所有外部存储路径（包括内置和可移除）
     * @param mContext
     * @return
     */
    fun getAllExternalPaths(mContext: Context, removable: Boolean): ArrayList<String> {
        // Uses getExternalSdCardPaths on API 26 and above, media_rw entries plus the volume list
        // on API 21 to 25, and getVolumePaths on API 20 and below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 使用 getExternalSdCardPaths 获取外部 sd 卡路径
            return getExternalSdCardPaths(mContext, removable)
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val result = ArrayList<String>()

            // When true, media_rw has already supplied the removable roots, so addVolumePaths adds
            // only non-removable volumes.
            var needAddVolumePaths = false
            // 处理 /mnt/media_rw 路径逻辑
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.P
            ) {
                // O and above returned earlier, so this block runs only on API 24 and 25.
                val mediaRwDir = File("mnt/media_rw")
                // 强制判断版本号
                if (Build.VERSION.SDK_INT in Build.VERSION_CODES.N..<Build.VERSION_CODES.P
                    && mediaRwDir.exists()
                    && mediaRwDir.isDirectory
                ) {
                    // Each child of media_rw is taken as a root path.
                    addMediaRwEntries(result, mediaRwDir)
                    if (result.isNotEmpty()) {
                        // A removable request with media_rw entries returns those entries alone,
                        // and the volume list is not read.
                        if (removable) {
                            return result
                        }
                        // 如果不是 removable，则需要继续添加其他卷
                        needAddVolumePaths = true
                    }
                }
            }
            // 调用 addVolumePaths 获取外部存储路径
            addVolumePaths(mContext, removable, needAddVolumePaths, result)
            // If media_rw gave nothing, addVolumePaths ran with needAddVolumePaths false and
            // filtered only by removable.
            return result
        } else {
            // Reflection errors from getVolumePaths are not caught here.
            return getVolumePaths(mContext, removable)
        }
    }

    // 处理 /mnt/media_rw 下的路径添加逻辑
    private fun addMediaRwEntries(result: ArrayList<String>, mediaRwDir: File) {
        // listFiles returns null when the directory cannot be listed; the list is then left
        // unchanged.
        val files = mediaRwDir.listFiles()
        if (files != null) {
            for (file in files) {
                result.add(file.path)
            }
        }
    }

    /**
     * 检测SD卡目录是否可写
     */
    fun canWriteDir(context: Context, dir: File): Boolean {
        // 1. 先检查独立卡的特殊情况（media_rw目录）
        if (hasMediaRwContent()) {
            // With media_rw content, the answer is only the result of
            // FileUtils.createFileWithParents, and no document tree is consulted.
            return FileUtils.instance.createFileWithParents(dir)
        }

        // 2. 常规权限检查
        val writable = FileUtils.instance.createFileWithParents(dir)
        // The document tree is tried only under a removable root. It is resolved as a file, so a
        // missing last segment is created as a file entry.
        if (!writable && isUnderExtSdCard(dir, context)) {
            // 3. 针对外置卡的文档树检查
            return getDocumentFile(dir, false, context)?.canWrite() == true
        }
        return writable
    }

    /**
     * 获取SD卡根路径
     */
    fun getSdCardPath(mContext: Context, removable: Boolean): String? {
        // Returns the first root found by a per-version strategy, or null if none is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val sdcards: ArrayList<String> = getExternalSdCardPaths(mContext, removable)
            if (sdcards.isNotEmpty()) {
                return sdcards[0]
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            val volumes: ArrayList<String> = getVolumePaths(mContext, removable)
            if (volumes.isNotEmpty()) {
                return volumes[0]
            }
        } else {
            // A removable request on API 24 or 25 returns the first media_rw child if one exists.
            if (removable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val mediaRwDir = File("mnt/media_rw")
                if (mediaRwDir.exists() && mediaRwDir.isDirectory) {
                    val files = mediaRwDir.listFiles()
                    // 获取第一个物理路径
                    if (files != null && files.isNotEmpty()) {
                        return files[0].path
                    }
                }
            }

            // Otherwise it returns the first volume whose removable flag exactly equals the
            // argument and whose size is nonzero. Unlike addVolumePaths, false here excludes
            // removable volumes.
            val mStorageManager = mContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager

            try {
                // proxy for class: android.os.storage.StorageVolume
                val storageVolumeClazz: Class<*> = Class.forName("android.os.storage.StorageVolume")
                val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
                val getPath = storageVolumeClazz.getMethod("getPath")
                val isRemovable = storageVolumeClazz.getMethod("isRemovable")
                val result: Any = getVolumeList.invoke(mStorageManager)

                val length = java.lang.reflect.Array.getLength(result)
                for (i in 0..<length) {
                    val storageVolumeElement = java.lang.reflect.Array.get(result, i)
                    val path = getPath.invoke(storageVolumeElement) as String
                    val removableResult = isRemovable.invoke(storageVolumeElement) as Boolean
                    if (removable == removableResult) {
                        val stat = StatFs(path)
                        val privateBlocks = stat.blockCount
                        val blockSize = stat.blockSize
                        val result = privateBlocks * blockSize
                        // For example, a volume reporting 0 blocks gives 0 and is skipped.
                        if (result != 0) {
                            return path
                        }
                    }
                }
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }

        // Reached when no volume matches or when a reflection error was caught and printed.
        return null
    }

    /**
     * Same flow as canWriteDir, but it uses FileUtils.ensureDir and resolves the document as a
     * directory, so a missing last segment is created as a directory.
     */
    fun canWriteDirViaUri(context: Context, dir: File): Boolean {
        // 1. 先检查独立卡的特殊情况（media_rw目录）
        if (hasMediaRwContent()) {
            return FileUtils.instance.ensureDir(dir)
        }

        // 2. 常规权限检查
        val writable = FileUtils.instance.ensureDir(dir)
        if (!writable && isUnderExtSdCard(dir, context)) {
            // 3. 针对外置卡的文档树检查
            return (getDocumentFile(dir, true, context)?.canWrite() == true)
        }
        return writable
    }

    /**
     *
     * 判断目录是否是外置存储设备
     *
     *
     * @param file
     * @param context
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isUnderExtSdCard(file: File, context: Context): Boolean {
        // Each call reruns root discovery through getAllExternalPaths and queries storage again.
        return findExtSdCardRoot(file, context) != null
    }

    /**
     *
     * 获取文档文件
     *
     * @param file
     * @return
     */
    fun getDocumentFile(file: File, isDirectory: Boolean, context: Context): DocumentFile? {
        // 低于5.0版本直接使用File
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On API 19 and below, the File is wrapped directly without a tree Uri.
            return DocumentFile.fromFile(file)
        }

        // 如果不是外置目录返回空
        val rootIfExtSdCard = findExtSdCardRoot(file, context) ?: return null
        // A file equal to its root returns the tree root. Otherwise the path below the root is
        // walked.
        val treeRoot: String = rootIfExtSdCard
        var relativePath: String? = null
        var isRoot = true
        try {
            val fullPath: String
            fullPath = file.canonicalPath
            if (treeRoot != fullPath) {
                // The +1 skips the separator. For example, root /storage/A221-1501 and file
                // /storage/A221-1501/receipt_images/a.jpg give "receipt_images/a.jpg".
                relativePath = fullPath.substring(treeRoot.length + 1)
                isRoot = false
            } else {
                relativePath = null
                isRoot = true
            }
        } catch (e: IOException) {
            // A failure to resolve the canonical path yields null. Any other exception makes the
            // file be treated as the root.
            return null
        } catch (e: Exception) {
            relativePath = null
            isRoot = true
        }

        // 获取外置存储初始目录
        val treeUri = getSavedTreeUri(context, treeRoot) ?: return null
        // The Uri comes from preferences keyed by the root string and is only present after
        // saveTreeUri succeeded for that root.
        var currentFile: DocumentFile? = DocumentFile.fromTreeUri(context, Uri.parse(treeUri))
        if (isRoot) {
            return currentFile
        }

        // start with root, then append each part
        val parts = relativePath!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Each segment is looked up below the current document, and missing segments are created.
        // Resolving a path therefore changes the card.
        for (i in parts.indices) {
            val nextFile = currentFile!!.findFile(parts[i])
            if (nextFile == null) {
                // 如果是最后一项也并且不是新建目录，那么按文件处理
                if (i >= parts.size - 1 && !isDirectory) {
                    currentFile = currentFile.createFile("image", parts[i])
                } else {
                    currentFile = currentFile.createDirectory(parts[i])
                }
            } else {
                currentFile = nextFile
            }
        }
        // Null when the final createFile or createDirectory call returns null.
        return currentFile
    }

    /**
     * 已知保存目录，获取初始化Uri，比如
     * /storage/A221-1501/receipt_images
     * @param context
     * @return
     */
    fun getSavedTreeUri(
        context: Context, rootFolder: String
    ): String? {
        // The key is the root path string exactly as findExtSdCardRoot returns it, which is the
        // same key saveTreeUri writes.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(rootFolder, null)
    }

    /**
     * 扩展：读取 InputStream
     *
     * @param context
     * @param destFile 目标文件
     * @return 需要自行关闭流(close)
     */
    fun openInputStream2(context: Context, destFile: File): FileInputStream? {
        // Mirrors openOutputStream2 and uses the same write probe to choose direct access. A
        // missing file can therefore be created and deleted even on this read path. The caller
        // must close the stream.
        var destIn: FileInputStream? = null

        if (hasMediaRwContent() || ensureWritable(destFile) || !isUnderExtSdCard(destFile, context)) {
            // 有 /mnt/media_rw 或者 destFile 可写 或 destFile 非扩展区域，则可以直接读写
            destIn = FileInputStream(destFile)
        } else {
            // 针对扩展区域，先检查是否有该目录
            val documentFile = getDocumentFile(destFile, false, context) ?: return null
            // 检查该目录是否你可读
            if (documentFile.canRead()) {
                val outputStream = context.contentResolver.openInputStream(documentFile.uri)
                // AutoCloseInputStream extends FileInputStream, which lets it match the return
                // type.
                destIn = outputStream as ParcelFileDescriptor.AutoCloseInputStream
            }
        }

        return destIn
    }

    // 根据路径查找对应外置存储根目录
    private fun findExtSdCardRoot(
        file: File,
        context: Context
    ): String? {
        // Only removable roots are checked. The first root that is a string prefix of the
        // canonical path wins. An IOException from canonicalPath is not caught and reaches the
        // caller.
        val extSdCardPaths = getAllExternalPaths(context, true)
        for (extSdCardPath in extSdCardPaths.indices) {
            if (file.canonicalPath.startsWith(extSdCardPaths[extSdCardPath])) {
                return extSdCardPaths[extSdCardPath]
            }
        }
        return null
    }

    /**
     * 删除文件(适配扩展区域)
     *
     * @param context
     * @param file
     */
    fun deleteFile(context: Context, file: File): Boolean {
        // The plain delete is always attempted first. The tree delete runs only when it failed, no
        // media_rw content exists, and the file exists under a card root.
        var delete = file.delete() // Try the normal way

        // The empty branch keeps the plain delete result. The tree delete runs only when that
        // delete failed, there is no media_rw content, the file still exists, and it lies under a
        // removable root.
        if (hasMediaRwContent() || delete || !file.exists() || !isUnderExtSdCard(file, context)) {
            // 直接删除文件
        } else { // 可以上面的删除失败，但是可以在扩展区删除文件
            // 通过文档树删除文件
            val documentFile = getDocumentFile(file, false, context) ?: return false
            // The tree deletion result replaces the failed plain result.
            delete = documentFile.delete()
        }

        return delete
    }

    /**
     * Returns false below API 24. On API 24 to 27, it returns true only when media_rw has at least
     * one child. On API 28 and above, it always returns true. For example, API 26 with no entries
     * gives false and API 30 gives true, so on API 28+ every caller takes the direct File path.
     */
    fun hasMediaRwContent(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false
        }

        val mediaRwDir = File("mnt/media_rw")
        // 强制判断版本号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.P
            && mediaRwDir.exists() && mediaRwDir.isDirectory
        ) {
            val files = mediaRwDir.listFiles()
            if (files != null && files.isNotEmpty()) {
                return true
            }
        }
        // Android 9 及以上视为 true
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    /**
     * Appends volume paths from the reflected volume list. With needAddVolumePaths true, only
     * non-removable volumes are added. Otherwise removable true adds only removable volumes and
     * false adds all of them. Each volume also needs a nonzero size. Reflection errors are
     * printed, and the paths added before the error are kept.
     */
    private fun addVolumePaths(
        context: Context,
        removable: Boolean,
        needAddVolumePaths: Boolean,
        paths: ArrayList<String>,
    ) {
        try {
            // 处理 StorageManager 和 StorageVolume 类
            val mStorageManager =
                context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
            val getVolumeList = mStorageManager.javaClass.getMethod("getVolumeList")
            val getPath = storageVolumeClazz.getMethod("getPath")
            val isRemovable = storageVolumeClazz.getMethod("isRemovable")
            val volumes = getVolumeList.invoke(mStorageManager)
            val length = java.lang.reflect.Array.getLength(volumes)

            for (i in 0..<length) {
                val volumeElement = java.lang.reflect.Array.get(volumes, i)
                val path = getPath.invoke(volumeElement) as String
                val isRemovableResult = isRemovable.invoke(volumeElement) as Boolean

                if (needAddVolumePaths) {
                    // 此时已经处理过 /mnt/media_rw 下的路径
                    if (!isRemovableResult) {
                        // 如果不是 removable，添加路径
                        val stat = StatFs(path)
                        // The block count times the block size is 0 when the volume reports no
                        // blocks, and such volumes are skipped.
                        val result = stat.blockCount * stat.blockSize
                        if (result != 0) {
                            paths.add(path)
                        }
                    }
                } else {
                    if (isRemovableResult && removable) {
                        // 处理 Removable 设备，确保路径存在
                        val stat = StatFs(path)
                        val result = stat.blockCount * stat.blockSize
                        if (result != 0) {
                            paths.add(path)
                        }
                    } else if (!removable) {
                        // 处理非 Removable 设备
                        val stat = StatFs(path)
                        val result = stat.blockCount * stat.blockSize
                        if (result != 0) {
                            paths.add(path)
                        }
                    }
                }
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * 尝试写入
     * @see [DocumentFile.canWrite]
     * @param file
     * @return
     */
    private fun ensureWritable(file: File): Boolean {
        // An existing file that is not writable returns false without a probe. A missing file is
        // probed by creating and then deleting it, which gives true only when both succeed. An
        // IOException, such as a missing parent directory, leaves the result false.
        var canWrite = file.exists() && file.canWrite()

        if (!canWrite && !file.exists()) {
            // 尝试创建文件及检测
            try {
                if (file.isDirectory) {
                    canWrite = file.mkdirs() && file.delete()
                } else {
                    canWrite = file.createNewFile() && file.delete()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return canWrite
    }

    /**
     * 是否存在需要授权才能写入的 SD 卡
     * @param context
     * @param extSdCardPaths
     * @return
     */
    fun hasWritableSdCard(
        context: Context,
        extSdCardPaths: ArrayList<String>?,
    ): Boolean {
        // Returns true as soon as canWriteToRoot is true for any listed path. A null or empty
        // list, or media_rw content, gives false without checking any path.
        if (extSdCardPaths.isNullOrEmpty() || hasMediaRwContent()) {
            return false
        }

        for (path in extSdCardPaths) {
            // 进一步遍历判断
            if (canWriteToRoot(context, path)) {
                return true
            }
        }
        return false
    }

    /**
     * 根目录是否需要授权才能写入
     * @param context
     * @param extSdCardPath 格式：/mnt/media_rw/0000233F-0201
     * @return
     */
    fun canWriteToRoot(
        context: Context,
        extSdCardPath: String,
    ): Boolean {
        // Returns false when the path is directly writable. It returns true when writing still
        // depends on a tree grant that is missing or not writable.
        val file = File(extSdCardPath)
        if (file.canWrite()) {
            return false
        } else if (isUnderExtSdCard(file, context)) {
            Logger2.debug(logTag, "存在 SDCard")
            // Resolved as a directory. When the path equals its root, the tree root is returned
            // and nothing is created.
            val documentFile = getDocumentFile(file, true, context)
            return if (documentFile != null) {
                !documentFile.canWrite()
            } else {
                true
            }
        } else {
            // 命名规则：Preference 保存 key：/mnt/media_rw/0000233F-0201
            // 读取保存的 Uri，检查 DocumentFile 是否可写
            Logger2.debug(logTag, " get perf")
            // Outside the removable roots, the saved Uri is looked up with the given path itself
            // as the key. A missing entry reads as "" and gives true.
            val uriString = PreferenceManager.getDefaultSharedPreferences(context).getString(extSdCardPath, "")
            if (uriString.isNullOrEmpty()) {
                return true
            }
            val documentFile = DocumentFile.fromTreeUri(context, Uri.parse(uriString))
            return if (documentFile != null) {
                !documentFile.canWrite()
            } else {
                true
            }
        }
    }

    /**
     * 保存Uri地址
     * @param context
     * @param uri
     */
    fun saveTreeUri(context: Context, extSdCardRoot: String, uri: Uri): Boolean {
        // Stores the Uri only when its tree is writable, under the key getSavedTreeUri later
        // reads. apply writes asynchronously. A non-writable or null tree stores nothing and
        // returns false.
        val documentFile = DocumentFile.fromTreeUri(context, uri)
        return if (documentFile?.canWrite() == true) {
            // 持久化数据
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(extSdCardRoot, uri.toString()).apply()
            Logger2.debug(logTag, "保存 uri$extSdCardRoot")
            true
        } else {
            Logger2.error(logTag, "没有写入权限: $extSdCardRoot")
            false
        }
    }

    // 使用自动检测方式拷贝文件
    fun copyFileDefault(context: Context, rootDir: String, source: File, filePath: String): Pair<Boolean, Boolean> {
        // UsbFileHelper decides which branch to use. Any exception, including one from that
        // decision, gives (false, false).
        return try {
            val useUsbAccess = UsbFileHelper.instance.shouldUseUsbAccess(context, rootDir)
            copyFile(context, rootDir, source, filePath, useUsbAccess)
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(false, false)
        }
    }

    /**
     * The first value is true only when the UsbFileHelper branch ran and did not throw. The second
     * value is the copy result. For example, rootDir /storage/A221-1501 with filePath
     * receipt_images/a.jpg copies to /storage/A221-1501/receipt_images/a.jpg. Any exception gives
     * (false, false), so false in the first value does not prove the FileUtils branch ran.
     */
    fun copyFile(context: Context, rootDir: String, source: File, filePath: String, useAccess: Boolean): Pair<Boolean, Boolean> {
        return try {
            if (useAccess) {
                // 指定使用 UsbFileHelper 分支
                val result = UsbFileHelper.instance.saveFileToUsbPath(rootDir, source, filePath)
                Pair(true, result)
            } else {
                // 指定使用 FileUtils 分支
                val destFile = File("$rootDir/$filePath")
                val copyResult = FileUtils.instance.copyFileWithContext(context, destFile, source)
                Pair(false, copyResult)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(false, false)
        }
    }

}
