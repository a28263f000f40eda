/*
 * Sends log events to TrackManager and routes exceptions to Log2. Each log method puts the tag and
 * message into a JSONObject and tracks it under its own fixed event name. Errors thrown along the
 * way are printed and swallowed, while Exceptions pass up to the caller. reportError and its
 * aliases hand throwables to Log2. isUnexpectedModel compares the device model, which is read
 * once, to a fixed string.
 */
package com.ixsalia.db.util

import com.ixsalia.track.TrackManager
import com.ixsalia.track.util.Log2
import org.json.JSONException
import org.json.JSONObject

object TrackLogger {
    @JvmStatic
    fun logDebug(tag: String, msg: String) {
    }

    @JvmStatic
    fun logImportant(tag: String, msg: String) {
        // Only Error subclasses are caught, so an Exception from put or track reaches the caller.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.instance.track("ImportantLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.instance.track("InfoLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logThreadDbPool(tag: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.instance.track("threadDbPoolLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * The annotation declares JSONException for Java callers, since the catch below takes only
     * Errors.
     */
    @Throws(JSONException::class)
    @JvmStatic
    fun logTrackExit(tag: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.instance.track("trackExit", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logSync(tag: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.instance.track("SyncLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    @JvmStatic
    fun logSyncThread(tag: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.instance.track("SyncThreadLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Every error path in SqliteTableHelper ends here, and error and logException delegate to this
     * method.
     */
    @JvmStatic
    fun reportError(e: Throwable) {
        Log2.logException(e)
    }

    // The other names its callers use for the same logger and calls.
    @JvmStatic
    val instance: TrackLogger
        get() = this

    @JvmStatic
    fun debug(tag: String, msg: String) = logDebug(tag, msg)

    @JvmStatic
    fun error(e: Throwable) = reportError(e)

    @JvmStatic
    fun logException(e: Throwable) = reportError(e)

    /**
     * Compared against the device model in isUnexpectedModel; it is private, so it can change only
     * inside this object.
     */
    private var expectedModel = "JL005A"

    private val buildModelLazy = lazy(BuildModelProvider) // 该值会在第一次使用时进行初始化

    /**
     * Supplies the initializer for buildModelLazy, and lazy's default synchronized mode runs it at
     * most once even across threads.
     */
    private object BuildModelProvider : Function0<String> {
        override fun invoke(): String = android.os.Build.MODEL
    }

    /**
     * 返回是否非预期机型进行日志操作
     */
    val isUnexpectedModel: Boolean
        get() = buildModelLazy.value != expectedModel
}
