package com.ixsalia.util.newmessage.mns.config

/** The queue settings the application set at start; null before that. */
object MnsConfigHolder {
    @Volatile
    @JvmStatic
    var config: MnsConfig? = null
}
