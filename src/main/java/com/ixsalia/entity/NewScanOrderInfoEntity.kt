/*
 * Holds the JSON shape of one scanned table order, which Moshi reads into typed fields, with the
 * ordered items nested as a list of product entries. Most keys are snake_case, but
 * userOrderStatus, nIsFirstOrder and products keep other spellings, so renaming a property must
 * leave its @Json name as it is.
 */
package com.ixsalia.entity

import com.squareup.moshi.Json

/**
 * Every parameter is non-nullable and has no default value.
 */
data class NewScanOrderInfoEntity(
    @Json(name = "shop_id") val shopId: String,
    @Json(name = "table_no") val tableNo: String,
    @Json(name = "table_id") val tableId: Long,
    @Json(name = "customize_name") val customizeName: String,
    @Json(name = "create_time") val createTime: Long,
    @Json(name = "operation_time") val operationTime: Long,
    @Json(name = "user_order_create_time") val userOrderCreateTime: Long,
    @Json(name = "actual_person") val actualPerson: Long,
    @Json(name = "order_status") val orderStatus: Int,
    @Json(name = "related_id") val relatedId: Long,
    @Json(name = "district_name") val districtName: String,
    @Json(name = "userOrderStatus") val userOrderStatus: Int,
    @Json(name = "note") val note: String,
    @Json(name = "nIsFirstOrder") val nIsFirstOrder: Boolean,
    @Json(name = "order_id") val orderId: Long,
    @Json(name = "return_related_ids") val returnRelatedIds: String,
    @Json(name = "products") val productEntity: ArrayList<NewScanOrderInfoProductEntity>
)
