/*
 * Groups the orders placed at one table, with fields read by Moshi under their Json names. Every
 * getter recomputes from orders on each access. products and getProductsByOrders flatten products
 * into copies that keep the order's operationTime only on each order's first product.
 */
package com.ixsalia.entity

import com.ixsalia.basic.RootApplication
import com.ixsalia.util.DateUtils
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import com.squareup.moshi.Json

/**
 * 同桌多订单，合并订单信息
 */
data class TableMergeOrderInfoEntity(
    /**
     * 台位id
     */
    @Json(name = "id")
    val tableId: Long,
    /**
     * 订单创建时间
     */
    @Json(name = "createTime")
    val createTime: Long,
    /**
     * 区域名称
     */
    @Json(name = "areaName")
    val areaName: String,
    /**
     * 台位名称
     */
    @Json(name = "tableName")
    val tableName: String,
    /**
     * 自定义台位名称
     */
    @Json(name = "customizeName")
    val customizeName: String,
    /**
     * 同桌订单信息列表
     */
    @Json(name = "orders")
    val orders: ArrayList<NewScanOrderInfoEntity>
) {

    /**
     * 标题
     */
    val title get() = "$areaName-$tableName $customizeName"

    /**
     * 订单名称集合
     */
    val orderNames get() = ArrayList<String>().apply {
        for (order in orders) {
            // Orders with a blank note are skipped, so the result can be shorter than orders, or
            // empty.
            if (!StringUtils.isBlank(order.note)) {
                add(order.note)
            }
        }
    }

    /**
     * 订单创建时间
     */
    val createTimeText get() = DateUtils.getDisplayTime(createTime.toString(), RootApplication.getApplication())

    /**
     * 订单总额
     */
    val totalAmount: String
        get() {
            var totalAmount = 0.0
            for (order in orders) {
                for (product in order.productEntity) {
                    totalAmount += StringUtils.toDouble(product.subtotal)
                }
            }
            return NumberFormatter.formatDouble(totalAmount)
        }

    /**
     * 同桌订单id集合，用逗号分割
     */
    val orderIds
        get() = StringBuilder().apply {
            for (order in orders) {
                // A comma is added only once the builder already holds text. Ids 5 and 8 give
                // "5,8", and no orders give an empty string.
                if (isNotEmpty()) {
                    append(",")
                }
                append(order.orderId)
            }
        }.toString()

    /**
     * [TableMergeOrderInfoEntity.orders]第一个订单的actualPerson，没有订单时为0
     */
    val firstOrderId get() = if (orders.isNotEmpty()) orders[0].actualPerson else 0L

    /**
     * 获取所有订单商品，并且只在每个订单的第一个商品附加操作时间
     */
    val products
        get() = ArrayList<NewScanOrderInfoProductEntity>().apply {
            for (order in orders) {
                // isFirst resets for each order, and the also block clears it after the first
                // product. Later products of the same order get operationTime 0.
                var isFirst = true
                for (product in order.productEntity) {
                    add(product.copy(operationTime = if (isFirst) order.operationTime.also { isFirst = false } else 0L))
                }
            }
        }

    /**
     * 是否存在待处理订单
     */
    fun hasPendingOrder() = orders.any(NewScanOrderInfoEntity::nIsFirstOrder)

    /**
     * 通过订单id获取商品
     */
    fun getProductsByOrders(successOrders: HashSet<String>): ArrayList<NewScanOrderInfoProductEntity> {
        val products = ArrayList<NewScanOrderInfoProductEntity>()
        orders.forEach { order ->
            if (successOrders.contains(order.orderId.toString())) {
                var isFirst = true
                order.productEntity.forEach { product ->
                    products += product.copy(operationTime = if (isFirst) order.operationTime.also { isFirst = false } else 0)
                }
            }
        }
        return products
    }
}
