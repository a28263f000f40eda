/*
 * Packs a file or folder tree into zip format and unpacks zip archives into a folder. zipFile
 * opens a file stream and hands it to zipToStream, which wraps it in a ZipOutputStream and calls
 * addEntry recursively. Entry names are relative to the source's parent folder, so they start with
 * the source's own name. unzipFile opens the archive and hands it to unzipStream, which walks the
 * entries and maps each name to a target through entryFile, refusing names that resolve outside
 * the output folder. The zip methods throw on failure, while the unzip methods and zipSingleFile
 * return false.
 */
package com.ixsalia.util.file

import com.ixsalia.util.log.Logger2
import okio.buffer
import okio.sink
import okio.source
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtil {
    /**
     * @param srcFileString 要压缩的文件全路径
     * @param outputStream 压缩后写入的输出流
     */
    @Throws(Exception::class)
    fun zipToStream(srcFileString: String, outputStream: OutputStream) {
        //创建zip
        val outZip = ZipOutputStream(outputStream)

        //创建文件
        val file = File(srcFileString)
        // The parent plus separator is the base that addEntry puts before every relative name; for
        // /data/a/b.txt the base is "/data/a/" and the entry is "b.txt".
        val parent = file.parent + File.separator
        val name = file.name

        try {
            //压缩
            addEntry(parent, name, outZip)

            //完成和关闭
            outZip.finish()
        } finally {
            // Closing the ZipOutputStream also closes the stream that was passed in, and this runs
            // even when addEntry throws.
            outZip.close()
        }
    }

    /**
     * @param srcFileString 要压缩的文件全路径
     * @param zipFileString 压缩后另存为文件的路径
     */
    @Throws(Exception::class)
    fun zipFile(srcFileString: String, zipFileString: String) {
        val zipOutputStream: OutputStream = FileOutputStream(zipFileString)
        // The file stream is closed by zipToStream, not here.
        zipToStream(srcFileString, zipOutputStream)
    }

    /**
     * 将path目录下名为srcFileString的文件或文件夹写入zos，文件夹中的内容以相对path的路径写入
     */
    @Throws(Exception::class)
    private fun addEntry(path: String, srcFileString: String, zos: ZipOutputStream?) {
        if (zos == null) return

        // path already ends with a separator, so plain joining gives the full disk path.
        val file = File(path + srcFileString)

        //判断是不是一个文件，假如是文件则执行以下代码
        if (file.isFile) {
            // The entry name is the path below the base, e.g. "b/c.txt".
            val entry = ZipEntry(srcFileString)
            FileInputStream(file).use { fis ->
                zos.putNextEntry(entry)
                var len = -1
                val buffer = ByteArray(1024 * 8)
                // len holds the byte count of each 8 KB read, and -1 ends the copy.
                while ((fis.read(buffer).also { len = it }) != -1) {
                    zos.write(buffer, 0, len)
                }
                // Each entry must be closed before the next putNextEntry.
                zos.closeEntry()
            }
            return
        }

        //执行到了这里，就说明该file对象是一个文件夹，则取出文件夹中的文件（或子文件夹）
        val fileList = file.list()!!
        //如果文件夹为空，则只需在目的地zip文件中写入一个目录进入点
        if (fileList.isEmpty()) {
            // An entry whose name ends in the separator records the empty folder, so it is not
            // lost.
            zos.putNextEntry(ZipEntry(srcFileString + File.separator))
            zos.closeEntry()
            return
        }

        // The recursion descends with the same base, joining names with "/".
        for (element in fileList) {
            // Each entry keeps its folders below path, so files of the same name in different
            // subfolders get different entries.
            addEntry(path, "$srcFileString/$element", zos)
        }
    }

    fun unzipFile(zipFileString: String, outPathString: String): Boolean =
        try {
            unzipStream(outPathString, FileInputStream(zipFileString))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // A missing archive gives false instead of an exception.
            false
        }

    /**
     * 解压文件
     */
    fun unzipStream(outPathString: String, inputStream: InputStream): Boolean =
        try {
            val inZip = ZipInputStream(inputStream)
            var zipEntry = inZip.nextEntry

            var szName: String
            while (zipEntry != null){
                szName = zipEntry.name

                if (zipEntry.isDirectory) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length - 1)
                    // An escaping name makes entryFile throw, which the catch below turns into
                    // false, and files already extracted stay on disk.
                    val folder = entryFile(outPathString, szName)
                    folder.mkdirs()
                } else {
                    val file = entryFile(outPathString, szName)
                    // Parents are created because archives may list files without their folder
                    // entries.
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    // 获取文件输出流
                    file.sink().use { sink ->
                        inZip.source().buffer().readAll(sink)
                    }
                }
                zipEntry = inZip.nextEntry
            }
            // This is reached only after the last entry.
            inZip.close()
            true
        } catch (e: Exception) {
            Logger2.error("zip error", "zip error->$e")
            false
        }

    /**
     * 返回条目在解压目录下对应的文件，条目不在该目录内时抛出异常
     */
    @Throws(IOException::class)
    private fun entryFile(outPathString: String, entryName: String): File {
        // Canonical paths resolve ".." and links; with output "/tmp/out" and entry "../x" the file
        // resolves to "/tmp/x" and is rejected.
        val basePath = File(outPathString + File.separator).canonicalPath
        val file = File(outPathString + File.separator + entryName)
        val filePath = file.canonicalPath
        // The trailing separator stops "/tmp/outer" from matching the base "/tmp/out".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (filePath != basePath && !filePath.startsWith(prefix)) {
            throw IOException("zip entry outside target directory: $entryName")
        }
        return file
    }


    /**
     * @param fromFileName     被压缩的文件全路径名

     * @param toFileName       压缩后保存的文件全路径名

     * @param sZipName         zip文件中的文件名
     * 压缩一个文件

     * 进行单个磁盘文件压缩的函数，压缩后的zip文件保存到toFileName路径

     * 使用zip格式压缩，缺省使用deflater算法

    */
    @Throws(IOException::class)
    fun zipSingleFile(fromFileName: String, toFileName: String, sZipName: String): Boolean {
        // These are nullable so that finally closes only the streams that were opened.
        var fis: FileInputStream? = null
        var zos: ZipOutputStream? = null
        try {
            fis = FileInputStream(fromFileName)
            val fos = FileOutputStream(toFileName)
            zos = ZipOutputStream(BufferedOutputStream(fos))
            // The archive holds one entry named sZipName, whatever the source file is called.
            zos.putNextEntry(ZipEntry(sZipName))
            var len = 0
            val buffer = ByteArray(1024 * 8)
            while ((fis.read(buffer).also { len = it }) != -1) {
                zos.write(buffer, 0, len)
            }
        } catch (e: Exception) {
            // Any error gives false, and finally still closes the streams.
            return false
        } finally {
            zos?.closeEntry()
            // Closing also flushes the buffered stream and closes fos.
            zos?.close()

            fis?.close()
        }
        return true
    }
}
