/*
 * Base Application for the database layer. Subclasses supply the shop, account, build and channel
 * values, file upload and download, sync parsing and table checks. This class keeps a shared
 * OkHttp client and a static handle to the running instance. onCreate stores that instance, and
 * every companion accessor reads it, so none may be called before onCreate. setOkHttpClient must
 * run before okHttpClient2 or httpClientWithTimeout is read, unless a subclass overrides
 * okHttpClient2.
 */
package com.ixsalia.db

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.ixsalia.db.sync.OnlineSyncRespond
import com.ixsalia.util.UtilApplication
import com.ixsalia.util.network.model.LqkResponse
import okhttp3.OkHttpClient
import org.json.JSONArray
import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

abstract class DbApplication : UtilApplication() {
    private var okHttpClient: OkHttpClient? = null

    /**
     * Open so a subclass can hand out its own client; by default it returns whatever
     * setOkHttpClient stored, or null if nothing was stored.
     */
    open val okHttpClient2: OkHttpClient?
        get() = okHttpClient

    /**
     * Builds a new client on each read, derived from okHttpClient2 but with a 5000 ms read
     * timeout; throws NullPointerException when okHttpClient2 is null.
     */
    val httpClientWithTimeout: OkHttpClient
        get() = okHttpClient2!!.newBuilder().readTimeout(5000L, TimeUnit.MILLISECONDS).build()

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
    }

    fun setOkHttpClient(okHttpClient: OkHttpClient) {
        this.okHttpClient = okHttpClient
    }

    abstract fun getSyncRespond(string: String, syncOnStart: Boolean): OnlineSyncRespond

    abstract fun parseSyncResult(result: JSONArray): LqkResponse

    abstract fun formatName(name: String): String

    @Throws(ClientException::class, ServiceException::class, IOException::class)
    abstract fun uploadFile(bucket: String, objectKey: String,
                            uploadFile: File)

    abstract fun setDbVersion(version: Int)

    @Throws(ClientException::class, ServiceException::class)
    abstract fun downloadFile(bucket: String, objectKey: String,
                              downloadFile: File)

    abstract fun isTableExists(tableName: String): Boolean

    abstract val isDebugMode: Boolean

    abstract val versionName: String

    abstract val channel: String

    abstract val serverUrl: String

    abstract val shopId: String

    // Context.getDeviceId() (API 34) returns int: the JVM getter takes another name.
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getAppDeviceId")
    abstract val deviceId: String

    abstract val userName: String

    abstract val appKey: String

    abstract val appSecret: String

    abstract val companyName: String

    abstract val appVersionCode: Int

    abstract val isLoggedIn: Boolean

    abstract val editionCode: String

    abstract val isUpdateRequired: Boolean

    abstract val isDebuggable: Boolean

    abstract val isTrialMode: Boolean

    abstract fun isNetworkConnected(): Boolean

    companion object {
        /**
         * Set in onCreate; every accessor below dereferences it with !!, so reading any of them
         * earlier throws NullPointerException.
         */
        private var INSTANCE: DbApplication? = null

        // No @JvmStatic on these: RootApplication, a subclass, declares static getApplication(),
        // getInstance() and getAppContext() of its own. Java reads them through Companion; Kotlin
        // callers use both the property and the getX() forms, so the properties' getters take
        // other JVM names.
        @get:JvmName("applicationValue")
        val application: DbApplication
            get() = INSTANCE!!

        fun getApplication(): DbApplication = INSTANCE!!

        // The other names its callers use for the same application.
        @get:JvmName("instanceValue")
        val instance: DbApplication
            get() = INSTANCE!!

        fun getInstance(): DbApplication = INSTANCE!!

        @get:JvmName("contextValue")
        val context: Context
            get() = INSTANCE!!

        @JvmStatic
        fun getContext(): Context = INSTANCE!!

        val appContext: Context
            get() = INSTANCE!!
    }
}
