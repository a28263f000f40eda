/*
 * Keeps the Getui online flag, which only GeTuiIntentService updates, and wraps PushManager
 * initialization and live online queries.
 */
package com.ixsalia.util.getui

import android.content.Context
import com.igexin.sdk.PushManager
import com.ixsalia.util.logging.Logger3

object GeTuiManager {

    /**
     * @return 个推服务的在线情况：是否在线
     */
    var isOnlineState = false
        private set

    fun init(context: Context) {
        // The Boolean from this query is discarded, so isOnlineState changes only through the
        // service callback.
        PushManager.getInstance().queryPushOnLine(context)
        Logger3.instance.log("GeTuiManager", "init isOnlineState")
        PushManager.getInstance().initialize(context)
    }

    internal fun setOnlineState(onlineState: Boolean) {
        this.isOnlineState = onlineState
    }


    /**
     * 查询个推服务是否在线
     * @return 客户端是否在线
     */
    fun queryPushOnline(context: Context): Boolean {
        // This asks PushManager on each call, so its result can differ from isOnlineState.
        return PushManager.getInstance().queryPushOnLine(context)
    }
}
