/*
 * Logs watchdog callbacks through Log2, labelling timeouts ANR or BLOCK with their millisecond
 * cost and attaching the AnrError.
 */
package com.ixsalia.track.anr

import com.ixsalia.track.util.Log2

class AnrReporter : AnrWatchDog.AnrListener {
    override fun onTimeout(isAnr: Boolean, blockCostMs: Int, error: AnrError) {
        val type: String = if (isAnr) "ANR" else "BLOCK"
        Log2.logInfo(" type: " + type + "\n" +
                "block cost: " + blockCostMs + "ms", error)
    }

    override fun onError(error: AnrError) {
        Log2.logInfo(" block cause: ", error)
    }
}
