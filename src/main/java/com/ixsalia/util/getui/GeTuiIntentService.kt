/*
 * Receives Getui push SDK callbacks and turns them into app broadcasts and push registration
 * steps. Pass-through payloads are decoded, parsed as JSON and routed by content_type to a
 * broadcast. The first client id, or one that arrives after AppGlobals.instance.timestamp has
 * changed, saves and broadcasts the cid, binds an alias and then queries tags. Command results
 * continue that chain: some bind-alias codes trigger another bind, and a successful tag query
 * leads to setAllTags. clientIdReceived and lastShopId are the only state shared across callbacks,
 * and online-state changes are passed on to GeTuiManager.
 */
package com.ixsalia.util.getui

import android.content.Context
import android.content.Intent
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.Tag
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.igexin.sdk.message.QueryTagCmdMessage
import com.igexin.sdk.message.SetTagCmdMessage
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.base64.Md5Signer
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.logging.Logger3
import org.json.JSONObject
import java.util.Locale

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执<br>
 */
class GeTuiIntentService : GTIntentService() {


    /**
     * 获取个推ID成功（只会一次）
     */
    private var clientIdReceived = false
    /**
     * 当登录商家改变时，需要重新绑定别名、发送tag信息
     */
    private var lastShopId = 0L

    private val TAG = "GeTuiIntentService"

    /**
     * 用于区分新的通知消息类型
     */
    private val NEW_SHOP_MESSAGE_TYPE = "new_shop_message"
    /**
     * 用于区分新的通知消息类型
     */
    private val NEW_SERVER_MESSAGE_TYPE = "new_server_message"

    /**
     * Nothing is done when the service pid is reported.
     */
    override fun onReceiveServicePid(context: Context?, pid: Int) {}


    /**
     * 对消息进行拆分，在这里完成用于区分并向上层发广播的操作
     *
     * @param s       [new_server_message:
     * {"content_type":"new_server_message","msg_content":{"id":"1" }}]
     */
    private fun handleServerMessage(context: Context?, s: String) {
        Logger3.instance.log(TAG, "[handleServerMessage] $s")
        if (!StringUtils.isBlank(s)) {
            // A missing content_type key makes getString throw JSONException, and so does a
            // payload that is not valid JSON; either exception reaches the catch in
            // onReceiveMessageData.
            val jsonObject = JSONObject(s)
            val content_type = jsonObject.getString("content_type")
            if (!StringUtils.isBlank(content_type)) {
                // A content_type matching neither constant is ignored without a log entry.
                if (content_type == NEW_SHOP_MESSAGE_TYPE) {
                    handleNewShopMessage(jsonObject, context)
                } else if (content_type == NEW_SERVER_MESSAGE_TYPE) {
                    handleNewServerMessage(jsonObject, context)
                }
            }
        }
    }

    /**
     * 消息中的商家ID与当前商家一致时发送新商家消息广播
     */
    private fun handleNewShopMessage(jsonObject: JSONObject, context: Context?) {
        if (jsonObject.has("shop_id")) {
            // The broadcast goes out only when shop_id equals AppGlobals.instance.timestamp; for
            // example, shop_id "42" broadcasts when timestamp is 42 and is dropped when it is 7.
            val shopId = StringUtils.toLong(jsonObject.getString("shop_id"))
            if (AppGlobals.instance.timestamp == shopId) {
                if (context != null) {
                    context.sendBroadcast(Intent("android.intent.action.newShopMessage"))
                }
            } else {
                return
            }
        }
    }

    /**
     * [{"content_type":"new_server_message","msg_content":{"id":"11"}}]
     */
    private fun handleNewServerMessage(jsonObject: JSONObject, context: Context?) {
        if (jsonObject.has("msg_content")) {
            // The registered callback is notified before the broadcast, and both receive the same
            // parsed id.
            val id = StringUtils.toLong(jsonObject.getJSONObject("msg_content").getString("id"))
            //如果有回调，通知回调
            AppGlobals.instance.pushCallback?.onServerMessage(id)
            //发送广播
            val intent = Intent("android.intent.action.newServerMessage")
            // messageID is put as a Long extra, so receivers must read it with getLongExtra.
            intent.putExtra("messageID", id)
            context?.sendBroadcast(intent)
        }
    }

    /**
     * @param clientid 获取的cid*/
    override fun onReceiveClientId(context: Context?, clientid: String) {
        Logger3.instance.log(TAG, "onReceiveClientId -> clientid = $clientid")
        // The setup runs on the first cid, and again whenever timestamp differs from the value
        // recorded at the last run; for example, timestamp 5 runs once, a repeat at 5 is skipped,
        // and a later cid at 9 runs again.
        if (!clientIdReceived || lastShopId != AppGlobals.instance.timestamp) {
            clientIdReceived = true
            lastShopId = AppGlobals.instance.timestamp
            // The cid is stored and broadcast first, then the alias bind and the tag query are
            // issued; the query's result returns through onReceiveCommandResult.
            saveClientId(clientid, context)
            bindAlias2(context)
            queryTags(context)
        }
    }

    private fun queryTags(context: Context?) {
        val alias = AppGlobals.instance.timestamp
        // A timestamp of 0 or less skips the query, so setAllTags is never reached on this path.
        if (alias > 0L) {
            PushManager.getInstance().queryTag(context, alias.toString())
        }
    }

    /**
     * 接收个推发来的透传消息, 用这个方法获取消息
     */
    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage) {
        try {
            val payload = msg.payload
            // Kotlin's String(ByteArray) decodes the payload as UTF-8.
            val s = String(payload)
            Logger3.instance.log(TAG, "receiver payload = $s")
            val taskid = msg.taskId
            val messageid = msg.messageId
            // If parsing throws, the feedback call below is skipped and the exception is only
            // logged.
            handleServerMessage(context, s)
            //第三方回执调用接口
            val boo = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90000)
            // The Boolean from sendFeedbackMessage is only logged; a failed feedback call is not
            // retried.
            Logger3.instance.log(TAG, "第三方回执接口调用" + if (boo) "成功" else "失败")
        } catch (e: Exception) {
            Logger3.instance.log(e)
        }

    }

    /**
     * 通知到达，只有个推通道下发的通知会回调此方法
     */
    override fun onNotificationMessageArrived(context: Context?,
                                              msg: GTNotificationMessage?) {
        // Arrival is only logged; the message itself is not read.
        Logger3.instance.log(TAG, "通知到达，只有个推通道下发的通知会回调此方法")
    }

    /**
     * 通知点击，只有个推通道下发的通知会回调此方法
     */
    override fun onNotificationMessageClicked(context: Context?,
                                              msg: GTNotificationMessage?) {
        // Clicks are only logged; no screen is opened here.
        Logger3.instance.log(TAG, "通知点击，只有个推通道下发的通知会回调此方法")
    }

    /**
     * 上线离线通知*/
    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        // GeTuiManager.isOnlineState therefore holds the value from the most recent callback.
        GeTuiManager.setOnlineState(online)
        Logger3.instance.log(TAG, "cid 离线上线通知 $online")
    }

    /**
     * 各种事件处理回执*/
    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
        Logger3.instance.log(TAG, "各种事件处理回执 onReceiveCommandResult -> $cmdMessage")
        // A null message is ignored, and each action branch also checks the message type, so a
        // type mismatch is ignored too.
        cmdMessage?.let {
            val action = cmdMessage.action
            if (action == 10010) {
                if (cmdMessage is BindAliasCmdMessage) {
                    val code = cmdMessage.code
                    val sn = cmdMessage.sn
                    Logger3.instance.log(TAG, "BIND_ALIAS_RESULT code -> $code sn -> $sn")
                    // Any of these three codes starts another bind attempt; every other code is
                    // only logged.
                    if (code.equals("30004") || code.equals("30005")
                            || code.equals("30006")) {
                        // bindAlias2 reads the current timestamp again, and the result of the new
                        // bind is handled by this same branch.
                        bindAlias2(context)
                    }

                }
            }//绑定别名操作
            else if (action == 10012) {
                if (cmdMessage is QueryTagCmdMessage) {
                    val code = cmdMessage.code
                    val sn = cmdMessage.sn
                    Logger3.instance.log(TAG, "QUERY_TAG_RESULT code -> $code sn -> $sn")
                    // Only code "0" goes on to set tags; any other code is only logged.
                    if (code.equals("0")) {
                        setAllTags(context, cmdMessage)
                    }
                }
            } else if (action == 10009) {
                if (cmdMessage is SetTagCmdMessage) {
                    val code = cmdMessage.code
                    val sn = cmdMessage.sn
                    // The set-tag result is only logged; there is no follow-up here.
                    Logger3.instance.log(TAG, "SET_TAG_RESULT code -> $code sn -> $sn")

                }
            }
        }


    }

    private fun setAllTags(context: Context?, queryTagCmdMessage: QueryTagCmdMessage) {
        // A null tag list is treated as empty.
        val tagCount: Int = if (queryTagCmdMessage.tags == null) 0
        else
            queryTagCmdMessage.tags.size
        Logger3.instance.log(TAG, "setAllTags-> queryTagCmdMessageTagsSize:$tagCount")
        if (tagCount == 0) {
            if (context != null) {
                // The slots are fixed: 0 is "Company" plus appKey, 1 is pushClientId, 2 is
                // deviceName and 3 is channelId; a slot stays null when its source value is null.
                val tags = arrayOfNulls<Tag>(4)

                val CompanyId = AppGlobals.instance.appKey
                if (CompanyId != null) {
                    Logger3.instance.log(TAG, "setAllTags-> CompanyId:$CompanyId")
                    // For example, appKey "12" gives the tag name "Company12".
                    tags[0] = createTag("Company$CompanyId")
                }
                val Brand = AppGlobals.instance.pushClientId
                if (Brand != null) {
                    Logger3.instance.log(TAG, "setAllTags-> Brand: $Brand")
                    tags[1] = createTag(Brand)
                }
                val IndustryTypeName = AppGlobals.instance.deviceName
                if (IndustryTypeName != null) {
                    Logger3.instance.log(TAG, "setAllTags-> IndustryTypeName: $IndustryTypeName")
                    tags[2] = createTag(IndustryTypeName)
                }
                val FlavorName = AppGlobals.instance.channelId
                if (FlavorName != null) {
                    Logger3.instance.log(TAG, "setAllTags-> FlavorName: $FlavorName")
                    tags[3] = createTag(FlavorName)
                }
                // In this branch the sn is the current time in milliseconds, and the call is made
                // without checking timestamp.
                PushManager.getInstance().setTag(context, tags, System.currentTimeMillis().toString())
            }

        } else {
            val tags = queryTagCmdMessage.tags
            if (context != null) {
                // isNewTag becomes true when any non-null value has no existing tag with the same
                // name. tags1 still receives every non-null value, so the whole set is sent, not
                // just the missing ones.
                var isNewTag = false //新tag标志位,检测到有新的tag需要添加,则更新tags
                val tags1 = arrayOfNulls<Tag>(4)//添加的标签
                val CompanyId = AppGlobals.instance.appKey
                if (CompanyId != null) {
                    Logger3.instance.log(TAG, "setAllTags-> CompanyId:$CompanyId")
                    var isCompanyIdExist = false
                    // This is a linear search by exact, case-sensitive name; the same pattern
                    // repeats for each of the four values.
                    for (tag in tags) {
                        if (tag.name == "Company$CompanyId") {
                            isCompanyIdExist = true
                            break
                        }
                    }
                    if (!isCompanyIdExist) {
                        isNewTag = true
                    }
                    tags1[0] = createTag("Company$CompanyId")
                }
                val Brand = AppGlobals.instance.pushClientId
                if (Brand != null) {
                    Logger3.instance.log(TAG, "setAllTags-> Brand: $Brand")
                    var isBrandExist = false
                    for (tag in tags) {
                        if (tag.name == Brand) {
                            isBrandExist = true
                            break
                        }
                    }
                    if (!isBrandExist) {
                        isNewTag = true
                    }
                    tags1[1] = createTag(Brand)
                }
                val IndustryTypeName = AppGlobals.instance.deviceName
                if (IndustryTypeName != null) {
                    Logger3.instance.log(TAG, "setAllTags-> IndustryTypeName: $IndustryTypeName")
                    var isIndustryTypeNameExist = false
                    for (tag in tags) {
                        if (tag.name == IndustryTypeName) {
                            isIndustryTypeNameExist = true
                            break
                        }
                    }
                    if (!isIndustryTypeNameExist) {
                        isNewTag = true
                    }
                    tags1[2] = createTag(IndustryTypeName)
                }
                val FlavorName = AppGlobals.instance.channelId
                if (FlavorName != null) {
                    Logger3.instance.log(TAG, "setAllTags-> FlavorName: $FlavorName")
                    var isFlavorExist = false
                    for (tag in tags) {
                        if (tag.name == FlavorName) {
                            isFlavorExist = true
                            break
                        }
                    }
                    if (!isFlavorExist) {
                        isNewTag = true
                    }
                    tags1[3] = createTag(FlavorName)
                }
                if (isNewTag) {
                    val alias = AppGlobals.instance.timestamp
                    if (alias > 0L) {
                        // Here the sn is the timestamp string, and nothing is sent when timestamp
                        // is 0 or less, even if a tag is missing.
                        PushManager.getInstance().setTag(context, tags1, alias.toString())
                    }
                }
            }
        }
    }

    /**
     * Only name is set on the new Tag.
     */
    fun createTag(name: String): Tag {
        val tag = Tag()
        tag.name = name
        return tag
    }

    private fun saveClientId(cid: String, context: Context?) {
        if (context != null) {
            // commit writes synchronously, so the value is saved before the broadcast below is
            // sent.
            context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("sClientId", cid).commit()
        }
        // When context is null, nothing is saved and nothing is broadcast.
        val intent = Intent("android.intent.action.clientIDMessage")
        intent.putExtra("clientId", cid)
        if (context != null) {
            context.sendBroadcast(intent)
        }
    }

    private fun bindAlias2(context: Context?) {
        if (context != null) {
            val deviceId = DeviceIdProvider.instance.getDeviceId(context)
            var md5modeId = Md5Signer.md5(deviceId)
            // Locale.ROOT keeps the lowercasing independent of the device's locale.
            md5modeId = md5modeId.lowercase(Locale.ROOT)
            Logger3.instance.log(TAG, "bindAlias, DeviceID:$deviceId,MD5:$md5modeId")
            val alias = AppGlobals.instance.timestamp
            if (alias > 0L) {
                // The lowercased MD5 of the device id is passed as the alias, and the timestamp
                // string as the sn; the result arrives in onReceiveCommandResult.
                PushManager.getInstance().bindAlias(context, md5modeId, alias.toString())
            }
        }
    }


}
