/*
 * Collects device identifiers and details for the advert module: the model from a system property,
 * a hashed device ID, the presentation display, the app version, the MAC address, the Android ID
 * and the IMEI. The device ID is built once on first access and shared by both ID getters, so
 * AdvertManage must already hold a context by then. The string getters that take a context catch
 * their own exceptions and return fixed text ("unknown" or empty) instead of throwing.
 */
package com.ixsalia.dualscreenadvert.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaRouter
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.Display
import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.util.numeral.SystemPropertyReader
import java.net.NetworkInterface
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections

object DeviceInfo {

    /**
     * Read again on every access, not cached; any failure of the property reader also yields
     * "unknown".
     */
    val model: String
        get() {
            return try {
                SystemPropertyReader.getProperty("persist.sys.model", "unknown")
            } catch (e: Exception) {
                e.printStackTrace()
                "unknown"
            }
        }

    /**
     * Computed by buildDeviceId on first access only; later reads return the stored string.
     */
    val DEVICE_ID: String by lazy { buildDeviceId() }

    @JvmStatic
    fun getDeviceId(): String = DEVICE_ID

    @JvmStatic
    fun getUniqueNumber(): String = DEVICE_ID

    @SuppressLint("DefaultLocale")
    private fun buildDeviceId(): String {
        // This is string concatenation, so each length % 10 adds one digit after "35"; for
        // example, a BOARD of length 12 adds "2".
        val m_szDevIDShort = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.USER.length % 10  //13 digits
        // The Android ID is appended to the digit prefix, so the hash depends on both the build
        // fields and this per-device value.
        val serial = Settings.Secure.getString(AdvertManage.instance.requireContext().contentResolver, Settings.Secure.ANDROID_ID)
        val m_szDevID = m_szDevIDShort + serial
        var m_szLongID = m_szDevID
        // compute md5
        var m: MessageDigest? = null
        try {
            m = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            // If MD5 is unavailable, the raw Android ID is returned unhashed, so the ID then has a
            // different format.
            return serial
        }

        m!!.update(m_szLongID.toByteArray(Charsets.UTF_8), 0, m_szLongID.length)
        // get md5 bytes
        val p_md5Data = m.digest()
        // create a hex string
        var m_szUniqueID = ""
        // Hex-encodes each digest byte as two characters. Masking with 0xFF turns byte -1 into 255
        // ("ff"), and values up to 0xF get a leading zero, so 10 becomes "0a". The 16 digest bytes
        // give 32 characters.
        for (b in p_md5Data) {
            val i = b.toInt() and 0xFF
            if (i <= 0xF) {
                m_szUniqueID += "0"
            }
            m_szUniqueID += Integer.toHexString(i)
        }
        // hex string to uppercase
        m_szUniqueID = m_szUniqueID.uppercase()
        return m_szUniqueID
    }

    /**
     * 副屏处理
     */
    @JvmStatic
    fun getPresentationDisplay(context: Context): Display? {
        // MediaRouter's live-video route and its presentation display need API 17; older devices
        // get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val mr = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
            val mRoute = mr.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            // Null when no route is selected or when the selected route has no presentation
            // display.
            return mRoute?.presentationDisplay
        }
        return null
    }

    /**
     * 获取版本号
     */
    fun getAppVersionName(context: Context?): String {
        if (context != null) {
            return try {
                val info = context.applicationContext.packageManager.getPackageInfo(context.packageName, 0)
                // versionName may be null; both that case and any lookup failure give "unknown".
                info.versionName ?: "unknown"
            } catch (e: Exception) {
                e.printStackTrace()
                "unknown"
            }
        }
        return "unknown"
    }

    /***
     * 获取macAddress
     */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getMacAddress(context: Context?): String {
        context ?: return ""

        try {
            val wifiMan = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInf = wifiMan.connectionInfo
            var macAddress: String = wifiInf.macAddress
            // When Wi-Fi reports this fixed address, the address is read from the wlan0 network
            // interface instead.
            if (macAddress == "02:00:00:00:00:00") {
                val all = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (nif in all) {
                    if (!nif.name.equals("wlan0", ignoreCase = true)) {
                        continue
                    }

                    // If wlan0 has no hardware address, the fixed address from Wi-Fi is returned.
                    val macBytes = nif.hardwareAddress ?: return macAddress

                    val res1 = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; for example,
                        // bytes 0x1A and 0x2B give "1A:2B:" before the trailing colon is removed.
                        res1.append(String.format("%02X:", b))
                    }

                    if (res1.isNotEmpty()) {
                        res1.deleteCharAt(res1.length - 1)
                        macAddress = res1.toString()
                        return macAddress
                    }
                }
            }
            // Also reached when no interface is named wlan0, which leaves the Wi-Fi value
            // unchanged.
            return macAddress
        } catch (e: Exception) {
            // Any exception, such as a missing Wi-Fi service, yields an empty string.
            return ""
        }
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context?): String {
        // A null context gives an empty string; an exception while reading gives "unknown".
        return context?.let {
            try {
                val androidId: String = Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
                androidId
            } catch (e: Exception) {
                e.printStackTrace()
                "unknown"
            }
        } ?: ""
    }

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(context: Context?): String {
        // Same pattern as getAndroidId: a null context gives an empty string, and any exception
        // gives "unknown" without being logged.
        return context?.let {
            try {
                val telephonyManager = it.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val deviceId: String = telephonyManager.deviceId
                deviceId
            } catch (e: Exception) {
                "unknown"
            }
        } ?: ""
    }
}
