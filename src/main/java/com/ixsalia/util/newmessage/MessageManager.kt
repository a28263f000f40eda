package com.ixsalia.util.newmessage

import android.content.Context
import com.alibaba.sdk.android.common.ClientException
import com.alibaba.sdk.android.common.ServiceException
import com.ixsalia.util.message.request.RequestMessageManager

/**
 * The message system as the application sets it up: the server's message host, app id, API
 * address and app key, the request manager that [MessageSystemFacade] built, and sending to a
 * queue.
 */
class MessageManager private constructor() {
    var host: String? = null
    var appId: String? = null
    var apiUrl: String? = null
    var appKey: String? = null

    companion object {
        private val INSTANCE = MessageManager()

        @JvmStatic
        fun getInstance(): MessageManager = INSTANCE

        /** Throws until MessageSystemFacade.init has run. */
        @JvmStatic
        fun getRequestManager(): RequestMessageManager = MessageSystemFacade.getMessageSystem()

        @JvmStatic
        @Throws(ClientException::class, ServiceException::class)
        fun send(context: Context, content: String, queueName: String) =
            MessageSystemFacade.send(context, content, queueName)
    }
}
