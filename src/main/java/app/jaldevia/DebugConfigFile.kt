/*
 * Manages a debug properties file in the app's external files folder and a backup subfolder under
 * the log path. createDebugConfig writes the properties file, named after the package, and
 * deleteDebugConfig removes it. The backup pair copies matching files from the external folder
 * into the log subfolder and later deletes that subfolder. All entry points that touch the
 * external folder resolve it through getExternalDir. Exceptions are logged through TrackLogger
 * rather than thrown.
 */
package app.jaldevia

import android.content.Context
import android.os.Environment

import com.ixsalia.util.file.FileUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties

object DebugConfigFile {

        /**
         * Returns true when the file already exists or has just been written. An IOException while
         * writing is only printed, so it still returns true. Returns false when storage is
         * unavailable or another exception occurs. For package com.example.pos the file is
         * com.example.pos.properties and holds sdk.debug=true.
         */
        fun createDebugConfig(context: Context): Boolean {
            try {
                val configFileDir: String = getExternalDir(context, null) ?: return false
                val file = File(configFileDir, context.packageName + ".properties")
                if (file.exists()) {
                    return true
                }
                val properties = Properties()
                try {
                    FileOutputStream(file).use { outputStream ->
                        properties.setProperty("sdk.debug", "true")
                        properties.store(outputStream, "GETUI_SDK调试开关配置")
                        outputStream.flush()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                return false
            }
            return true
        }

        fun deleteDebugConfig(context: Context): Boolean {
            try {
                val configFileDir: String = getExternalDir(context, null) ?: return false
                val file = File(configFileDir, context.packageName + ".properties")
                // The result of delete is not checked, so true means storage was reachable, not
                // that a file was removed.
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                return false
            }
            return true
        }

        fun backupGetuiFiles(context: Context) {
            try {
                // deleteGetuiDir removes this same path, so the two must change together.
                val dir = LogFiles.getLogFilePath() + "/getui"
                val file = File(dir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val externalDir = getExternalDir(context, null)
                if (externalDir === null) {
                    return
                }
                val files = File(externalDir).listFiles()
                files.forEach { file1 ->
                    val absolutePath = file1.absolutePath
                    // Only entries whose absolute path contains this marker are handled. Each one
                    // keeps its own name inside the log subfolder.
                    if (absolutePath.contains("GTSDK")) {
                        val newPath = "$dir/${file1.name}"
                        FileUtils.copyFile(File(newPath), file1);
                    }
                }
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
            }
        }

        fun deleteGetuiDir() {
            try {
                val dir = LogFiles.getLogFilePath() + "/getui"
                val file = File(dir)
                if (file.exists()) {
                    FileUtils.deleteDir(file);
                }
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
            }
        }

        /**
         * Returns null when external storage is not mounted or the system gives no folder. Every
         * caller passes null for subDir, which means the root of the app's external files folder.
         */
        private fun getExternalDir(context: Context, subDir: String?): String? {
            val state: String = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED != state) {
                return null
            }
            return context.getExternalFilesDir(subDir)?.absolutePath
        }

}
