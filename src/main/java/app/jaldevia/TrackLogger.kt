/*
 * Builds small JSON payloads for app events and passes each one to TrackManager.track under a
 * fixed event name, while throwables go to Log2.logException. Every track method creates a fresh
 * JSONObject, so calls share no state and can come in any order. Failures of type Error inside a
 * track method are printed and not rethrown. The short forwarding functions at the end let callers
 * use other names for the same paths. @JvmStatic lets Java callers reach all of them as static
 * methods.
 */
package app.jaldevia

import android.content.Context
import android.view.View

import app.stats.LogUploader

import com.ixsalia.basic.LQKVersion
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.VipEntity
import com.ixsalia.entity.OnlinePayEntity
import com.ixsalia.main.PosActivitySettementEntity
import com.ixsalia.track.TrackManager
import com.ixsalia.track.util.Log2
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.track.util.ViewUtils
import com.ixsalia.util.device.DeviceIdProvider

import java.util.HashMap

import org.json.JSONObject

object TrackLogger {
    /**
     * Exposes the object itself as a static field, so Java code can write TrackLogger.instance
     * instead of TrackLogger.INSTANCE.
     */
    @JvmField
    val instance = this



    @JvmStatic
    fun logDebugText(tag: String, msg: String) {
    }

    @JvmStatic
    fun logDebugObject(tag: String, msg: Any) {
    }

    /**
     * msg is stored without conversion, so a nested JSONObject or a number keeps its type in the
     * InfoLog payload.
     */
    @JvmStatic
    fun trackInfoLog(tag: String, msg: Any) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.track("InfoLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackHttpRequestInfo(tag: String, msg: String) {
        // Has the same tag and msg shape as trackInfoLog, but msg must be a String and the event
        // name is HttpRequestInfo.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.track("HttpRequestInfo", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackPayStatus(sOrderNo: String, status: Int, statusText: String) {
        // The order number, numeric status and status text travel together, so one PayStatus event
        // can be matched to its order.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("status", status)
            jsonObject.put("statusText", statusText)
            jsonObject.put("sOrderNo", sOrderNo)
            TrackManager.track("PayStatus", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackScanBarcode(barcode:String,onlinePayEntity: OnlinePayEntity<*>) {
        try {
            val jsonObject = JSONObject()
            // The scanned code is stored under authCode, next to the order's number, total and
            // payment.
            jsonObject.put("authCode", barcode)
            jsonObject.put("orderNo", onlinePayEntity.orderNo)
            jsonObject.put("totalAmount", onlinePayEntity.totalAmount)
            jsonObject.put("payment", onlinePayEntity.payment)
            // useType 1 marks a member payment: the pay mode from preferences is added as a string
            // and business_type is member. Any other value records reception with no pay mode.
            if (onlinePayEntity.useType == 1) {
                jsonObject.put("pay_mode", "${RootApplication.getIxsaliaPreferenceManager().getPayMode()}")
                jsonObject.put("business_type", "member")
            } else {
                jsonObject.put("business_type", "reception")
            }
            TrackManager.track("ScanBarcode", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }
    @JvmStatic
    fun trackReadyPayStatus(onlinePayEntityInfo: String, status: Int, statusText: String) {
        // Takes the pay entity already turned into a string, so the caller decides what it
        // contains.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("status", status)
            jsonObject.put("statusText", statusText)
            jsonObject.put("onlinePayEntityInfo", onlinePayEntityInfo)
            TrackManager.track("readyPayStatus", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logThrowable(ex: Throwable) {
        // DebugConfigFile routes its caught exceptions here, and the five error aliases below all
        // end at this call.
        Log2.logException(ex)
    }

    /**
     *  跟踪同步日志
     */
    @JvmStatic
    fun trackSyncLog(tag: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            // The event name is SyncLog, and logSync and logSyncThread both reach this method.
            TrackManager.track("SyncLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪过滤订单号
     */
    @JvmStatic
    fun trackFilterOrderNumber(orderNo: String, orderType: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("orderNo", orderNo)
            jsonObject.put("orderType", orderType)
            TrackManager.track("FilterOrderNumber", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪外卖确认信息日志
     */
    @JvmStatic
    fun trackTakeOutConfirm(orderType: String, message: String, hint: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("orderType", orderType)
            jsonObject.put("message", message)
            jsonObject.put("hint", hint)
            // All three strings go into one TakeOutConfirm event.
            TrackManager.track("TakeOutConfirm", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪TOC消息
     */
    @JvmStatic
    fun trackTocMessage(message: String) {
        try {
            val jsonObject = JSONObject()
            // Only the message text is sent, with no order data attached.
            jsonObject.put("message", message)
            TrackManager.track("TOCMessage", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪发送结算订单信息日志
     */
    @JvmStatic
    fun trackSettlementOrderNo(orderNo: String,message:String){
        try {
            val jsonObject = JSONObject()
            jsonObject.put("orderNo",orderNo)
            jsonObject.put("message",message)
            TrackManager.track("sendSettlementOrderNo",jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪开台请求
     */
    @JvmStatic
    fun trackOpenTableRequest(openTableHint: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            // The hint is stored under the key hit, not hint.
            jsonObject.put("hit", openTableHint)
            jsonObject.put("msg", msg)
            TrackManager.track("OpenTableRequestLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪登录信息
     */
    @JvmStatic
    fun trackLoginInfo(context: Context) {
        try {
            val jsonObject = JSONObject()
            // Flags 0 requests no extra package data. versionName and applicationInfo below come
            // from this lookup.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            jsonObject.put("app_version", packageInfo.versionName)
            jsonObject.put("lib_version",  "2.0")
            //品牌
            jsonObject.put("brand", android.os.Build.BRAND)
            //手机型号
            jsonObject.put("model", android.os.Build.MODEL)
            jsonObject.put("init", RootApplication.getIxsaliaPreferenceManager().getInit())
            jsonObject.put("brand", LQKVersion.getBrand())
            //Android版本
            jsonObject.put("release", android.os.Build.VERSION.RELEASE)
            //系统版本
            jsonObject.put("sdk_int", android.os.Build.VERSION.SDK_INT)
            // Three device identifiers are sent side by side: the current one from LogUploader and
            // two older ones from DeviceIdProvider.
            jsonObject.put("device_id", LogUploader.getDeviceId())
            jsonObject.put("old_device_id", DeviceIdProvider.getTelephonyDeviceId(RootApplication.getApplication()))
            jsonObject.put("second_old_device_id", DeviceIdProvider.getDeviceIdOrAndroidId(RootApplication.getApplication()))
            jsonObject.put("user_phone",RootApplication.getIxsaliaPreferenceManager().getUserPhone())
            // The app name comes from resolving the label resource id in applicationInfo against
            // the app's resources.
            jsonObject.put("app_name",context.resources.getString(packageInfo.applicationInfo!!.labelRes))
            jsonObject.put("shop_id", RootApplication.getIxsaliaPreferenceManager().getShopId())
            jsonObject.put("loadX5", RootApplication.getIxsaliaPreferenceManager().getLoadX5())
            jsonObject.put("loadX5Success", RootApplication.getIxsaliaPreferenceManager().getLoadX5Success())
            // Screen info is nested as a JSON string, not as an object, so readers must parse it a
            // second time.
            jsonObject.put("screen_property", ScreenInfo.screenInfoJson(context))
            jsonObject.put("storage_info", ViewUtils.getStorageInfo())
            TrackManager.track("LoginInfo", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪在线支付请求信息
     */
    @JvmStatic
    fun trackOnlinePayRequest(startTime: Long, endTime: Long, hmParas: HashMap<String, String>, url: String, sResult: String, receivedResponseAtMillis: Long, sentRequestAtMillis: Long, code: Int) {
        try {
            val jsonObject = JSONObject()
            // Raw timestamps and the HTTP code are stored without computing durations, so the
            // reader must subtract them. For example, sentRequestAtMillis 1000 and
            // receivedResponseAtMillis 1450 give 450.
            jsonObject.put("startTime", startTime)
            jsonObject.put("endTime", endTime)
            jsonObject.put("receivedResponseAtMillis", receivedResponseAtMillis)
            jsonObject.put("sentRequestAtMillis", sentRequestAtMillis)
            jsonObject.put("code", code)
            // The parameter map is flattened with HashMap.toString, which gives text like {a=1,
            // b=2} rather than nested JSON.
            jsonObject.put("hmParas", hmParas.toString())
            jsonObject.put("url", url)
            jsonObject.put("sResult", sResult)
            TrackManager.track("OnlinePayRequest", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    //跟踪重要日志
    @JvmStatic
    fun trackImportantLog(tag: String, msg: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag)
            jsonObject.put("msg", msg)
            TrackManager.track("ImportantLog", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪选择的会员信息
     */
    @JvmStatic
    fun trackSelectVip(vipEntity: VipEntity) {
        try {
            val jsonObject = JSONObject()
            // The entity is stored through its toString, so the logged fields are whatever
            // VipEntity's toString prints.
            jsonObject.put("vipEntity", vipEntity.toString())
            TrackManager.track("selectVip", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪结算实体信息
     */
    @JvmStatic
    fun trackSettlementInfo(settlementEntity: PosActivitySettementEntity) {
        try {
            val jsonObject = JSONObject()
            // Uses the same toString approach as trackSelectVip.
            jsonObject.put("settlementEntity", settlementEntity.toString())
            TrackManager.track("SettlementInfo", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪成功结算单号
     */
    @JvmStatic
    fun trackSettlementSuccess(orderNo: String){
        try {
            val jsonObject = JSONObject()
            jsonObject.put("orderNo", orderNo)
            TrackManager.track("SettlementSuccessOrderNo", jsonObject)
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * 跟踪View的点击事件
     */
    @JvmStatic
    fun trackViewClick(view: View, elementMessage: String) {
        // Unlike OnClickAdapter, this passes an extra element message to TrackViewHelper along
        // with the view.
        TrackViewHelper.trackViewOnClick(view, elementMessage)
    }

    // The same calls under the other names the screens use.
    @JvmStatic fun reportError(ex: Throwable) = logThrowable(ex)
    /**
     * report, error, logError and logException add nothing beyond logThrowable, so changing
     * logThrowable changes them all.
     */
    @JvmStatic fun report(ex: Throwable) = logThrowable(ex)
    @JvmStatic fun error(ex: Throwable) = logThrowable(ex)
    @JvmStatic fun logError(ex: Throwable) = logThrowable(ex)
    @JvmStatic fun logException(ex: Throwable) = logThrowable(ex)
    /**
     * log and logInfo reach trackInfoLog, so msg keeps its Any type.
     */
    @JvmStatic fun logInfo(tag: String, msg: Any) = trackInfoLog(tag, msg)
    @JvmStatic fun log(tag: String, msg: Any) = trackInfoLog(tag, msg)
    /**
     * debug and logDebug forward to logDebugObject, not to trackInfoLog, so their output follows
     * that method.
     */
    @JvmStatic fun debug(tag: String, msg: Any) = logDebugObject(tag, msg)
    @JvmStatic fun logDebug(tag: String, msg: Any) = logDebugObject(tag, msg)
    @JvmStatic fun logSync(tag: String, msg: String) = trackSyncLog(tag, msg)
    @JvmStatic fun logSyncThread(tag: String, msg: String) = trackSyncLog(tag, msg)
    @JvmStatic fun logImportant(tag: String, msg: String) = trackImportantLog(tag, msg)
    /**
     * recordStatus renames only the order argument, and its argument order matches trackPayStatus.
     */
    @JvmStatic fun recordStatus(orderNo: String, status: Int, statusText: String) = trackPayStatus(orderNo, status, statusText)
}
