/*
 * Immutable product selection record, Serializable so it can be stored or passed as a whole;
 * prices stay strings and only the second name may be null.
 */
package com.ixsalia.entity

import java.io.Serializable

data class MultiProductSelectEntity(
    val productId:Long,//商品id
    val productName: String,//商品名称
    val productName2: String?,//商品另一个名称
    val productPrice:String,//商品价格
    val productMemberPrice:String//商品会员价
): Serializable
