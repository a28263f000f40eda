package com.ixsalia.online

import com.ixsalia.db.entity.DbInfoEntity
import com.ixsalia.db.sync.OnlineSyncRequest
import com.ixsalia.db.sync.OnlineSyncRespond
import com.ixsalia.db.util.ThreadDbPoolManager
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.network.HttpClient2
import org.json.JSONObject

/**
 * Real-time sync with the app's server: local changes are posted at once (rather than queued)
 * and the server answers result, msg_no and message. An empty or unreadable answer counts as a
 * failure with code 0, which DbSyncHelper retries.
 */
object OnlineSyncClient {

    /**
     * Posts the sync request JSON. [isImmediately] asks the server to commit the rows now; it
     * travels in the body as "isImmediately".
     */
    fun request(body: String, isImmediately: Boolean): OnlineSyncRespond {
        val json = JSONObject(body).put("isImmediately", isImmediately)
        val reply = HttpClient2.postDecrypted(json.toString(), ServerUrls.dataSync(), 1)
        if (reply.isBlank()) {
            return OnlineSyncRespond(false, 0, "")
        }
        return OnlineSyncRespond.parse(reply)
    }

    fun sync(request: OnlineSyncRequest): OnlineSyncRespond {
        return request(JsonUtils2.toJson3(request), true)
    }

    fun send(request: OnlineSyncRequest): OnlineSyncRespond {
        return sync(request)
    }

    /** An ONLINE_SYNC push: data changed on the server; queue its download like a data-change push. */
    fun handleMessage(message: String) {
        if (message.isBlank()) {
            return
        }
        ThreadDbPoolManager.getSharedInstance()
            .saveAsync(DbInfoEntity(message, 2, -1, "下载数据", ThreadDbPoolManager.nextTimestamp()))
    }
}
