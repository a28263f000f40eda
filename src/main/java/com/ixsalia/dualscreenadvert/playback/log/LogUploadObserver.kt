/*
 * Registers itself on the given Observable when constructed. It triggers AdvertManage's player log
 * upload whenever a LogCounter reports ten or more logs.
 */
package com.ixsalia.dualscreenadvert.playback.log

import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.util.logger.LogUtil
import java.util.Observable
import java.util.Observer

/**
 * 监听log数量是否达到可以上传的数量
 *
 * 如果达到，则开始上传
 */
class LogUploadObserver
(private val observable: Observable) : Observer {

    init {
        observable.addObserver(this)
    }

    private fun uploadLogs() {
        AdvertManage.instance.uploadPlayerLog()

    }

    override fun update(o: Observable, arg: Any?) {
        if (o is LogCounter) {
            val count = o.logCount
            LogUtil.log("LogUpload", "current log num is$count")
            // This uses integer division: a count of 9 gives 0 and no upload, while 10 or 25 give
            // 1 or 2 and upload.
            if (count / 10 > 0) {
                uploadLogs()
            }
        }
    }
}
