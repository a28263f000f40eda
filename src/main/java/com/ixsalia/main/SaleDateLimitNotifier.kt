/*
 * Checks for products that cannot be sold under date limits and, if at least one exists, sends a
 * data change broadcast.
 */
package com.ixsalia.main

import android.content.Context
import android.content.Intent
import com.ixsalia.product.models.ProductModel

/**
 * 有受销售日期限制的商品时，发送数据变更广播
 */
class SaleDateLimitNotifier(private val mContext: Context) {

    fun sendDataChangedBroadcast() {
        // use closes the model after the query, even if it throws.
        ProductModel(mContext).use { productModel ->
            val productUnavailableList = productModel.getUnavailableProducts()
            // A null or empty result sends nothing.
            if (productUnavailableList != null && productUnavailableList.isNotEmpty()) {
                mContext.sendBroadcast(Intent("pos_activity_change_data_producttype_sale_date_limit"))
            }
        }
    }

}
