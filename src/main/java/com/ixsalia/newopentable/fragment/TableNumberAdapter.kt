/*
 * Lists table-number choices and keeps one selection, matched by item id. If nothing is selected
 * yet, the first row bound takes the selection. selectItem moves the selection and redraws both
 * the old and the new row. setSelectedState sets the selection without redrawing anything.
 */
package com.ixsalia.newopentable.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.TableNumberEntity2
import com.ixsalia.opentable.R
import com.ixsalia.util.helpers.StringUtils

/**
 * 餐位选择列表适配器
 */
class TableNumberAdapter(data: MutableList<TableNumberEntity2>) :
        BaseQuickAdapter<TableNumberEntity2, BaseViewHolder>(R.layout.table_number_item, data) {

    var selectedItem: TableNumberEntity2? = null
        private set
    /**
     * The value -1 means no selection yet, which lets convert apply the first-row default.
     */
    private var selectedPosition: Int = -1

    override fun convert(holder: BaseViewHolder, item: TableNumberEntity2) {
        // The first row bound becomes selected and its position is recorded as 0. After that, rows
        // are matched by id, and a missing selection is compared as -1L.
        val isSelected = if (selectedPosition == -1) {
            //默认选择第一个
            selectedPosition = 0
            selectedItem = item
            true
        } else (selectedItem?.id ?: -1L) == item.id

        holder.getView<View>(R.id.rl_root).isSelected = isSelected
        // A blank number shows the open_table_number_none string instead of empty text.
        holder.setText(R.id.name,
                if (StringUtils.isBlank(item.number))
                    RootApplication.getInstance2().getString(R.string.open_table_number_none)
                else item.number)
    }

    fun selectItem(position: Int, tableNumberEntity: TableNumberEntity2) {
        val oldPosition = selectedPosition
        selectedPosition = position
        selectedItem = tableNumberEntity
        // Redraws both rows, so the old one loses its highlight and the new one gains it.
        notifyItemChanged(position)
        notifyItemChanged(oldPosition)
    }

    /**
     * Redraws nothing, so the caller must refresh the list for the new selection to show.
     */
    fun setSelectedState(tableNumberEntity: TableNumberEntity2?, position: Int) {
        selectedItem = tableNumberEntity
        selectedPosition = position
    }
}
