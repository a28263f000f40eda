/*
 * Immutable, Serializable description of a sku, with an integer market price and a Long sale start
 * time. toString is overridden to print every field under a fixed label.
 */
package com.ixsalia.db.entity

import java.io.Serializable

data class CertificateSku(
    val account_id:String,
    val groupon_type:Int,
    val market_price:Int,
    val sku_id:String,
    val sold_start_time:Long,
    val third_sku_id:String,
    val title:String
):Serializable {
    override fun toString(): String =
        "CertificatesSku(account_id=$account_id, groupon_type=$groupon_type, market_price=$market_price, sku_id=$sku_id, sold_start_time=$sold_start_time, third_sku_id=$third_sku_id, title=$title)"
}
