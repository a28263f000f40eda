/*
 * Orders backFill's leftovers: the higher status comes first, and for equal status the smaller
 * priority value comes first.
 */
package com.ixsalia.dualscreenadvert

import com.ixsalia.dualscreenadvert.entity.AdvertiserInfo

import java.util.Comparator

/**
 * failTempQueue 回收时的队列排序
 * */
internal object BackFillComparator : Comparator<AdvertiserInfo> {
    override fun compare(o1: AdvertiserInfo,
                         o2: AdvertiserInfo): Int {
        val diffNum = o2.status - o1.status
        return if (diffNum == 0) o1.priority - o2.priority else diffNum
    }
}
