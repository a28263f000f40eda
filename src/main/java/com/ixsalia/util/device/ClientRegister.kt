/*
 * Registers this device with a server and reports the outcome through a caller-supplied callback.
 * Each function reads shop and login values from PreferenceManager2 on an IO thread, closes it,
 * builds a JSON request and posts it with ApiClient.postDecrypted. The response is parsed on the
 * Android main thread. On success with a non-blank client ID, that ID is saved through the
 * application's preference manager. Request failures and malformed responses both reach the
 * callback with false, an error message and 0.
 */
package com.ixsalia.util.device

import android.annotation.SuppressLint
import app.common.message.MessageUtils
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.shop.PreferenceManager2
import com.ixsalia.pos.appinfo.AppIds
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.network.ApiClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

object ClientRegister {
    /**
     * The Disposable returned by subscribe is not kept; the annotation silences the lint warning
     * about ignoring it.
     */
    @SuppressLint("CheckResult")
    fun register(callBack: (Boolean, String, Int, String) -> Unit) {
        // Written inside the IO-thread callable and read by both callbacks; if the callable throws
        // before getDeviceID runs, the error callback receives an empty string.
        var deviceId = ""
        Observable.fromCallable {
            val obj = JSONObject()
            val preferenceManager2 = PreferenceManager2(RootApplication.getInstance2())
            val shopId = preferenceManager2.shopId
            deviceId = MessageUtils.getDeviceID()
            val userName = preferenceManager2.userName
            val getui_device_id = preferenceManager2.getuiDeviceId ?: ""
            val password = preferenceManager2.password
            val apkVersion = preferenceManager2.version
            // Closed before the network call; only the values already read above go into the
            // request.
            preferenceManager2.close()

            obj.put("version", "1.0")
            obj.put("shopId", shopId)
            obj.put("userName", userName)
            obj.put("password", password)
            obj.put("clientId", deviceId)
            obj.put("getui_device_id", getui_device_id)
            obj.put("industry", AppIds.INDUSTRY)
            obj.put("apkVersion", apkVersion)
            val param = obj.toString()
            // The returned string becomes the value passed to the success consumer; an exception
            // thrown here goes to the Throwable consumer instead.
            ApiClient.postDecrypted(param, ServerUrls.deviceInfo, 1)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<String> {
            override fun accept(reponse: String) {
                val message: String
                try {
                    val obj = JSONObject(reponse)
                    // getBoolean, getString and getInt throw JSONException when a key is missing
                    // or has the wrong type, which sends control to the catch below.
                    val result = obj.getBoolean("result")
                    val clientId = obj.getString("clientId")
                    val msg_no = obj.getInt("msg_no")
                    // Only a true result with a non-blank client ID from the response is stored;
                    // the callback still runs in either case.
                    if (result && !StringUtils2.isBlank(clientId)) {
                        val dbHelper = RootApplication.getIxsaliaPreferenceManager()
                        dbHelper.setClientId(clientId)
                    }
                    // Arguments are the result flag, the client ID from the response, the message
                    // number, and the local device ID sent in the request.
                    callBack(result, clientId, msg_no, deviceId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    message = e.message ?: ""
                    callBack(false, message, 0, deviceId)
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                val message = throwable.message ?: ""
                callBack(false, message, 0, deviceId)
            }
        })
    }

    @SuppressLint("CheckResult")
    fun registerPushDevice(callBack: (Boolean, String, Int) -> Unit) {
        // Unlike in register, this holds the local device ID, and that local ID is what gets
        // stored on success.
        var clientId = ""
        Observable.fromCallable {
            val obj = JSONObject()
            val preferenceManager2 = PreferenceManager2(RootApplication.getInstance2())
            val shopId = preferenceManager2.shopId
            val getui_device_id = preferenceManager2.getuiDeviceId ?: ""
            val userName = preferenceManager2.userName
            val password = preferenceManager2.password
            val apkVersion = preferenceManager2.version
            preferenceManager2.close()
            clientId = MessageUtils.getDeviceID()

            obj.put("getui_device_id", getui_device_id)
            obj.put("clientId", clientId)
            obj.put("device_type", MessageUtils.getDeviceType())
            obj.put("userName", userName)
            obj.put("password", password)
            obj.put("version", "1.0")
            obj.put("industry", AppIds.INDUSTRY)
            obj.put("apkVersion", apkVersion)
            obj.put("shopId", shopId)
            val param = obj.toString()
            ApiClient.postDecrypted(param, ServerUrls.pushDevice, 1)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<String> {
            override fun accept(reponse: String) {
                try {
                    val message: String
                    val obj = JSONObject(reponse)
                    val result = obj.getBoolean("result")
                    // Here the second callback argument is the server's message, not a client ID.
                    message = obj.getString("message")
                    val msg_no = obj.getInt("msg_no")
                    // Checks the locally read ID rather than anything in the response, so a true
                    // result stores it whenever getDeviceID returned a non-blank value.
                    if (result && !StringUtils2.isBlank(clientId)) {
                        val dbHelper = RootApplication.getIxsaliaPreferenceManager()
                        dbHelper.setClientId(clientId)
                    }
                    callBack(result, message, msg_no)
                } catch (e: Exception) {
                    e.printStackTrace()
                    val message = e.message ?: ""
                    callBack(false, message, 0)
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                val message = throwable.message ?: ""
                callBack(false, message, 0)
            }
        })
    }
}
