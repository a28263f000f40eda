/*
 * Receives callbacks from the JPush SDK and turns the ones the app cares about into app-level
 * broadcasts. A custom message is routed by its content type to one of two private handlers, which
 * parse the JSON payload and broadcast an intent. The server handler also notifies the push
 * callback held in AppGlobals, and the shop handler checks the payload against the timestamp held
 * there. Results for alias, tag and mobile-number operations go to JPushResultHandler first and
 * then to the superclass. When the connection comes up, a background thread asks for the alias
 * and, ten seconds later, for all tags. The other callbacks only log.
 */
package com.ixsalia.util.jiguang

import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.logging.Logger3
import org.json.JSONException
import org.json.JSONObject
import java.security.NoSuchAlgorithmException

/**
 * 自定义接收器
 */
class JiGuangPushMessageReceiver : JPushMessageReceiver() {
    /**
     * Compared with CustomMessage.contentType in onMessage; a custom message of any other type is
     * logged and then dropped.
     */
    private val shopMessageType = "new_shop_message"
    private val serverMessageType = "new_server_message"

    @Throws(JSONException::class)
    private fun handleServerMessage(message: String, context: Context) {
        // A blank payload, or JSON without an "id" key, produces no callback and no broadcast;
        // malformed JSON throws to onMessage, which logs it.
        if (!StringUtils.isBlank(message)) {
            val jo = JSONObject(message)
            if (jo.has("id")) {
                val messageID = StringUtils.toLong(jo.getString("id"))
                Logger3.instance.log("PushMessageReceiver", "[handleServerMessage] $message")
                // The safe call skips the callback when no pushCallback is registered, but the
                // broadcast below is still sent.
                AppGlobals.instance.pushCallback?.onServerMessage(messageID)
                val intent = Intent("android.intent.action.newServerMessage")
                intent.putExtra("messageID", messageID)
                context.sendBroadcast(intent)
            }
        }
    }

    @Throws(JSONException::class)
    private fun handleShopMessage(message: String, context: Context) {
        // Unlike the server handler, this one broadcasts an intent with no extras, so receivers
        // learn only that a shop message arrived.
        if (StringUtils.isBlank(message))
            return

        val jo = JSONObject(message)
        if (jo.has("shop_id")) {
            val messageID = StringUtils.toLong(jo.getString("shop_id"))
            // The message is dropped unless shop_id, read as a long, equals
            // AppGlobals.instance.timestamp; for example, shop_id "42" is broadcast only while
            // timestamp is 42.
            if (AppGlobals.instance.timestamp != messageID)
                return
            context.sendBroadcast(Intent("android.intent.action.newShopMessage"))
        }
    }

    /**
     * 处理alias操作结果
     */
    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        // JPushResultHandler sees the result before the base class does; the same order is used
        // for the check-tag, mobile-number and tag results.
        JPushResultHandler.instance.onAliasOperatorResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    /**
     * 处理检查tag操作结果
     */
    override fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        JPushResultHandler.instance.onCheckTagOperatorResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onCommandResult(context: Context, cmdMessage: CmdMessage) {
        Logger3.instance.log("PushMessageReceiver", "[onCommandResult] $cmdMessage")
    }

    override fun onConnected(context: Context, isConnected: Boolean) {
        Logger3.instance.log("PushMessageReceiver", "[onConnected] $isConnected")
        // A disconnect is only logged; the alias and tag queries run only on a successful
        // connection.
        if (isConnected) {
            Logger3.instance.log("PushMessageReceiver", "[getRegistrationID] ${JPushInterface.getRegistrationID(context)}")
            val application = AppGlobals.instance.application
            // The application object is used instead of the receiver's context because the query
            // thread outlives this callback; with no application set, nothing is queried.
            if (null != application) {
                // 子线程中先获取alias，延迟后再获取全部tag
                Thread {
                    JPushInterface.getAlias(application, 1)
                    Thread.sleep(10 * 1000)
                    JPushInterface.getAllTags(application, 1)
                }.start()
            }
        }
    }

    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Logger3.instance.log("PushMessageReceiver", "[onMessage] $customMessage")
        // Any exception from either handler, such as bad JSON, is logged and swallowed, so a bad
        // payload never leaves this callback.
        try {
            val contentType = customMessage.contentType
            if (!StringUtils.isBlank(contentType)) {
                val message = customMessage.message
                if (contentType == shopMessageType) {
                    handleShopMessage(message, context)
                } else if (contentType == serverMessageType) {
                    handleServerMessage(message, context)
                }
            }
        } catch (e: Exception) {
            Logger3.instance.logException(e)
        }

    }

    /**
     * 处理手机号码操作结果
     */
    override fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) {
        JPushResultHandler.instance.onMobileNumberOperatorResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        Logger3.instance.log("PushMessageReceiver", "[onMultiActionClicked] 用户点击了通知栏按钮")
        // The value is null when the intent has no extras or no action extra, and the method then
        // returns early.
        val nActionExtra = intent.extras?.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d("PushMessageReceiver", "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null")
            return
        }
        // The three known extras and the fallback case differ only in the message they log; no
        // action is taken.
        when (nActionExtra) {
            "my_extra1" -> Logger3.instance.log("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮一")
            "my_extra2" -> Logger3.instance.log("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮二")
            "my_extra3" -> Logger3.instance.log("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮三")
            else -> {
                Logger3.instance.log("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮未定义")
            }
        }
    }

    /**
     * 通知设置检查结果
     */
    override fun onNotificationSettingsCheck(context: Context, isOn: Boolean, source: Int) {
        // Unlike the result handlers, this calls the base class first and logs afterwards.
        super.onNotificationSettingsCheck(context, isOn, source)
        Logger3.instance.log("PushMessageReceiver", "[onNotificationSettingsCheck] isOn:$isOn,source:$source")
    }

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        Logger3.instance.log("PushMessageReceiver", "[onNotifyMessageArrived] $message")
    }

    override fun onNotifyMessageDismiss(context: Context, message: NotificationMessage) {
        Logger3.instance.log("PushMessageReceiver", "[onNotifyMessageDismiss] $message")
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        Logger3.instance.log("PushMessageReceiver", "[onNotifyMessageOpened] $message")
    }

    override fun onRegister(context: Context, registrationId: String) {
        Logger3.instance.log("PushMessageReceiver", "[onRegister] $registrationId")
    }

    /**
     * 注册或注销tag的返回结果
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        // The tag result goes to JPushResultHandler before the base class, like the other
        // operation results.
        JPushResultHandler.instance.onTagOperatorResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }
}
