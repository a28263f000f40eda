/*
 * Turns text content into an encrypted envelope and sends it to a named MNS queue, and holds the
 * process-wide RequestMessageManager and init settings. init must run before getMessageSystem,
 * which throws until then. send calls buildMessage, which puts device id, shop id, content, send
 * time and a fixed version into JSON, logs it and encrypts the string. An empty result from
 * buildMessage means the build failed, and send then stops. The state lives in two object-level
 * vars with no synchronization.
 */
package com.ixsalia.util.newmessage

import android.annotation.SuppressLint
import android.content.Context
import com.alibaba.sdk.android.common.ClientException
import com.alibaba.sdk.android.common.ServiceException
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.base64.Encryptor
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.log.Logger2
import com.ixsalia.util.message.request.RequestMessageManager
import com.ixsalia.util.newmessage.entity.NewMessageInitEntity
import com.ixsalia.util.newmessage.mns.MnsSender
import org.json.JSONException
import org.json.JSONObject

object MessageSystemFacade {
    @SuppressLint("StaticFieldLeak")
    private var messageSystem: RequestMessageManager? = null
    private var newMessageInitEntity: NewMessageInitEntity? = null
    /**
     * Builds a config that carries only the entity's policy, then replaces any earlier manager and
     * entity, so a second init discards the previous manager.
     */
    fun init(mContext: Context, newMessageInitEntity: NewMessageInitEntity) {
        val builder = RequestMessageManager.RequestConfig.Builder()
        builder.policy(newMessageInitEntity.policy)
        val requestConfig = builder.build()
        messageSystem = RequestMessageManager(
            mContext,
            requestConfig
        )
        MessageSystemFacade.newMessageInitEntity = newMessageInitEntity
    }

    /**
     * Null until init has run.
     */
    fun getNewMessageInitEntity(): NewMessageInitEntity? {
        return newMessageInitEntity
    }

    fun getMessageSystem(): RequestMessageManager {
        return messageSystem ?: throw NullPointerException("MessageSystemFacade not init")
    }

    @Throws(ClientException::class, ServiceException::class)
    fun send(mContext: Context, content: String, queueName: String) {
        val message = buildMessage(content)
        if (message.isEmpty()) {
            return
        }
        // ClientException and ServiceException from the sender reach the caller unchanged.
        MnsSender.getValue(mContext).send(message, queueName)
    }

    fun buildMessage(content: String): String {
        val json = JSONObject()
        try {
            val buffer = StringBuffer()
            val application = AppGlobals.instance.application
            // Without an application the fromDevice key is left out rather than sent empty.
            if (application != null) {
                json.put("fromDevice", DeviceIdProvider.instance.getDeviceId(application))
            }
            json.put("shopid", AppGlobals.instance.shopId)
            json.put("content", content)
            json.put("time", System.currentTimeMillis())
            // The version goes out as the string "3", not as a number.
            json.put("version", "3")
            // The log gets the plain JSON before it is encrypted.
            Logger2.getLogger2().log(
                "buildMessage",
                json.toString()
            )
            // The buffer starts empty, so the returned text is exactly the encryptor's output.
            return buffer.append(
                Encryptor.getSignatureHelper().encrypt(
                    json.toString()
                )
            )
                .toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: Exception) {
            // This broad catch also covers failures in the device id lookup, the logging and the
            // encryption.
            e.printStackTrace()
        }
        // Any failure yields an empty string instead of an exception, and send then skips the
        // message.
        return ""
    }
}
