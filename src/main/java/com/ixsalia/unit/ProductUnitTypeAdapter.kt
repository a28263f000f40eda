/*
 * Renders product unit types as a single-selection list, keeping the selected row index and
 * marking that row by activating rvSelectLayout. selectPosition redraws both the new and the
 * previous row, so only one stays activated. The type_update icon is a child click target, shown
 * only on the selected row and only when editing is enabled. Selection starts at 0, so the first
 * type counts as selected before any click.
 */
package com.ixsalia.unit

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.vip.R

class ProductUnitTypeAdapter
/**
 * Gives Java callers a no-argument constructor with editing off.
 */
@JvmOverloads
constructor(private val editEnabled: Boolean = false) : BaseQuickAdapter<ProductUnitTypeEntity, BaseViewHolder>(R.layout.product_unit_type_item){

    /**
     * 当前系列座位
     */
    private var selectedPosition = 0
    /**
     * 上次系列座位
     */
    private var lastSelectedPosition = 0

    /**
     * 传递当前系列座位
     */
    fun selectPosition(position: Int) {
        this.selectedPosition = position

        // Example: choosing row 2 after row 0 redraws rows 2 and 0, then stores 2 as the last one.
        notifyItemChanged(selectedPosition)
        notifyItemChanged(lastSelectedPosition)

        lastSelectedPosition = selectedPosition
    }

    fun getSelectedItem(): ProductUnitTypeEntity? {
        // Returns null on an empty list; otherwise the item at selectedPosition.
        return if(data.size > 0)
            data[selectedPosition]
        else null
    }

    override fun convert(helper: BaseViewHolder, item: ProductUnitTypeEntity) {
        helper.setText(com.ixsalia.db.R.id.type_name, item.name)
                .addOnClickListener(com.ixsalia.db.R.id.type_update)
                .setVisible(com.ixsalia.db.R.id.type_update, this.editEnabled)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // super runs convert first, so the visibility set below overrides the one set there.
        super.onBindViewHolder(holder, position)
        val iconView = holder.getView<View>(com.ixsalia.db.R.id.type_update)
        val isSelected = selectedPosition == position
        iconView?.visibility = if(isSelected && this.editEnabled) View.VISIBLE else View.GONE

        holder.getView<View>(R.id.rvSelectLayout)?.isActivated = isSelected
    }
}
