package com.ixsalia.unit

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.vip.R

class ProductUnitAdapter() : BaseQuickAdapter<ProductUnitEntity, BaseViewHolder>(R.layout.pos_product_unit_item) {
    var selectedPosition = 0

    /** The unit clicked: the editor's update and delete act on this row. */
    fun selectPosition(position: Int) {
        selectedPosition = position
    }

    override fun convert(helper: BaseViewHolder, item: ProductUnitEntity) {
        helper.setText(com.ixsalia.db.R.id.name, item.name)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The highlight state marks the bound position that matches selectedPosition;
        // rows without a bg view are left untouched.
        holder.getView<View>(com.ixsalia.eleme.R.id.bg)?.isActivated = position == selectedPosition
    }
}
