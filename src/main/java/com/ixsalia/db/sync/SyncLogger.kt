/*
 * Keeps a bounded in-memory list of timestamped sync messages and pushes copies of it to weakly
 * held observers on the main thread. Each change to the list or to the observer set ends in
 * publish, which stores a fresh snapshot and posts notifyTask only if one is not already pending.
 * As a result, a burst of logs collapses into one delivery carrying the latest state. All shared
 * fields are guarded by the object's monitor, and observer callbacks run after that lock is
 * released.
 */
package com.ixsalia.db.sync

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Keeps the latest sync log entries and notifies registered observers on the main thread.
 */
object SyncLogger {

    /**
     * Cap on stored entries: the 301st log drops the oldest entry before adding the new one.
     */
    private const val MAX_SIZE = 300
    private val mainHandler = Handler(Looper.getMainLooper())
    private val entries = ArrayList<LogEntry>()
    /**
     * Weak references let an observer that is no longer used elsewhere be collected without
     * unregistering; dead references are pruned on register, unregister and each delivery.
     */
    private val observers = ArrayList<WeakReference<LogObserver>>()

    private var snapshot: List<LogEntry>? = null
    /**
     * True from the post in publish until notifyTask starts; while it is true, further publishes
     * only replace the snapshot.
     */
    private var notifyScheduled = false

    // Delivers the pending snapshot to every observer that is still alive.
    private val notifyTask = Runnable {
        val targets = ArrayList<LogObserver>()
        val snapshot: List<LogEntry>
        // Targets are copied under the lock and called outside it, so a callback that registers or
        // unregisters does not change observers while they are being iterated.
        synchronized(this) {
            notifyScheduled = false
            snapshot = this.snapshot ?: getEntriesLocked()
            this.snapshot = null
            pruneObserversLocked()
            for (ref in observers) {
                val observer = ref.get()
                if (observer != null) targets.add(observer)
            }
        }
        for (observer in targets) {
            // Each observer gets its own copy, so one that changes its list does not affect the
            // others.
            observer.onEntriesChanged(ArrayList(snapshot))
        }
    }

    @Synchronized
    fun getEntries(): List<LogEntry> {
        return getEntriesLocked()
    }

    fun log(message: String?) {
        if (message.isNullOrEmpty()) return
        synchronized(this) {
            addEntryLocked(message)
        }
        publish()
    }

    fun resetLog(message: String?) {
        synchronized(this) {
            entries.clear()
            if (!message.isNullOrEmpty()) {
                addEntryLocked(message)
            }
        }
        publish()
    }

    @Synchronized
    fun unregister(observer: LogObserver) {
        removeObserverLocked(observer)
    }

    fun register(observer: LogObserver) {
        synchronized(this) {
            pruneObserversLocked()
            removeObserverLocked(observer)
            observers.add(WeakReference(observer))
        }
        publish()
    }

    private fun removeObserverLocked(observer: LogObserver) {
        val iterator = observers.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            val current = ref.get()
            if (current == null || current === observer) {
                iterator.remove()
            }
        }
    }

    private fun pruneObserversLocked() {
        val iterator = observers.iterator()
        while (iterator.hasNext()) {
            val current = iterator.next().get()
            if (current == null) {
                iterator.remove()
            }
        }
    }

    private fun addEntryLocked(message: String) {
        if (entries.size >= MAX_SIZE) {
            entries.removeAt(0)
        }
        entries.add(LogEntry(System.currentTimeMillis(), message))
    }

    private fun getEntriesLocked(): List<LogEntry> {
        return ArrayList(entries)
    }

    private fun publish() {
        val shouldPost: Boolean
        synchronized(this) {
            snapshot = getEntriesLocked()
            shouldPost = !notifyScheduled
            if (shouldPost) notifyScheduled = true
        }
        if (shouldPost) {
            mainHandler.post(notifyTask)
        }
    }

    interface LogObserver {
        fun onEntriesChanged(entries: List<LogEntry>)
    }

    data class LogEntry(val timestamp: Long, val message: String)
}
