/*
 * Media kinds with integer codes; UNKNOWN uses -1.
 */
package com.ixsalia.dualscreenadvert.playback

enum class MediaType private constructor(val type: Int) {
    IMAGE(1), VIDEO(2),
    UNKNOWN(-1)
}
