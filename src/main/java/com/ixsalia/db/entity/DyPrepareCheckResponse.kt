/*
 * Holds a prepare-check result; serializing it also requires every CertificateV2 and BindProducts
 * element to be Serializable.
 */
package com.ixsalia.db.entity

import java.io.Serializable

data class DyPrepareCheckResponse(
        val certificates: MutableList<Any>,
        val certificates_v2: MutableList<CertificateV2>,
        val description: String,
        val error_code: Int,
        val order_id: String,
        val verify_token: String,
        val bindProducts: MutableList<BindProducts>
):Serializable {
}
