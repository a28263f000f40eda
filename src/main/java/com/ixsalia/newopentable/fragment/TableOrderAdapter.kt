/*
 * Binds each product of a pending order to a row showing its name, attribute, quantity and amount
 * as given. The attribute line is hidden when the product reports an empty attribute name.
 */
package com.ixsalia.newopentable.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.opentable.R
import com.ixsalia.pos.hold.PendingFullOrderDetail

/**
 * 有单桌位信息 订单信息列表适配器
 */
class TableOrderAdapter(data: MutableList<PendingFullOrderDetail.Product>) :
        BaseQuickAdapter<PendingFullOrderDetail.Product, BaseViewHolder>(R.layout.table_order_product_item, data) {

    override fun convert(holder: BaseViewHolder, item: PendingFullOrderDetail.Product) {
        holder.run {
            setText(R.id.productName, item.name)
            setText(R.id.attributeName, item.productAttributeName)
            setText(R.id.productQty, item.showQty)
            setText(R.id.productPrice, item.amount)
            // Visibility follows isEmptyProductAttributeName, not the text set just above.
            setVisible(R.id.attributeName, !item.isEmptyProductAttributeName)
        }
    }
}
