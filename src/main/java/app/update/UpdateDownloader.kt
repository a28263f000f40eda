package app.update

import android.app.Activity
import com.ixsalia.network.FileDownloader
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.HttpUtil
import com.ixsalia.util.NumberUtil
import com.ixsalia.util.log.Logger2
import com.ixsalia.util.numeral.JsonUtil
import java.io.File

/**
 * Fetches an upgrade file of the shop's device: asks the update index for the file of one kind
 * (the app package, a patch or a system image) at a version, then downloads it to the place the
 * updater installs it from. Runs on the caller's (background) thread.
 */
object UpdateDownloader {

    private const val TAG = "UpdateDownloader"

    fun downloadApk(activity: Activity, shopNo: String?, version: String?, deviceId: String?) =
        download(activity, "apk", shopNo, version, deviceId, File(NumberUtil.getApkFilePath()))

    fun downloadUpdate(activity: Activity, shopNo: String?, version: String?, deviceId: String?) =
        download(activity, "update", shopNo, version, deviceId, File(NumberUtil.getApkFilePath()))

    fun downloadPatch(activity: Activity, shopNo: String?, version: String?, deviceId: String?) =
        download(activity, "patch", shopNo, version, deviceId, File(NumberUtil.getDownloadDir() + "patch.apatch"))

    fun downloadOta(activity: Activity, shopNo: String?, version: String?, deviceId: String?) =
        download(activity, "ota", shopNo, version, deviceId, File(NumberUtil.getOtaFilePath()))

    private fun download(activity: Activity, type: String, shopNo: String?, version: String?, deviceId: String?, target: File) {
        try {
            val params = hashMapOf("type" to type, "shopNo" to (shopNo ?: ""), "version" to (version ?: ""), "deviceId" to (deviceId ?: ""))
            val answer = HttpUtil.postParams(ServerUrls.instance.updateIndex(), activity, params)
            val url = if (answer.isNullOrEmpty()) null else JsonUtil.jsonToMap(answer)["url"]?.toString()
            if (url.isNullOrEmpty()) {
                Logger2.instance.debug(TAG, "no $type file for version $version")
                return
            }
            FileDownloader.downloadFile(target, url) { downloaded -> Logger2.instance.debug(TAG, "$type $version downloaded: $downloaded") }
        } catch (e: Exception) {
            Logger2.instance.debug(TAG, "$type download failed: ${e.message}")
        }
    }
}
