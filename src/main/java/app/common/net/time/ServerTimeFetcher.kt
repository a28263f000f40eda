package app.common.net.time

import com.ixsalia.db.util.ServiceLocator
import okhttp3.Request

/**
 * The app server's clock, read from the Date header of a HEAD request to the online server, sent
 * through the app's own online client. The 10-second timer compares it with the shop's VIP expiry,
 * so the device's own clock decides nothing.
 */
object ServerTimeFetcher {

    /** The server's time in ms; null while no online client is set up or the server can't be reached. */
    @JvmStatic
    fun fetchServerTime(): Long? {
        val retrofit = ServiceLocator.onlineRetrofit ?: return null
        val request = Request.Builder().url(retrofit.baseUrl()).head().build()
        return try {
            retrofit.callFactory().newCall(request).execute().use { it.headers.getDate("Date")?.time }
        } catch (e: Exception) {
            null
        }
    }
}
