/*
 * Stores three message-related values in a private SharedPreferences file: a processing flag, a
 * consumed-message string not yet posted, and a running count of received messages. The
 * preferences handle is opened on first access and reused for every later read and write. Writes
 * use commit, so each setter blocks until the value is written.
 */
package com.ixsalia.util.message.prefs

import android.content.Context
import android.content.SharedPreferences

class MessageStore constructor(private val context: Context) {
    private var prefs: SharedPreferences? = null

    private val myPrefs: SharedPreferences
        get() {
            // Opened once and cached, so later accesses reuse the same instance.
            if (prefs == null) {
                prefs = context.getSharedPreferences("lqk_message", Context.MODE_PRIVATE)
            }
            return prefs!!
        }

    fun setMessageProcessing(processing: Boolean): Boolean {
        return myPrefs.edit().putBoolean(KEY_MESSAGE_PROCESSING, processing).commit()
    }

    val isMessageProcessing: Boolean
        get() {
            // Returns false when the flag has never been saved.
            return myPrefs.getBoolean(KEY_MESSAGE_PROCESSING, false)
        }

    /**
     * Reads null when nothing is stored; assigning null removes the key, and the commit result is
     * discarded.
     */
    var unpostConsumedMsg: String?
        get() = myPrefs.getString(KEY_UNPOST_CONSUMED_MSG, null)
        set(msg) {
            myPrefs.edit().putString(KEY_UNPOST_CONSUMED_MSG, msg).commit()
        }

    /**
     * 设置已收到的累计数量
     *
     * @param quantity 累计数量
     * @return 保存结果 true：成功；false：失败
     */
    fun setReceivedAccumulatedQuantity(quantity: Long): Boolean {
        return myPrefs.edit().putLong(KEY_RECEIVED_ACCUMULATED_QUANTITY, quantity).commit()
    }

    /**
     * 获取已收到的累计数量
     */
    fun getReceivedAccumulatedQuantity(): Long {
        return myPrefs.getLong(KEY_RECEIVED_ACCUMULATED_QUANTITY, 0)
    }

    /**
     * 累加已收到的数量
     */
    fun accumulateReceivedQuantity(quantity: Long): Boolean {
        // Reads the stored total and saves it plus quantity, e.g. stored 5 plus 3 saves 8; with no
        // stored value the base is 0.
        return setReceivedAccumulatedQuantity(getReceivedAccumulatedQuantity() + quantity);
    }

    companion object {
        private const val KEY_MESSAGE_PROCESSING = "message_processing"
        private const val KEY_UNPOST_CONSUMED_MSG = "unpost_consumed_msg"
        private const val KEY_RECEIVED_ACCUMULATED_QUANTITY = "message_received_accumulated_quantity"
    }
}
