/*
 * Exposes a switch that starts false; nothing here sets it.
 */
package com.ixsalia.db

object DbFlag {

    private var enabled = false

    fun isEnabled(): Boolean {
        return enabled
    }
}
