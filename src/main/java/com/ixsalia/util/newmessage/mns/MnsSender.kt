/*
 * Sends a string as the body of one MNS message to a named queue, then signals the message
 * system's "redis message" source. The client is built on first use from the MnsEndpoint instance
 * and a plain-text key credential provider, so a missing endpoint throws at that point. The
 * constructor is private, so callers get instances through the companion's getValue with a
 * Context.
 */
package com.ixsalia.util.newmessage.mns

import android.content.Context
import com.alibaba.sdk.android.common.ClientException
import com.alibaba.sdk.android.common.ServiceException
import com.alibaba.sdk.android.common.auth.PlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.mns.MNSClient
import com.alibaba.sdk.android.mns.model.Message
import com.alibaba.sdk.android.mns.model.request.SendMessageRequest
import com.ixsalia.util.newmessage.MessageSystemFacade
import com.ixsalia.util.lazy.LazyValue

class MnsSender private constructor(val context: Context) {
    private val accessKeyId = "YOUR_ACCESS_KEY_ID"
    private val accessKeySecret = "YOUR_ACCESS_KEY_SECRET"
    private val credentialProvider by lazy { PlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret) }
    private val client: MNSClient? by lazy {
        MNSClient(
            context,
            MnsEndpoint.getInstance()!!.getEndpoint(),
            credentialProvider
        )
    }

    @Throws(ClientException::class, ServiceException::class)
    fun send(content: String, queueName: String) {
        val message = SendMessageRequest(queueName)
        val messageBody = Message()
        messageBody.setMessageBody(content)
        message.setMessage(messageBody)
        client?.sendMessage(message)

        // Runs only after sendMessage returns without throwing. It needs MessageSystemFacade.init
        // to have run first, or it throws after the message has already gone out.
        MessageSystemFacade.getMessageSystem().findSignalSource("redis message")?.accept(Any())
    }

    companion object : LazyValue<MnsSender, Context>({ MnsSender(it) })
}
