/*
 * Backs a list of product units with one unit held as selected. The selection is kept both as the
 * entity and as its adapter position. convert compares each row's id with the selected entity's id
 * and sets the selected state on the row root and on the name view. The select methods redraw only
 * the rows whose state changed.
 */
package com.ixsalia.product.unit

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.infrastructure.R

class ProductUnitSelectAdapter :
    BaseQuickAdapter<ProductUnitEntity, BaseViewHolder>(R.layout.product_unit_select_item) {

    private var selectedUnit: ProductUnitEntity? = null

    private var selectedPosition = -1
    private var previousPosition = -1

    fun selectPosition(position: Int) {
        // The old row is redrawn so that it loses its highlight once the selection moves.
        if (previousPosition >= 0) {
            notifyItemChanged(previousPosition)
        }
        selectedPosition = position
        selectedUnit = getItem(position)
        previousPosition = selectedPosition
        notifyItemChanged(position)
    }

    /**
     * should call [notifyDataSetChanged]later
     */
    fun clearSelection() {
        // Only the state is reset and no rows are redrawn, so the old highlight stays until the
        // caller refreshes the list.
        selectedPosition = -1
        previousPosition = -1
        selectedUnit = null
    }

    fun clearSelectionAndNotify() {
        selectedUnit = null
        // The old row is notified before the position is reset, so the redraw finds no selected
        // unit.
        notifyItemChanged(selectedPosition)
        selectedPosition = -1
        previousPosition = -1
    }

    override fun convert(helper: BaseViewHolder, item: ProductUnitEntity) {
        helper.setText(R.id.tv_name, item.name)
        // When nothing is selected, -1 is used so that no row matches, provided no unit has id -1.
        val unitId = selectedUnit?.id ?: -1L
        val isSelected = unitId == item.id
        helper.getView<View>(R.id.item_root).setSelected(isSelected)
        helper.getView<View>(R.id.tv_name).setSelected(isSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        //空布局重新添加前，先从原父布局中移除
        if (viewType == BaseQuickAdapter.EMPTY_VIEW) {
            try {
                // An empty view that is still attached elsewhere is detached before reuse. A null
                // parent makes the cast throw, and that exception is caught.
                val emptyViewParent = emptyView.parent as ViewGroup
                emptyViewParent.removeView(emptyView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    fun selectUnit(unitEntity: ProductUnitEntity) {
        // Rows are matched by id. If several rows share that id, each one is redrawn and the last
        // match becomes selectedPosition.
        mData?.forEachIndexed { index, unit ->
            if (unitEntity.id == unit.id) {
                selectedUnit = unitEntity
                selectedPosition = index
                previousPosition = index

                notifyItemChanged(selectedPosition)
            }
        }
    }
}
