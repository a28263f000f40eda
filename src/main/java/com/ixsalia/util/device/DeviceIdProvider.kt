/*
 * Produces a device identifier string and keeps it in memory for the process. On API 18 and above
 * it hashes the Widevine MediaDrm unique-device property, and it switches to an MD5 of ANDROID_ID
 * plus the /proc/cpuinfo Serial value for certain models or when the DRM path throws. Below API 18
 * it joins the telephony device ID with Build.SERIAL. readCpuInfo feeds getCpuSerial, which feeds
 * the fallback.
 */
package com.ixsalia.util.device

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ixsalia.track.util.Log2
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.base64.Md5Signer
import com.ixsalia.util.helpers.StringUtils
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID

/**
 * ## 设备 ID 生成器
 */
object DeviceIdProvider {
    @JvmField
    val instance = this


    /**
     * Empty until the first getDeviceId call; a blank result is recomputed on the next call, so an
     * empty fallback is never kept.
     */
    private var cachedDeviceId = ""


    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getDeviceId(mContext: Context): String {
        if (StringUtils.isBlank(cachedDeviceId)) {
            cachedDeviceId = computeDeviceId(mContext)
        }
        return cachedDeviceId
    }

    private fun computeDeviceId(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val channel = AppGlobals.instance.getChannel()
            // LB2002 takes the fallback only on the chinamobile channel, LB2221 on any channel;
            // both skip MediaDrm entirely.
            if (channel == "chinamobile" && Build.MODEL == "LB2002") {
                return getFallbackDeviceId()
            } else if (Build.MODEL == "LB2221") {
                return getFallbackDeviceId()
            }

            val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
            var mediaDrm: MediaDrm? = null
            try {
                mediaDrm = MediaDrm(WIDEVINE_UUID)
                // The property bytes are digested with SHA-256, hex-encoded by the extension
                // below, and that hex string is passed to Md5Signer.md5.
                return Md5Signer.md5(
                    MessageDigest
                        .getInstance("SHA-256")
                        .apply {
                            update(mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID))
                        }
                        .digest()
                        .toHexString()
                )
            } catch (e: Exception) {
                // Any failure, such as a device without the Widevine scheme, returns the
                // ANDROID_ID-based fallback instead.
                return getFallbackDeviceId()
            } finally {
                // Runs after either return; release() is used before API 28 and close() from API
                // 28 on, and nothing runs when construction failed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    mediaDrm?.release()
                } else {
                    mediaDrm?.close()
                }
            }
        } else {
            return getTelephonyDeviceId(context)
        }
    }

    /**
     * 获取标识设备的唯一 ID
     */
    @SuppressLint("MissingPermission")
    fun getTelephonyDeviceId(mContext: Context): String {
        val tm = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var deviceId: String? = null
        try {
            deviceId = tm.getDeviceId()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The form is "<deviceId>,<serial>"; if getDeviceId threw, the first part is the literal
        // text null.
        return "$deviceId,${Build.SERIAL}"
    }


    /**
     * 获取 ANDROID_ID（8.1 及以上）或 IMEI
     */
    @SuppressLint("MissingPermission")
    fun getDeviceIdOrAndroidId(mContext: Context): String {
        val tm = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var deviceId: String? = null
        try {
            // From API 27 ANDROID_ID replaces the telephony ID; the output format matches
            // getTelephonyDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                deviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                deviceId = tm.getDeviceId()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "$deviceId,${Build.SERIAL}"
    }

    /**
     * 由 ANDROID_ID 与 CPU 序列号生成的备用设备 ID
     */
    private fun getFallbackDeviceId(): String {
        return try {
            val id = Settings.System.getString(
                AppGlobals.instance.getApplication()!!.getContentResolver(),
                Settings.Secure.ANDROID_ID
            )

            // A missing Serial line or a read failure adds an empty string, so the hash then
            // covers ANDROID_ID alone.
            val cpuInfo = try {
                getCpuSerial() ?: ""
            } catch (e: Exception) {
                Log2.logException(e)
                ""
            }

            Md5Signer.md5(id + cpuInfo)
        } catch (e: Exception) {
            // Any other failure yields an empty string, which getDeviceId does not cache.
            Log2.logException(e)
            ""
        }
    }

    private fun getCpuSerial(): String? = readCpuInfo()["Serial"]

    private fun readCpuInfo(): Map<String, String> {
        val result = HashMap<String, String>()

        val file = File("/proc", "cpuinfo")
        val lines = file.bufferedReader()
        while (true) {
            val line = lines.readLine() ?: break
            // Splitting on every colon keeps only lines with exactly one colon; keys and values
            // are trimmed of characters up to space, and a repeated key keeps its last value.
            val pair = line.split(":")
            if (pair.size != 2)
                continue
            result.put(pair[0].trim { it <= ' ' }, pair[1].trim { it <= ' ' })
        }
        lines.close()

        return result
    }

    @Throws(IOException::class)
    fun ByteArray.toHexString(): String {
        // Each byte becomes two lowercase hex digits, e.g. 0x0A gives 0a, so a 32-byte SHA-256
        // digest gives 64 characters.
        return joinToString(separator = "") { "%02x".format(it) }
    }

}
