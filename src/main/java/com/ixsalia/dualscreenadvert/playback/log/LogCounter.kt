/*
 * Counts play logs. increaseCount and updateLogCount notify observers, while consumeBatch lowers
 * the count by ten without notifying.
 */
package com.ixsalia.dualscreenadvert.playback.log

import java.util.Observable

/**
 * 记录播放日志数量，数量变化时通知观察者
 */
class LogCounter : Observable() {
    var logCount: Int = 0
        private set

    private fun notifyChange() {
        // Without setChanged, notifyObservers does nothing. Observers run synchronously on the
        // caller's thread.
        setChanged()
        notifyObservers()
    }

    fun increaseCount() {
        logCount++
        notifyChange()
    }

    fun consumeBatch() {
        logCount -= 10
    }

    fun updateLogCount(logCount: Int) {
        this.logCount = logCount
        this.notifyChange()
    }
}
