package com.ixsalia.dualscreenadvert.playback

/**
 * 对广告行为的抽象
 */
interface Playable<T> {
}
