package com.ixsalia.track.util

import java.io.File
import java.io.IOException

/** Prepares the folder and file that the track log writes to. */
object FileUtils {
    @JvmField
    val instance = this


    /** Makes [filePath] and the empty file [fileName] in it if they don't exist yet. */
    @JvmStatic
    @Throws(IOException::class)
    fun prepare(filePath: String, fileName: String): File {
        val dir = File(filePath)
        if (!dir.exists() && !dir.mkdirs()) throw IOException("cannot create $filePath")
        val file = File(dir, fileName)
        if (!file.exists() && !file.createNewFile()) throw IOException("cannot create $file")
        return file
    }

    /** The setup of the log file for the Log4j2 configuration (API 25 and below). */
    object LogFileConfigurer {
        const val PROPERTY_PATH = "track.log.path"
        const val PROPERTY_NAME = "track.log.name"

        /** Prepares the file and hands its place to the configuration through system properties. */
        @JvmStatic
        fun configure(filePath: String, fileName: String) {
            try {
                prepare(filePath, fileName)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            System.setProperty(PROPERTY_PATH, filePath)
            System.setProperty(PROPERTY_NAME, fileName)
        }
    }
}
