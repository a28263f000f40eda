/*
 * Adds a held order product's specification id to its order JSON, but only when that id is
 * positive.
 */
package com.ixsalia.pos

import com.ixsalia.pos.hold.PendingFullOrderDetail
import org.json.JSONException
import org.json.JSONObject

/**
 * 将已解析的挂单规格 id 写入下单 product JSON。
 */
object SpecificationJsonWriter {
    @Throws(JSONException::class)
    fun putSpecificationId(root: JSONObject, product: PendingFullOrderDetail.Product) {
        val specificationId = product.specificationId
        // A zero or negative id leaves root without the key instead of writing a placeholder
        // value.
        if (specificationId <= 0L) return
        root.put("specificationId", specificationId)
    }
}
