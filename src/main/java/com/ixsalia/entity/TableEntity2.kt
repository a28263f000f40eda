/*
 * Holds one table's fields and order flags for a multi-type list, which reads the view type from
 * getItemType. The title joins the area name and table name with no separator.
 */
package com.ixsalia.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 餐台实体
 */
data class TableEntity2 @JvmOverloads constructor(
    /**
     * 餐台ID
     */
    var tableId: Long = 0L,
    /**
     * 区域ID
     */
    var areaId: Long = 0L,
    /**
     * 餐台名称
     */
    var tableName: String = "",
    /**
     * 区域名称
     */
    var areaName: String = "",
    /**
     * 每小时费用
     */
    var hourFee: String = "",
    /**
     * 计费方式
     */
    var feeType: Int = 1,
    /**
     * 餐台容量
     */
    var maxPerson: String = "",
    /**
     * 就餐人数
     */
    var person: String = "",
    /**
     * 餐台状态
     */
    var state: Int = 0,
    /**
     * 记录的数据状态
     */
    val recordState: Int = 0,
    /**
     * 订单状态
     */
    var orderStatus: String = "",
    /**
     * 订单备注
     */
    var orderNote: String = "",
    /**
     * 是否存在多个订单
     */
    var hasMultiOrders: Boolean = false,
    /**
     * 餐台是否开放无商品模式
     */
    var isOpenNoProduct: Boolean = false,
    /**
     * 订单创建时间
     */
    var createTime: Long = 0L,
    /**
     * 餐台按时计费（开台后按时长收台位费）
     */
    var isOpenTimer: Boolean = false
) : MultiItemEntity {

    /**
     * 标题
     */
    val title get() = "$areaName$tableName"

    /**
     * This is true only when orderStatus is exactly the string "3"; an empty or different status
     * gives false.
     */
    val isSettled get() = orderStatus == "3"

    /**
     * This is true only when orderStatus is exactly the string "10001". The comparison is a plain
     * string match.
     */
    val isCombined get() = orderStatus == "10001"

    /**
     * The table management row's status text (table_list_table_item reads it as orderNum): the table's
     * capacity, since a table in that list carries no order.
     */
    val orderNum get() = maxPerson

    override fun getItemType(): Int {
        // A state of zero or less gives 0. Otherwise the checks run in order and the first match
        // wins: a table both settled and combined gives 4, a combined table with multiple orders
        // gives 3, and 1 means no flag applies.
        return when {
            state > 0 -> when {
                isSettled -> 4
                isCombined -> 3
                hasMultiOrders -> 2
                isOpenNoProduct -> 5
                else -> 1
            }
            else -> 0
        }
    }

    /**
     * This lists every constructor field except isOpenTimer, and it prints tableId under the label
     * tableID.
     */
    override fun toString(): String {
        return "TableEntity(tableID=$tableId, areaID=$areaId, tableName=$tableName, areaName=$areaName, hourFee=$hourFee" +
                ", feeType=$feeType, maxPerson=$maxPerson, person=$person, state=$state, recordState=$recordState" +
                ", orderStatus=$orderStatus, orderNote=$orderNote, hasMultiOrders=$hasMultiOrders" +
                ", isOpenNoProduct=$isOpenNoProduct, createTime=$createTime)"
    }
}
