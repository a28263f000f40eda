/*
 * Listens for geofence broadcasts whose action matches the stored action, logs each reported
 * status and custom ID, and tears the fence down once the expected fences have reported. Distinct
 * custom IDs are gathered in a set and compared with the size of the entity list. When the two
 * sizes match, the receiver is unregistered and the client's fences are removed.
 */
package com.ixsalia.dualscreenadvert.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.baidu.geofence.GeoFenceClient
import com.ixsalia.util.log.Logger2

class GeographicalFence {

    private var tag: String? = null
    private var context: Context?= null
    private var fenceClient: GeoFenceClient? = null
    private var action: String? = null

    private val stringSet by lazy { HashSet<String>() }
    private val localEntities by lazy { ArrayList<Any>() }

    /**
     * MGeoFenceReceiver builds the receiver on first use, without locking, so removeFence
     * unregisters that same instance.
     */
    private val mGeoFenceReceiver by lazy(LazyThreadSafetyMode.NONE, MGeoFenceReceiver())

    fun removeFence() {
        // Without a client, nothing is unregistered or removed.
        if(fenceClient != null) {
            context!!.unregisterReceiver(mGeoFenceReceiver)
            fenceClient!!.removeGeoFence()
        }
    }

    private inner class MGeoFenceReceiver: () -> BroadcastReceiver {
        override fun invoke(): BroadcastReceiver {
            return object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == action) {
                        val bundle = intent.extras!!
                        val status = bundle.getInt("3")
                        val customId = bundle.getString("2")
                        val fenceId = bundle.getString("1")

                        val statusStr = when (status) {
                            24 -> "初始化状态进入"
                            25 -> "初始化状态走出"
                            15 -> "进入状态"
                            16 -> "走出状态"
                            17 -> "状态保持"
                            18 -> "状态失败"
                            19 -> "未知状态"
                            else -> "位置状态"
                        }
                        Logger2.log(tag, "$statusStr $status $customId")

                        customId?.let {
                            // Because this is a set, repeated callbacks for the same custom ID
                            // count only once toward the total.
                            stringSet.add(customId)
                        }

                        // 所有围栏都已回调时移除围栏
                        if (stringSet.size == localEntities.size) {
                            removeFence()
                        }
                    }
                }
            }
        }
    }
}
