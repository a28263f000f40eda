/*
 * Implements LogUploader.LogRecord with a callback setter that ignores its argument.
 */
package com.ixsalia.main

import app.stats.LogUploader

object NoOpPayListener : LogUploader.LogRecord {
    fun setCallback(callback: Callback?) = Unit

    interface Callback
}
