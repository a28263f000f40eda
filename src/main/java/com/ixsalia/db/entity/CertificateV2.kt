/*
 * Immutable, Serializable certificate that nests a CertificateAmount and a CertificateSku, both
 * Serializable, so the whole object can be serialized. orderNo defaults to null and may be
 * omitted.
 */
package com.ixsalia.db.entity

import java.io.Serializable

data class CertificateV2(
    val amount: CertificateAmount,
    val certificate_id: String,
    val encrypted_code: String,
    val expire_time: Long,
    val sku: CertificateSku,
    val start_time: Long,
    val orderNo: String? = null
) : Serializable {
    override fun toString(): String =
        "CertificatesV2(amount=$amount, certificate_id=$certificate_id, encrypted_code=$encrypted_code, expire_time=$expire_time, sku=$sku, start_time=$start_time, orderNo=$orderNo)"
}
