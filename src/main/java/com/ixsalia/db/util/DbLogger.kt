package com.ixsalia.db.util

/** The data layer's logger under the name some callers use: the same TrackLogger. */
object DbLogger {
    @JvmField
    val instance = TrackLogger
}
