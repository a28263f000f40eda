package com.ixsalia.dualscreenadvert.playback

/**
 * 对广告的显示行为抽象
 */
interface Displayable<T> {
}
