/*
 * Binds TableEntity2 rows to one of six layouts by view type and tracks three selections: current,
 * pressed and next, each held as a table plus a list position. The setters store the new table and
 * position, then call notifyItemChanged on both the new and old positions so both rows rebind.
 * During binding, convert compares tableIds against the stored tables to decide whether each row
 * is enabled and activated. selectNextTable and selectPressedTable promote a pending selection to
 * current and clear it. pressMode and nextMode are plain flags that convert reads, and setting
 * them redraws nothing.
 */
package com.ixsalia.newopentable.dialog

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.entity.TableEntity2
import com.ixsalia.opentable.R
import java.text.SimpleDateFormat
import java.util.Date

class TableListDialogRecyclerViewByTableAdapter(
    data: MutableList<TableEntity2>
) : BaseMultiItemQuickAdapter<TableEntity2, BaseViewHolder>(
    data
) {

    /**
     * Positions use -1 for "none". Matching in convert goes by tableId, so these tables must be
     * kept in step with their positions.
     */
    private var currentTable: TableEntity2? = null
    private var pressedTable: TableEntity2? = null
    private var nextTable: TableEntity2? = null
    private var pressMode = false
    private var nextMode = false
    /**
     * Only the fallback branch of convert uses this, so it is created the first time such a row
     * binds.
     */
    private val dateHM: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm") }
    private var currentPosition = -1
    private var nextPosition = -1
    private var pressedPosition = -1

    /**
     * Maps each view type a row reports to its layout. A type without an entry here cannot be
     * bound.
     */
    init {
        addItemType(0, R.layout.table_list_dialog_normal_item)
        addItemType(1, R.layout.table_list_dialog_open_table_item)
        addItemType(5, R.layout.table_list_dialog_open_no_product_item)
        addItemType(2, R.layout.table_list_dialog_multi_order_item)
        addItemType(3, R.layout.table_list_dialog_pay_item)
        addItemType(4, R.layout.table_list_dialog_now_pay_item)
    }

    /**
     * Passing -1 and null clears the press. The new row is redrawn only for a real position, and
     * the previously pressed row is redrawn either way.
     */
    fun setPressedTable(selectedPosition: Int, table: TableEntity2?) {
        val oldPosition = pressedPosition
        pressedPosition = selectedPosition
        pressedTable = table
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
        notifyItemChanged(oldPosition)
    }

    /**
     * Redraws both the new and the previous current row, so the highlight moves from one to the
     * other.
     */
    fun setCurrentTable(selectedPosition: Int, table: TableEntity2) {
        val oldPosition = this.currentPosition
        this.currentPosition = selectedPosition
        this.currentTable = table
        notifyItemChanged(selectedPosition)
        notifyItemChanged(oldPosition)
    }

    /**
     * Only stores the flag. Rows reflect it on their next bind, for example after refreshCurrent
     * or a selection change.
     */
    fun setNextMode(value: Boolean) {
        this.nextMode = value
    }

    fun setPressMode(value: Boolean) {
        this.pressMode = value
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun getCurrentTable(): TableEntity2? {
        return currentTable
    }

    /**
     * Promotes the next selection to current. For example, with current 3 and next 7, current
     * becomes 7, next becomes -1, and rows 7 and 3 are redrawn. If no next table was set, current
     * becomes -1 and null.
     */
    fun selectNextTable() {
        val position = currentPosition
        currentPosition = nextPosition
        val oldPosition = position
        nextPosition = -1
        currentTable = nextTable
        nextTable = null
        notifyItemChanged(currentPosition)
        notifyItemChanged(oldPosition)
    }

    /**
     * Same promotion as selectNextTable but from the pressed selection, which is cleared
     * afterwards.
     */
    fun selectPressedTable() {
        val position = currentPosition
        currentPosition = pressedPosition
        val oldPosition = position
        pressedPosition = -1
        currentTable = pressedTable
        pressedTable = null
        notifyItemChanged(currentPosition)
        notifyItemChanged(oldPosition)
    }

    /**
     * Unlike refreshCurrent, this skips the call when no row is current.
     */
    fun refreshCurrentIfValid() {
        val position = currentPosition
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    fun refreshCurrent() {
        notifyItemChanged(currentPosition)
    }

    /**
     * Rows are matched by tableId, not by position, so a row is highlighted wherever the same
     * table appears.
     */
    override fun convert(holder: BaseViewHolder, item: TableEntity2) {
        // A null selection maps to -1, and pressed and next only count while their mode flag is
        // on.
        val pressed = (pressedTable?.tableId ?: -1L) == item.tableId && pressMode
        val next = nextMode && (nextTable?.tableId ?: -1L) == item.tableId
        val current =  (currentTable?.tableId ?: -1L) == item.tableId
        // The current row is disabled only while press mode is on. The view setters run only when
        // the state actually differs.
        if (holder.getView<View>(
                R.id.rl_root
            ).isEnabled != (
                    !(pressMode && current)
                    ) ){
            holder.getView<View>(R.id.rl_root).isEnabled = !(pressMode && current)
        }
        // In press or next mode the pressed or next table is highlighted instead of the current one
        if (holder.getView<View>(R.id.rl_root).isActivated != (if (pressMode) !current && pressed else if (nextMode) !current && next else current)){
            holder.getView<View>(R.id.rl_root).isActivated = if (pressMode) !current && pressed else if (nextMode) !current && next else current
        }

        // Types 3 and 4 bind the same fields. Their order note is blanked when the table has
        // multiple orders.
        when (holder.itemViewType) {
            0 -> {

                // The plain table row shows its capacity, maxPerson, while every other type shows
                // the seated person count.
                holder.setText(R.id.tv_person, item.maxPerson.toString() + mContext.getString(R.string.pos_shop_info_staff_count_unit))
                holder.setText(R.id.tv_table_name, item.title)
            }
            3 -> {
                holder.setText(R.id.tv_person, item.person.toString() + mContext.getString(R.string.pos_shop_info_staff_count_unit))
                holder.setText(R.id.tv_open_table_name, item.title)
                holder.setText(
                    R.id.tv_order_note,
                    if (item.hasMultiOrders) "" else item.orderNote
                )
            }
            4 -> {
                holder.setText(R.id.tv_person, item.person.toString() + mContext.getString(R.string.pos_shop_info_staff_count_unit))
                holder.setText(R.id.tv_open_table_name, item.title)
                holder.setText(
                    R.id.tv_order_note,
                    if (item.hasMultiOrders) "" else item.orderNote
                )
            }
            2 -> {
                holder.setText(R.id.tv_person, item.person.toString() + mContext.getString(R.string.pos_shop_info_staff_count_unit))
                holder.setText(R.id.tv_open_table_name, item.title)
                // Multi-order rows show a fixed string in the time field instead of a clock time.
                holder.setText(R.id.opentable_time, R.string.opentable_joing)
            }
            else -> {
                holder.setText(R.id.tv_person, item.person.toString() + mContext.getString(R.string.pos_shop_info_staff_count_unit))
                holder.setText(R.id.tv_open_table_name, item.title)
                // createTime is treated as epoch milliseconds and shown as hours and minutes in
                // the device time zone.
                holder.setText(R.id.opentable_time, dateHM.format(Date(item.createTime)))
                holder.setText(R.id.tv_order_note, item.orderNote)
            }
        }
    }

    /**
     * Mirrors setPressedTable for the next selection: the new row is redrawn only for a real
     * position, and the old row is always redrawn.
     */
    fun setNextTable(selectedPosition: Int, table: TableEntity2?) {
        val oldPosition = nextPosition
        nextPosition = selectedPosition
        nextTable = table
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
        notifyItemChanged(oldPosition)
    }

    /**
     * Scans every row. If several rows share the id, the last one wins. The previous current row
     * is redrawn when another row becomes current, and nothing changes when no row matches.
     */
    fun selectTable(table: TableEntity2) {
        val oldPosition = currentPosition
        // When mData is null nothing is scanned. On a match, currentTable is set to the passed
        // object, not to the list item.
        mData?.forEachIndexed { index, item ->
            if (table.tableId == item.tableId) {
                currentTable = table
                currentPosition = index
                notifyItemChanged(currentPosition)
            }
        }
        if (oldPosition >= 0 && oldPosition != currentPosition) {
            notifyItemChanged(oldPosition)
        }
    }
}
