/*
 * Receives broadcasts and passes the int "result" extra to one of two callbacks, chosen by the int
 * "method" extra.
 */
package com.ixsalia.opentable.common.connect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ConnectMsgReceiver : BroadcastReceiver() {
    /**
     * Both callbacks are lateinit: a matching broadcast that arrives before its callback is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var resultCallback: (Int) -> Unit
    lateinit var intentCallback: (Int, Intent) -> Unit
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without "method" defaults to 1004 and goes to resultCallback; any code other
        // than 1004 or 1005 is ignored.
        val code = intent.getIntExtra("method", 1004)
        val result = intent.getIntExtra("result", 0)
        // Dispatch by method code: 1004 passes only the result, 1005 also passes the intent
        when (code) {
            1004 -> {
                resultCallback.invoke(result)
            }
            1005 -> {
                intentCallback.invoke(result, intent)
            }
        }
    }

}
