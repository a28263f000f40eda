/*
 * Settings handed to MessageSystemFacade.init, which uses the policy for its request config and
 * stores the whole entity.
 */
package com.ixsalia.util.newmessage.entity

import com.ixsalia.util.message.request.MessagePolicy
import com.ixsalia.util.newmessage.callback.ValueCallback

data class NewMessageInitEntity(
    var sNewsSystemHtml: String,
    var newMessageStatusUrl: String,
    var deleteMessageUrl: String,
    var newMessageUrl: String,
    val deviceID: String,
    val policy: MessagePolicy,
    val callback: ValueCallback
)
