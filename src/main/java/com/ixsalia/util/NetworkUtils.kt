package com.ixsalia.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * Network state and IPv4 helpers. Addresses travel as dotted text ("192.168.1.20") or as a long
 * with the first octet highest (192.168.1.20 is 3232235796).
 */
object NetworkUtils {

    private val IP_PATTERN = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    /** Whether a network is up: a null context or no active network gives false. */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        if (context == null) return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }

    @JvmStatic fun isNetworkAvailable(context: Context?): Boolean = isNetworkConnected(context)

    /** Tells the open screens that the settings changed (CommonUtil's in-app broadcast). */
    @JvmStatic fun notifySettingsChanged(context: Context?) = CommonUtil.notifySettingChanged(context, "settings", null)

    @JvmStatic fun isConnected(context: Context?): Boolean = isNetworkConnected(context)

    @JvmStatic
    fun isWifiConnected(context: Context?): Boolean {
        if (context == null) return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val caps = manager.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /** This device's first IPv4 address that is not loopback, or "" when there is none. */
    @JvmStatic
    fun getLocalIp(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            for (nif in interfaces) {
                if (!nif.isUp || nif.isLoopback) continue
                for (address in nif.inetAddresses) {
                    if (address is Inet4Address && !address.isLoopbackAddress) return address.hostAddress ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic fun getIpAddress(): String = getLocalIp()
    @JvmStatic fun getLocalIpAddress(): String = getLocalIp()

    /** The address other tills reach this one's server at (the hold/LAN server). */
    @JvmStatic fun getServerAddress(): String = getLocalIp()

    /** The Wi-Fi gateway, or "" when it is unknown. */
    @JvmStatic
    fun getGateway(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ""
        val gateway = wifi.dhcpInfo?.gateway ?: 0
        if (gateway == 0) return ""
        // DhcpInfo keeps the first octet in the lowest byte.
        return "${gateway and 0xff}.${gateway shr 8 and 0xff}.${gateway shr 16 and 0xff}.${gateway shr 24 and 0xff}"
    }

    @JvmStatic fun isValidIp(ip: String?): Boolean = ip != null && IP_PATTERN.matches(ip.trim())
    @JvmStatic fun isValidIpFormat(ip: String?): Boolean = isValidIp(ip)
    @JvmStatic fun isValidAddress(ip: String?): Boolean = isValidIp(ip)

    /** The four octets; a malformed address gives zeros. */
    @JvmStatic
    fun splitAddress(ip: String?): IntArray {
        if (!isValidIp(ip)) return IntArray(4)
        return ip!!.trim().split(".").map { it.toInt() }.toIntArray()
    }

    @JvmStatic
    fun ipToLong(ip: String?): Long {
        val parts = splitAddress(ip)
        return (parts[0].toLong() shl 24) or (parts[1].toLong() shl 16) or (parts[2].toLong() shl 8) or parts[3].toLong()
    }

    @JvmStatic
    fun longToIp(value: Long): String =
        "${value shr 24 and 0xff}.${value shr 16 and 0xff}.${value shr 8 and 0xff}.${value and 0xff}"

    @JvmStatic fun longToAddress(value: Long): String = longToIp(value)

    /** The addresses a.b.c.from to a.b.c.to, as longs, in order. */
    @JvmStatic
    fun buildAddressRange(from: Int, to: Int, a: Int, b: Int, c: Int): List<Long> {
        val base = (a.toLong() shl 24) or (b.toLong() shl 16) or (c.toLong() shl 8)
        return (from..to).map { base or it.toLong() }
    }

    /** Whether [ip] answers within two seconds. */
    @JvmStatic
    fun isIpAvailable(ip: String?): Boolean {
        if (!isValidIp(ip)) return false
        return try {
            InetAddress.getByName(ip!!.trim()).isReachable(2000)
        } catch (e: Exception) {
            false
        }
    }

    /** Pings [host] [count] times with the system ping; true when any reply came back. */
    @JvmStatic
    fun ping(host: String?, count: Int): Boolean {
        if (host.isNullOrBlank()) return false
        return try {
            val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", count.toString(), "-w", (count * 2).toString(), host.trim()))
            process.waitFor() == 0
        } catch (e: Exception) {
            false
        }
    }
}
