/*
 * Bundles a context, a MessageRequestTask listener and a common request parameter string for one
 * message request.
 */
package com.ixsalia.util.newmessage.entity

import android.content.Context
import com.ixsalia.util.message.request.MessageRequestTask

data class NewMessageTaskEntity(
    val context: Context,
    val newMessageCallback: MessageRequestTask.MessageListener,
    val commonRequestParameter: String
)
