package com.ixsalia.dualscreenadvert

import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo

import java.util.Comparator

/**
 * 排序 PlayQueue
 * 先按 status 从大到小，status 相同时 priority 越低越靠前
 * */
internal object PlayQueueComparator : Comparator<AdvertiserInfo> {
    override fun compare(o1: AdvertiserInfo, o2: AdvertiserInfo): Int {
        // Higher status sorts first. For equal status, the smaller priority value comes first, for
        // example 2 before 5.
        val diffNum = o2.status - o1.status //o2 - o1
        return if (diffNum == 0) o1.priority - o2.priority else diffNum
    }

}
