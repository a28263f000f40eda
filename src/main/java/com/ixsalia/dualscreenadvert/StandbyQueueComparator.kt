/*
 * Orders standbyQueue: the higher status comes first, and for equal status the smaller priority
 * value comes first.
 */
package com.ixsalia.dualscreenadvert

import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo

import java.util.Comparator

/**
 * standbyQueue 排序，status 大的在前，相同时优先级越高越靠前
 * */
internal object StandbyQueueComparator : Comparator<AdvertiserInfo> {
    override fun compare(o1: AdvertiserInfo, o2: AdvertiserInfo): Int {
        val diffNum = o2.status - o1.status
        return if (diffNum == 0) o1.priority - o2.priority else diffNum
    }
}
