/*
 * Lists the three order-range ids and decides whether an order falls in a range the user ignores,
 * by mapping a numeric code or a type string onto one of those ids.
 */
package com.ixsalia.pos

import com.ixsalia.entity.OrderRangeEntity

/**
 * 订单类型（堂、微、外）
 */
object OrderTypeHelper {

    /**
     * Ids 1, 2 and 3 are the values the ignore checks below look for in orderIgnoreList.
     */
    fun getOrderTypeList(): ArrayList<OrderRangeEntity> {
        return arrayListOf<OrderRangeEntity>().apply {
            add(OrderRangeEntity(1L, "堂食"))
            add(OrderRangeEntity(2L, "微店外卖"))
            add(OrderRangeEntity(3L, "第三方外卖"))
        }
    }

    /**
     * 判断订单是否被忽略
     */
    fun isOrderNotIgnored(orderIgnoreList: List<Long>, type: Int): Boolean {
        // The result depends only on whether id 1 is in the list.
        return !orderIgnoreList.contains(1L)
    }

    /**
     * 判断订单是否被忽略
     */
    fun isOrderNotIgnoredByCode(orderIgnoreList: List<Long>, code: Int): Boolean {
        // Codes 1 and 3 map to id 2; every other code maps to id 1. For example, code 3 with list
        // [2] gives false.
        return when (code) {
            0, 2, 7, 14, 17,
            -> !orderIgnoreList.contains(1L)
            1, 3,
            -> !orderIgnoreList.contains(2L)
            else -> !orderIgnoreList.contains(1L)
        }
    }

    fun isOrderNotIgnoredByType(orderIgnoreList: List<Long>, type: String): Boolean {
        // Maps the three platform strings to id 3, "weixin_eat_in" to id 1 and all others to id 2.
        return when (type) {
            "meituan", "eleme", "jd" -> !orderIgnoreList.contains(
                3L
            )
            "weixin_eat_in" -> !orderIgnoreList.contains(1L)
            else -> !orderIgnoreList.contains(2L)
        }
    }

}
