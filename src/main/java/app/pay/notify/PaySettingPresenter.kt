package app.pay.notify

import android.content.Context
import app.pay.PayCallback
import java.util.HashMap

/** A poller of an order's pay status: set up, started, stopped, and asked once more. */
interface PaySettingPresenter {
    fun init(context: Context, hmParas: HashMap<String, String>, callback: PayCallback, url: String, timeoutMillis: Long)
    fun start()
    fun stop()
    fun restart(context: Context, hmParas: HashMap<String, String>, url: String, timeoutMillis: Long, callback: PayCallback)
}
