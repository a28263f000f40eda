/*
 * Play states with integer values: NORMAL is 1 and STOP is 2.
 */
package com.ixsalia.dualscreenadvert.playback

enum class PlayState private constructor(val value: Int) {
    NORMAL(1), STOP(2)
}
