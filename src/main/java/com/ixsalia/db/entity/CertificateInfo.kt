/*
 * Immutable, Serializable record of one certificate: its identifiers, name, status, prices kept as
 * strings and Long times. The data class supplies equals, hashCode and copy, and toString is
 * written by hand.
 */
package com.ixsalia.db.entity

import java.io.Serializable

data class CertificateInfo(
    val certificateId: String,
    val dateTime:Long,
    val expireTime:Long,
    val id:Int,
    val marketPrice:String,
    val name:String,
    val orderId:String,
    val originalAmount:String,
    val productRaw:String,
    val status:Int,
    val updateTime:Long
) : Serializable {
    override fun toString(): String =
        "CertificateInfoEntity(certificateId=$certificateId, dateTime=$dateTime, expireTime=$expireTime, id=$id, marketPrice=$marketPrice, name=$name, orderId=$orderId, originalAmount=$originalAmount, productRaw=$productRaw, status=$status, updateTime=$updateTime)"
}
