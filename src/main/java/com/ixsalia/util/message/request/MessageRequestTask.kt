/*
 * Runs one polling round of a message system and the bookkeeping around it. A GET of an html url
 * returns a status code that decides whether a status request is made. For each type the status
 * marks with value 1, the round fetches that type's messages, hands them to the callback and asks
 * the server to delete the consumed ids. MessageStore holds the shared state: a processing flag,
 * plus a JSON map from type to an array of consumed ids whose deletion the server has not
 * confirmed, which later rounds retry and filter out. execute calls itself again while more
 * messages may be waiting or a push arrived after the round started.
 */
package com.ixsalia.util.message.request

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Pair
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.ixsalia.track.TrackManager
import com.ixsalia.track.util.Log2
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.log.Logger2
import com.ixsalia.util.network.HttpClient2
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.newmessage.MessageSystemFacade
import com.ixsalia.util.newmessage.entity.JsonEntry
import com.ixsalia.util.newmessage.entity.Message2
import com.ixsalia.util.newmessage.entity.NewMessageTaskEntity
import com.ixsalia.util.message.prefs.MessageStore
import com.ixsalia.util.lazy.LazyValue
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The context, common request parameter and callback all come from the entity. requestCount lives
 * on the instance, so the 90-round limit only builds up across execute calls made on the same
 * object.
 */
class MessageRequestTask(private val messageTaskEntity: NewMessageTaskEntity) {
    /**
     * Incremented at the start of each execute and reset to zero just before each status request.
     * Once it passes 90, a 404 also leads to a status request.
     */
    private var requestCount: Int = 0

    /**
     * Codes are compared as strings because requestHtmlStatus turns the HTTP status into a String.
     */
    private val successCode = "200"
    private val notFoundCode = "404"

    private val tag = "MessageStatusTask"
    private val htmlSuffix: String = ".html"

    companion object : LazyValue<MessageRequestTask, NewMessageTaskEntity>(::MessageRequestTask)

    /**
     * Built on first use from the entity's context. It holds the processing flag, the
     * pending-deletion map and the received-message counter that every round shares.
     */
    val lqkMessagePreference by lazy { MessageStore(messageTaskEntity.context) }

    /**
     * 请求删除已消费的消息
     */
    private fun requestMessageBatch(type: String?, messageIds: String): LqkDataResponse<LqkResponse> {
        // Copies the common parameter JSON and adds the type, with null sent as "", and the
        // comma-joined ids. For example, type "A" with ids "5,7" sends type=A and msg_id=5,7.
        val commonRequest = JSONObject(messageTaskEntity.commonRequestParameter).apply {
            put("type", type ?: "")
            put("msg_id", messageIds)
        }.toString()

        // If the init entity or its delete url is missing, the request is still posted, to an
        // empty url.
        val url = MessageSystemFacade.getNewMessageInitEntity()?.deleteMessageUrl ?: ""

        // Callers read lqkResponse.isResult for whether the request got through and
        // payload.isSuccess for whether the server accepted the delete.
        return HttpClient2.postEncryptedWithStatus(commonRequest, url, 0)
    }

    /**
     * 增加请求次数
     */
    private fun incrementCount() {
        requestCount += 1
    }

    /**
     * 收到推送时间
     */
    private fun getReceivePushTime(): Long {
        // Returns 0 when the context is not an LqkRequestMessageService. In that case requestTime
        // is never below it, so a push can never trigger another round.
        return (messageTaskEntity.context as? LqkRequestMessageService)?.getReceivePushTime() ?: 0L
    }

    /**
     * 读取本地已消费但未通知服务器删除的消息，按类型逐个发出
     */
    private fun loadUnpostedMessages(): Observable<Pair<String, List<String>>> {
        // Emits synchronously when subscribed, one pair per type whose value is not null. Stored
        // {"A":["1","2"],"B":null} emits only ("A",["1","2"]). A JSON error thrown inside create
        // goes to the subscriber's error consumer, and an absent store completes with no items.
        return Observable.create { e ->
            lqkMessagePreference.unpostConsumedMsg?.let { unPostCosumedMsg -> // 已消费但未通知服务器删除的消息
                val jsonObject = JSONObject(unPostCosumedMsg)
                for (key in jsonObject.keys()) {
                    if (jsonObject.isNull(key)) {
                        continue
                    }
                    val idArray = jsonObject.getJSONArray(key)
                    val messageIds = JSON.parseObject(idArray.toString(), StringListType())
                    e.onNext(Pair(key, messageIds))
                }
            }
            e.onComplete()
        }
    }

    /**
     * Strictly greater than 90, and execute increments before checking. So the 91st execute since
     * the last reset is the first that counts as over the limit.
     */
    private fun isOverLimit(): Boolean {
        return requestCount > 90
    }

    private fun resetCount() {
        requestCount = 0
    }

    /**
     * Locks on this instance. While the processing flag is set, it returns "200" without any
     * request. The flag is set here after a real 200, cleared after the message loop in execute or
     * in execute's catch, and stays set on the other paths.
     */
    @Synchronized
    private fun requestHtmlStatus(): String {
        // 是否在请求线上消息
        if (lqkMessagePreference.isMessageProcessing) {
            // nginx已返回200, 正在处理中
            if (AppGlobals.instance.isReady) {
                TrackManager.instance.track("消息系统", JSONObject().apply {
                    put("消息0", "nginx: 正在处理中直接返回200")
                })
            }
            return successCode
        }

        val application = AppGlobals.instance.application
        val deviceId = application?.let { DeviceIdProvider.instance.getDeviceId(it) } ?: ""
        val sNewsSystemHtmlString = MessageSystemFacade.getNewMessageInitEntity()?.sNewsSystemHtml ?: ""
        // The url is base, '/', timestamp, '/', deviceId, then ".html". Base "h", timestamp 5 and
        // device "d" give "h/5/d.html". A missing base or device id becomes an empty segment.
        val htmlUrl = StringBuilder().append(sNewsSystemHtmlString).append('/').append(AppGlobals.instance.timestamp).append('/').append(deviceId).append(htmlSuffix).toString()

        if (AppGlobals.instance.isReady) {
            TrackManager.instance.track("消息系统", JSONObject().apply {
                put("消息0", "请求的：$htmlUrl")
            })
        }
        LqkRequestMessageService.recordRequestEvent("请求：$htmlUrl")

        val result = HttpClient2.getWithStatus(htmlUrl)
        // first holds the status code. Any code other than 200 or 404 is sent to execute's
        // network-error branch.
        val responseCode = result.first.toString()
        // Only a real 200 sets the processing flag. A 404 leaves it unset, so the next round asks
        // the html url again.
        if (successCode == responseCode) {
            // nginx返回200, 标记正在处理
            lqkMessagePreference.setMessageProcessing(true)

            if (AppGlobals.instance.isReady) {
                TrackManager.instance.track("消息系统", JSONObject().apply {
                    put("消息0", "nginx返回200，标记正在处理")
                })
            }
        }
        Logger2.info("message_system", "Nginx html request result code is $responseCode")
        Logger2.info(tag, responseCode)
        return responseCode
    }

    /**
     * 请求消息状态，获取各类型是否有新消息
     */
    private fun requestStatus(): LqkDataResponse<LqkResponse> {
        // Posts the common parameter unchanged, with no type. The reply lists entries with a key
        // and a value for each message type.
        val commonRequest = messageTaskEntity.commonRequestParameter
        val url = MessageSystemFacade.getNewMessageInitEntity()?.newMessageStatusUrl ?: ""

        return HttpClient2.postEncryptedWithStatus(commonRequest, url, 0)
    }

    /**
     * The Disposable is dropped. Because the Observable emits on the calling thread, every retry
     * has finished before this method returns.
     */
    @SuppressLint("CheckResult")
    private fun resumeUnpostedMessages() {
        if (AppGlobals.instance.isReady) {
            TrackManager.instance.track("消息系统", JSONObject().apply {
                put("消息0", "resumeUnPostMessages开始处理未消费成功的消息")
            })
        }
        loadUnpostedMessages()
            .subscribe(
                { pair ->
                    val type = pair.first
                    val messageIds = pair.second
                    val ids = messageIds.joinToString(",")
                    // Each stored type sends one delete request carrying all of that type's ids.
                    val response = requestMessageBatch(type, ids)
                    TrackManager.instance.track("消息系统DeleteResume", JSONObject().apply {
                        put("消息类型", type)
                        put("消息ID", ids)
                        put("消息内容", response.toString())
                    })
                    // 网络请求成功
                    if (response.lqkResponse.isResult) {
                        // 返回结果成功
                        if (response.payload.isSuccess) {
                            if (AppGlobals.instance.isReady) {
                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                    put("消息0", "resumeUnPostMessages删除成功 type=$type ids=$ids")
                                })
                            }
                            removeUnpostConsumed(type)
                        } else {
                            if (AppGlobals.instance.isReady) {
                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                    put("消息0", "resumeUnPostMessages服务器返回失败 type=$type ids=$ids")
                                })
                            }
                        }
                    } else {
                        if (AppGlobals.instance.isReady) {
                            TrackManager.instance.track("消息系统", JSONObject().apply {
                                put("消息0", "resumeUnPostMessages网络失败 type=$type ids=$ids")
                            })
                        }
                    }
                },
                ErrorLogger
            )
    }

    /**
     * Prints the stack trace only for Exceptions. Other Throwables reaching the error consumer are
     * ignored.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (e is Exception) {
                e.printStackTrace()
            }
        }
    }

    fun execute() {
        // Counted before any request, so every call, including recursive ones, moves toward the
        // 90-round limit.
        incrementCount()
        Logger2.info(tag, "execute")
        
        if (AppGlobals.instance.isReady) {
            TrackManager.instance.track("消息系统", JSONObject().apply {
                put("消息6", "消息系统开启")
            })
        }

        // Assigned only in the successful-status branch, and read only after it. Every other path
        // returns first.
        var isNeedCheck: Boolean
        // Taken before any request. A push recorded after this moment makes the round run again
        // instead of ending.
        val requestTime = System.currentTimeMillis()
        try {
            // The flag is cleared at the start, and each failing path sets it again before
            // returning.
            setNetworkError(false)

            val code = requestHtmlStatus()
            if (AppGlobals.instance.isReady) {
                TrackManager.instance.track("消息系统", JSONObject().apply {
                    put("消息1", "心跳处理$code")
                })
            }
            LqkRequestMessageService.recordRequestEvent("心跳处理$code")
            
            // 200 and 404 share a branch. Any other result, including a failed request, falls
            // through to setNetworkError(true) after the when.
            when (code) {
                successCode, notFoundCode -> {
                    // 重发已消费但未通知服务器删除的消息
                    resumeUnpostedMessages()
                    // A 200 always queries status. A 404 queries status only past the limit. For
                    // example, 404 with requestCount 91 goes on to query, while 404 with
                    // requestCount 5 takes the else branch.
                    if ((code == successCode || isOverLimit())) {
                        if (code != successCode && AppGlobals.instance.isReady) {
                            TrackManager.instance.track("消息系统", JSONObject().apply {
                                put("消息0", "3分钟无新消息(count=$requestCount)触发swoole请求 code=$code")
                            })
                        }
                        // The reset happens before the request, so even a failed status request
                        // starts the count again.
                        resetCount()
                        val response = requestStatus()
                        if (response.lqkResponse.isResult) {
                            if (AppGlobals.instance.isReady) {
                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                    put("返回消息内容2", response.toString())
                                })
                            }
                            LqkRequestMessageService.recordRequestEvent("消息2 $response")
                            isNeedCheck = false
                            val content = response.payload
                            // A non-zero errorCode or an empty message skips all types for this
                            // round. The round can still end or recurse below.
                            if (content.errorCode != 0 || TextUtils.isEmpty(content.message)) {
                                if (AppGlobals.instance.isReady) {
                                    TrackManager.instance.track("消息系统", JSONObject().apply {
                                        put("消息0", "swoole返回异常 errorCode=${content.errorCode} message=${content.message}")
                                    })
                                }
                                Logger2.warn(tag, "errorCode: %d\nmessage: %s", content.errorCode, content.message)
                            } else {
                                // The message is a JSON array of entries. Every entry, even one
                                // JsonEntry.fromJson returns as null, goes to onMessageReceived,
                                // but only entries whose value is 1 are fetched.
                                val messageArray = JSONArray(content.message)
                                for (i in 0 until messageArray.length()) {
                                    val messageObject = messageArray.getJSONObject(i)
                                    val newMessage = JsonEntry.fromJson(messageObject)
                                    messageTaskEntity.newMessageCallback.onMessageReceived(newMessage)
                                    if (newMessage != null && newMessage.value == 1) {
                                        try {
                                            // Each fetch carries the common parameter with type
                                            // set to the entry's key.
                                            val commonRequest = JSONObject(messageTaskEntity.commonRequestParameter).apply {
                                                put("type", newMessage.key)
                                            }.toString()
                                            val url = MessageSystemFacade.getNewMessageInitEntity()?.newMessageUrl ?: ""
                                            val messageResponse = HttpClient2.postEncryptedWithStatus(commonRequest, url, 0)
                                            if (messageResponse.lqkResponse.isResult) {
                                                if (AppGlobals.instance.isReady) {
                                                    TrackManager.instance.track("消息系统", JSONObject().apply {
                                                        put("返回消息内容4", messageResponse.payload.message)
                                                    })
                                                }
                                                LqkRequestMessageService.recordRequestEvent("消息4 ${messageResponse.payload.message}", true)
                                                // A parse error here goes to the per-type catch
                                                // below. That type is skipped and the loop moves on
                                                // to the next entry.
                                                val messageArrayJoined = JSONArray(messageResponse.payload.message)
                                                val messages = ArrayList<Message2>()
                                                val messageArrayLength = messageArrayJoined.length()
                                                // 消息达到10条时说明还有后续消息，需要继续拉取
                                                if (messageArrayLength >= 10) {
                                                    isNeedCheck = true
                                                    if (AppGlobals.instance.isReady) {
                                                        TrackManager.instance.track("消息系统", JSONObject().apply {
                                                            put("消息0", "消息数量>=10条(${messageArrayLength})，需要继续拉取 type=${newMessage.key}")
                                                        })
                                                    }
                                                }
                                                
                                                if (AppGlobals.instance.isReady) {
                                                    TrackManager.instance.track("消息系统", JSONObject().apply {
                                                        put("消息0", "开始消费消息 messageArrayLength=$messageArrayLength type=${newMessage.key}")
                                                    })
                                                }
                                                
                                                for (item in 0 until messageArrayLength) {
                                                    // 实时统计消息
                                                    addAccumulatedQuantity(1)
                                                    val message = messageArrayJoined.getJSONObject(item)
                                                    messages.add(Message2.fromJson(message))
                                                }

                                                val msgIds = StringBuffer()
                                                // Drops messages whose ids are still waiting for a
                                                // confirmed delete, so they are not consumed a
                                                // second time.
                                                val msgList = filterUnconsumed(messages, newMessage.key)
                                                for (a in 0 until msgList.size) {
                                                    val msgItem = msgList[a]
                                                    // An id counts as consumed only when consumeMessage
                                                    // returns true. An exception counts as false, and
                                                    // that id is not put in the delete request.
                                                    val result = try {
                                                        val msgJsonObject = JSONObject()
                                                        msgJsonObject.put("消息内容", msgItem.msg)
                                                        msgJsonObject.put("消息类型", newMessage.key)
                                                        msgJsonObject.put("消息ID", msgItem.msgId)
                                                        TrackManager.instance.track("消息系统", msgJsonObject)
                                                        messageTaskEntity.newMessageCallback.consumeMessage(newMessage.key, msgItem.msg, msgItem.msgId)
                                                    } catch (e: Exception) {
                                                        if (AppGlobals.instance.isReady) {
                                                            TrackManager.instance.track("消息系统", JSONObject().apply {
                                                                put("消息0", "消息消费异常 type=${newMessage.key} msgId=${msgItem.msgId} error=${e.message}")
                                                            })
                                                        }
                                                        e.printStackTrace()
                                                        false
                                                    }
                                                    
                                                    // An id of "0" is never put in the delete request.
                                                    // If "5", "0" and "7" are all consumed, the string
                                                    // sent is "5,7".
                                                    if (result && msgItem.msgId != "0") {
                                                        msgIds.append(if (msgIds.isEmpty()) msgItem.msgId else ",${msgItem.msgId}")
                                                    }
                                                }
                                                val msgIdStr = msgIds.toString()
                                                // For TAKEAWAY_ORDER, consumed ids are neither sent
                                                // for deletion nor stored as pending.
                                                if (msgIdStr.isNotEmpty() && "TAKEAWAY_ORDER" != newMessage.key) {
                                                    logDeleteMessage(newMessage.key, msgIdStr)
                                                    val response = requestMessageBatch(newMessage.key, msgIdStr)
                                                    TrackManager.instance.track("消息系统Delete", JSONObject().apply {
                                                        put("消息类型", newMessage.key)
                                                        put("消息ID", msgIdStr)
                                                        put("消息内容", response.toString())
                                                    })
                                                    // If the server answers but refuses the delete, the
                                                    // ids are stored for resumeUnpostedMessages to
                                                    // retry. On a network failure they are stored too,
                                                    // and the round ends with the network error set.
                                                    if (response.lqkResponse.isResult) {
                                                        if (!response.payload.isSuccess) {
                                                            // Turns "5,7" back into ["5","7"] for the store.
                                                            // dropLastWhile removes any empty trailing pieces.
                                                            val ids = msgIdStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                                            appendUnpostConsumed(newMessage.key, ids)
                                                        }
                                                    } else {
                                                        if (AppGlobals.instance.isReady) {
                                                            TrackManager.instance.track("消息系统", JSONObject().apply {
                                                                put("消息0", "删除消息网络失败 type=${newMessage.key} ids=$msgIdStr")
                                                            })
                                                        }
                                                        val ids = msgIdStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                                        appendUnpostConsumed(newMessage.key, ids)
                                                        //网络异常
                                                        setNetworkError(true)
                                                        // Returning here skips the remaining types, leaves
                                                        // the processing flag set and does not update the
                                                        // request time.
                                                        return
                                                    }
                                                }
                                            } else {
                                                if (AppGlobals.instance.isReady) {
                                                    TrackManager.instance.track("消息系统", JSONObject().apply {
                                                        put("消息0", "获取消息内容失败 type=${newMessage.key}，标记networkError")
                                                    })
                                                }
                                                //网络异常
                                                setNetworkError(true)
                                                // Same early return as a delete failure: remaining
                                                // types are skipped, the flag stays set and the time
                                                // is not updated.
                                                return
                                            }
                                        } catch (e: Exception) {
                                            if (AppGlobals.instance.isReady) {
                                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                                    put("消息0", "处理消息类型异常 type=${newMessage.key} error=${e.message}")
                                                })
                                            }
                                            Log2.logException(e)
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                //消费结束
                                lqkMessagePreference.setMessageProcessing(false)
                            }
                        } else {
                            if (AppGlobals.instance.isReady) {
                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                    put("消息0", "swoole状态请求失败，标记networkError")
                                })
                            }
                            //网络异常
                            setNetworkError(true)
                            return
                        }
                        // 网络请求结束
                        if (!isNeedCheck && requestTime >= getReceivePushTime()) { // 没有后续消息且没有新的推送
                            if (AppGlobals.instance.isReady) {
                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                    put("消息0", "本轮结束 updateRequestMessageTime=$requestTime")
                                })
                            }
                            updateRequestMessageTime(requestTime)
                            return
                        } else {
                            if (AppGlobals.instance.isReady) {
                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                    put("消息0", "递归execute: isNeedCheck=$isNeedCheck requestTime=$requestTime receivePushTime=${getReceivePushTime()}")
                                })
                            }
                            // Each recursive call increments requestCount and captures a fresh
                            // requestTime. It keeps recursing while either condition holds.
                            return execute()
                        }
                    } else {
                        // 404但请求之后收到了推送，重新请求
                        if (code == notFoundCode && requestTime < getReceivePushTime()) {
                            if (AppGlobals.instance.isReady) {
                                TrackManager.instance.track("消息系统", JSONObject().apply {
                                    put("消息0", "404但有推送触发递归 requestTime=$requestTime receivePushTime=${getReceivePushTime()}")
                                })
                            }
                            return execute()
                        }
                        if (AppGlobals.instance.isReady) {
                            TrackManager.instance.track("消息系统", JSONObject().apply {
                                put("消息0", "无新消息本轮结束 code=$code requestTime=$requestTime")
                            })
                        }
                        updateRequestMessageTime(requestTime)
                        return
                    }
                }
                else -> {
                    Logger2.warn(tag, "nginx response code error: $code")
                    if (AppGlobals.instance.isReady) {
                        TrackManager.instance.track("消息系统", JSONObject().apply {
                            put("消息0", "nginx异常code=$code，标记networkError")
                        })
                    }
                }
            }
            // Reached only from the else branch above, because every 200 or 404 path returns
            // before this line.
            setNetworkError(true)
        } catch (e: Exception) {
            if (AppGlobals.instance.isReady) {
                TrackManager.instance.track("消息系统", JSONObject().apply {
                    put("消息0", "execute顶层异常: ${e.message}")
                })
            }
            lqkMessagePreference.setMessageProcessing(false)
            updateRequestMessageTime(requestTime)
            e.printStackTrace()
            Log2.logException(e)
        }

    }

    private fun logDeleteMessage(type: String, ids: String) {
        Logger2.info("message_system", "delete message id is: $ids" + ",message type is:" + type)
    }

    /**
     * 过滤掉已消费但未通知服务器删除的消息
     */
    private fun filterUnconsumed(messages: MutableList<Message2>,type: String): List<Message2> {

        // Returns a copy of all messages when the store is empty, has no entry for this type, or
        // holds invalid JSON. With {"A":["1"]} and messages 1 and 2 of type A, only message 2
        // remains.
        lqkMessagePreference.unpostConsumedMsg?.let { unPostConsumedMsg ->
            try {
                TrackManager.instance.track("消息系统", JSONObject().apply {
                    put("filterUnconsumedMsg", "$unPostConsumedMsg")
                })
                val unconsumedMap = JSONObject(unPostConsumedMsg)
                if (unconsumedMap.isNull(type)) {
                    return ArrayList(messages)
                }
                val unconsumedIds =
                        JSON.parseObject(unconsumedMap.getJSONArray(type).toString(), StringListType())
                // Keeps the messages whose msgId equals none of the stored ids.
                return messages.filter { message -> unconsumedIds.none { it == message.msgId } }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return ArrayList(messages)
    }

    /**
     * 移除该类型的未通知删除记录
     */
    private fun removeUnpostConsumed(type: String) {
        // Removes this type's whole id list and writes the map back. If the type is absent, the
        // same map is rewritten.
        lqkMessagePreference.unpostConsumedMsg?.let { unpostConsumedMsg ->
            try {
                TrackManager.instance.track("消息系统", JSONObject().apply {
                    put("removeUnpostCosumedMsg", "$unpostConsumedMsg")
                })
                val unConsumedMap = JSONObject(unpostConsumedMsg)
                if (!unConsumedMap.isNull(type)) {
                    unConsumedMap.remove(type)
                }
                lqkMessagePreference.unpostConsumedMsg = unConsumedMap.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null store creates a new map. An existing type has the ids appended, and JSONArray keeps
     * duplicates. Appending A ["2"] to {"A":["1"]} gives {"A":["1","2"]}. A JSON error leaves the
     * store untouched.
     */
    private fun appendUnpostConsumed(type: String, ids: List<String>) {
        val unpostConsumedMsg = lqkMessagePreference.unpostConsumedMsg

        try {
            TrackManager.instance.track("消息系统", JSONObject().apply {
                put("appendUnpostConsumedMsg", unpostConsumedMsg == "")
            })
            // 若本地未消费消息为空，则创建
            val newMsg: String
            if (null == unpostConsumedMsg) {
                val jArray = JSONArray()
                val jObj = JSONObject().put(type, jArray.putAll(ids))
                newMsg = jObj.toString()
            } else {
                val jObj = JSONObject(unpostConsumedMsg)
                if (!jObj.isNull(type)) {
                    val jsonArray = jObj.getJSONArray(type).putAll(ids)
                    newMsg = jObj.put(type, jsonArray).toString()
                } else {
                    val jArray = JSONArray()
                    // 本地不存在未成功入库的消息，因此可在jArray中添加
                    newMsg = jObj.put(type, jArray.putAll(ids)).toString()
                }
            }

            lqkMessagePreference.unpostConsumedMsg = newMsg
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Changes the receiver in place and returns it so the call can be chained inside put.
     */
    private fun <T> JSONArray.putAll(list: List<T>): JSONArray {
        list.forEach {
            put(it)
        }
        return this
    }

    private fun addAccumulatedQuantity(value: Int) {
        // Adds the value to the stored running total, then logs the new total read back from the
        // store.
        lqkMessagePreference.accumulateReceivedQuantity(value.toLong())
        Logger2.info("message_system", "Get Message Accumulated Quantity:" + lqkMessagePreference.getReceivedAccumulatedQuantity())
    }

    /**
     * Subclassing TypeReference keeps the generic type List<String>, so fastjson parses arrays
     * into string lists.
     */
    private class StringListType : TypeReference<List<String>>()

    /**
     * Does nothing when the context is not an LqkRequestMessageService.
     */
    private fun setNetworkError(value: Boolean) {
        (messageTaskEntity.context as? LqkRequestMessageService)?.setNetworkError(value)
    }

    /**
     * Like setNetworkError, it does nothing unless the context is the service.
     */
    private fun updateRequestMessageTime(time: Long) {
        (messageTaskEntity.context as? LqkRequestMessageService)?.updateRequestMessageTime(time)
    }

    /**
     * execute calls methods with these names on newMessageCallback. A true from consumeMessage
     * queues the id for deletion. onMessageReceived receives every status entry, including null
     * ones.
     */
    interface MessageListener {
        /**
         * 处理消息
         * @param type 消息类别
         */
        fun consumeMessage(type: String?, message: String, messageId: String): Boolean

        fun onMessageReceived(message: JsonEntry?)
    }

}
