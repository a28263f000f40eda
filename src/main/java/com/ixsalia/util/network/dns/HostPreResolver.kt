package com.ixsalia.util.network.dns

import android.content.Context
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Resolves the server's host names ahead of the first request, in the background, and keeps
 * their addresses, so a request does not wait for the resolver and still reaches the server while
 * the resolver is slow.
 */
object HostPreResolver {
    private val cache = ConcurrentHashMap<String, Array<String>>()
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "host-pre-resolve").apply { isDaemon = true } }

    @JvmStatic
    fun getInstance(): HostPreResolver = this

    /** The resolver the DNS of the HTTP client asks first. */
    @JvmStatic
    fun dnsService(): HostPreResolver = this

    /** Resolves [hosts] (names or URLs) in the background. */
    @JvmStatic
    fun preResolve(context: Context?, hosts: List<String>?) {
        hosts?.forEach { entry ->
            val host = hostOf(entry) ?: return@forEach
            executor.execute { lookup(host) }
        }
    }

    /** The kept addresses of [host], resolving it now when none are kept; null when it can't be resolved. */
    fun resolve(host: String): Array<String>? {
        cache[host]?.let { return it }
        return lookup(host)
    }

    private fun lookup(host: String): Array<String>? {
        return try {
            val addresses = InetAddress.getAllByName(host).mapNotNull { it.hostAddress }.toTypedArray()
            if (addresses.isNotEmpty()) cache[host] = addresses
            addresses
        } catch (e: Exception) {
            null
        }
    }

    private fun hostOf(entry: String): String? {
        val s = entry.trim()
        if (s.isEmpty()) return null
        val noScheme = s.substringAfter("://")
        return noScheme.substringBefore('/').substringBefore(':').ifEmpty { null }
    }
}
