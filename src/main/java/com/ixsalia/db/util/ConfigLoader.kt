package com.ixsalia.db.util

import com.ixsalia.db.LQKConfiguration

/**
 * Any first reference, even a setAmount call, runs the configuration load below.
 */
object ConfigLoader {
    // Runs once, the first time this object is accessed.
    init {
        LQKConfiguration.getInstance().load()
    }

    fun setAmount(amount: Double) {

    }
}
