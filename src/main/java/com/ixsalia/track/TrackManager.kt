/*
 * Sets up event tracking and optional main-thread stall monitoring, then writes each tracked event
 * as formatted JSON through Log2. init must run before track or trackText log anything. It stores
 * the enabled flag, starts an AnrWatchDog thread when asked and hands the Application to
 * TrackContext. Logging is configured only when enabled: on API 25 and below, FileUtils sets the
 * file location and a Log4j2 raw resource is loaded, with path and size values kept in the public
 * lateinit fields; newer releases build a LogConfig instead. Tracking calls catch exceptions and
 * pass them to Log2 instead of rethrowing.
 */
package com.ixsalia.track

import android.app.Application
import android.os.Build

import androidx.annotation.Keep

import com.ixsalia.track.anr.AnrReporter
import com.ixsalia.track.anr.AnrWatchDog
import com.ixsalia.track.log4j2.Log4j2Initializer
import com.ixsalia.track.logging.LogConfig
import com.ixsalia.track.util.FileUtils
import com.ixsalia.track.util.JsonFormatter
import com.ixsalia.track.util.Log2
import com.ixsalia.track.util.TrackContext

import org.json.JSONObject

object TrackManager {
    @JvmField
    val instance = this

    /**
     * Stays false until init passes true, so events tracked before init are dropped.
     */
    private var enabled = false
    /**
     * The four lateinit fields are assigned only on API 25 and below; reading them on newer
     * releases throws UninitializedPropertyAccessException.
     */
    lateinit var filePath: String
    lateinit var fileName: String
    lateinit var maxFileSize: String
    lateinit var maxBackupIndex: String

    fun isEnabled(): Boolean {
        return enabled
    }

    @Keep
    fun track(eventName: String, properties: JSONObject?) {
        try {
            if (enabled) {
                // Payload shape is {"event": name, "properties": {...}}, with the properties key
                // left out when properties is null.
                val jsonObject = JSONObject()
                jsonObject.put("event", eventName)
                if (properties != null) {
                    jsonObject.put("properties", properties)
                }
                val content = jsonObject.toString()
                Log2.logInfo(JsonFormatter.formatJson(content))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log2.logException(e)
        }
    }

    @Keep
    fun trackText(eventName: String, properties: JSONObject?) {
        try {
            if (enabled) {
                val jsonObject = JSONObject()
                jsonObject.put("event", eventName)
                if (properties != null) {
                    jsonObject.put("properties", properties)
                }
                val content = jsonObject.toString()
                Log2.logInfo(JsonFormatter.formatJson(content))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log2.logException(e)
        }
    }

    fun init(
        application: Application,
        filePath: String, fileName: String,
        logLevel: Int, filePattern: String,
        logCatPattern: String, maxBackupIndex: Int,
        maxFileSize: Long, immediateFlush: Boolean,
        logCatEnabled: Boolean, fileEnabled: Boolean,
        resetConfiguration: Boolean,
        internalDebugging: Boolean,
        anrEnabled: Boolean, block: Int, anr: Int,
        ignoreDebugger: Boolean,
        enabled: Boolean
    ): TrackManager {
        // Set before the ANR branch and the early return, so the watchdog starts even when
        // tracking is disabled.
        this.enabled = enabled
        if (anrEnabled) {
            val anrWatchDog = AnrWatchDog(block, anr)
            anrWatchDog.setIgnoreDebugger(ignoreDebugger)
            anrWatchDog.setListener(AnrReporter())
            anrWatchDog.start()
        }
        TrackContext.init(application)
        if (!enabled) {
            return this
        }
        if (Build.VERSION.SDK_INT <= 25) {
            FileUtils.LogFileConfigurer.configure(filePath, fileName)
            this.filePath = filePath
            this.fileName = fileName
            this.maxFileSize = maxFileSize.toString()
            this.maxBackupIndex = maxBackupIndex.toString()
            Log4j2Initializer.initialize(application, R.raw.track_log4j)
        } else {
            // maxFileSize is scaled by 1024 here, so 512 becomes 524288, while the older branch
            // stores it unscaled as a string.
            LogConfig(
                filePath,
                fileName,
                Log2.toLevel(logLevel),
                filePattern,
                logCatPattern,
                maxBackupIndex,
                maxFileSize * 1024,
                immediateFlush,
                logCatEnabled,
                fileEnabled,
                resetConfiguration,
                internalDebugging
            ).configure()
        }
        return this
    }
}
