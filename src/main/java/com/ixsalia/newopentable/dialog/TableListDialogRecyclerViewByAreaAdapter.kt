/*
 * Binds area rows in a BaseQuickAdapter list, marking one selected area and showing each area's
 * occupied and idle table counts. Selection is held in two forms. selectedArea drives each row's
 * activated state in convert through an areaID comparison. selectedIndex records which row to
 * redraw when the selection moves. selectAt and selectByArea both redraw the old and new rows,
 * while refreshSelectedItem redraws only the current one.
 */
package com.ixsalia.newopentable.dialog

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.AreaEntity
import com.ixsalia.opentable.R

/**
 * 区域列表适配器
 *
 * @param data 数据
 */
class TableListDialogRecyclerViewByAreaAdapter(data: List<AreaEntity>) : BaseQuickAdapter<AreaEntity, BaseViewHolder>(R.layout.table_list_dialog_area_item, data) {
    /**
     * 选中的区域
     */
    var selectedArea: AreaEntity? = null
        /**
         * Readable from outside, but set only through selectAt or selectByArea.
         */
        private set

    /**
     * 选中区域的位置
     */
    private var selectedIndex = -1

    /**
     * 刷新选中项
     */
    fun refreshSelectedItem() {
        notifyItemChanged(selectedIndex)
    }

    fun selectAt(index: Int, area: AreaEntity) {
        // May be -1 on the first selection; both old and new rows are rebound, and convert reads
        // the new selectedArea for each.
        val lastSelectedIndex = this@TableListDialogRecyclerViewByAreaAdapter.selectedIndex
        this@TableListDialogRecyclerViewByAreaAdapter.selectedIndex = index
        selectedArea = area
        notifyItemChanged(index)
        notifyItemChanged(lastSelectedIndex)
    }

    fun selectByArea(selectArea: AreaEntity) {
        // Matches by areaID, not by instance, and the last match wins. If no match is found, the
        // selection is unchanged.
        mData?.forEachIndexed { index, value ->
            if (selectArea.areaID == value.areaID) {
                this@TableListDialogRecyclerViewByAreaAdapter.selectedArea = selectArea
                // The previous row is notified before selectedIndex moves, so its activated state
                // is cleared.
                notifyItemChanged(selectedIndex)
                selectedIndex = index
                notifyItemChanged(selectedIndex)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: AreaEntity) {
        // -1L when nothing is selected, so no row is activated unless an item's areaID is also -1.
        val selected = selectedArea?.areaID ?: -1L
        holder.getView<View>(R.id.rl_root)?.isActivated = selected == item.areaID
        holder.setText(R.id.name, item.areaName)
        // Example: occupied 3, idle 0 shows only the occupied_msg text with 3; both 0 shows only
        // no_table; both non-zero uses occupied_msg_dot plus idle_msg.
        if (item.occupiedCount == 0 && item.idleCount == 0) {
            setCounts(holder, "", RootApplication.getApplication().getString(R.string.no_table))
        } else if (item.idleCount == 0) {
            setCounts(holder, String.format(RootApplication.getApplication().getString(R.string.occupied_msg), item.occupiedCount), "")
        } else if (item.occupiedCount == 0) {
            setCounts(holder, "", String.format(RootApplication.getApplication().getString(R.string.idle_msg), item.idleCount))
        } else {
            setCounts(holder, String.format(RootApplication.getApplication().getString(R.string.occupied_msg_dot), item.occupiedCount),
                String.format(RootApplication.getApplication().getString(R.string.idle_msg), item.idleCount))
        }
    }

    /**
     * Both views are always set, even to "", so a recycled row keeps no text from its previous
     * item.
     */
    private fun setCounts(holder: BaseViewHolder, occupiedText: String, idleText: String) {
        holder.setText(R.id.tv_occupied_count, occupiedText)
        holder.setText(R.id.tv_idle_count, idleText)
    }
}
