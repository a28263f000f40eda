package com.ixsalia.track.util

import android.app.Application

/** Holds the application for the track log, set once by TrackManager.init. */
object TrackContext {
    @JvmStatic
    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
