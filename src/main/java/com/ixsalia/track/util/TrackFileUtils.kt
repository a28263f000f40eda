package com.ixsalia.track.util

import java.io.File

object TrackFileUtils {
    /** Makes sure the folder [dirPath] exists before [fileName] is written in it. */
    @JvmStatic
    fun configure(dirPath: String, fileName: String): File {
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
        return File(dir, fileName)
    }
}
