package com.ixsalia.track.log4j2

import android.app.Application
import java.io.File

/**
 * Sets up Log4j2 (API 25 and below) from a configuration kept as a raw resource: the resource is
 * copied to the app's files folder and named as the configuration file that Log4j2 reads.
 */
object Log4j2Initializer {
    @JvmStatic
    fun initialize(application: Application, configRes: Int) {
        try {
            val file = File(application.filesDir, "track_log4j2.xml")
            application.resources.openRawResource(configRes).use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            System.setProperty("log4j2.configurationFile", file.absolutePath)
            System.setProperty("log4j.configurationFile", file.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
