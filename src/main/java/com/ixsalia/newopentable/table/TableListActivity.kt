/*
 * Keeps local copies of the view model's areas and tables, which the two adapters read, with
 * selectedArea as the index of the highlighted area. onCreate binds the layout, wires both lists,
 * and observes areas, tables and the loading flag before the first loadAreas call. Dialog
 * listeners and area taps send every change back through loadAreas or reloadTables. The screen
 * therefore only redraws from what the view model publishes.
 */
package com.ixsalia.newopentable.table

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.newopentable.OrderItemListener
import com.ixsalia.newopentable.OrderItemListener2
import com.ixsalia.newopentable.dialog.AreaDialog
import com.ixsalia.newopentable.dialog.TableDialog
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.ActivityTableListBinding
import com.ixsalia.opentable.databinding.TableListAreaItemBinding
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.ActivityRoot

/**
 * Table management (opened from the box-seat settings, the order settings and the table list dialog): the
 * shop's areas on the left, the tables of the selected area in a grid. The add button opens the table dialog
 * for a new table in the selected area, a table opens it for that table, the area bar opens the area dialog
 * for a new area and an area's second tap opens it for that area. Every change reloads the lists from the server.
 */
class TableListActivity : ActivityRoot() {
    private lateinit var binding: ActivityTableListBinding
    private lateinit var viewModel: TableListViewModel
    /**
     * Both lists are refilled in place on each emission, because the adapters keep references to
     * these same list objects.
     */
    private val areas = ArrayList<AreaEntity>()
    /**
     * An index into areas, not an area id; it falls back to 0 when an area is removed or the list
     * shrinks below it.
     */
    private var selectedArea = 0
    private val tables = ArrayList<TableEntity2>()
    private val tableAdapter = TableListRecyclerViewByTableAdapter(tables)
    /**
     * Not cancelable, so the user cannot dismiss it mid-load; only the loading observer and
     * onDestroy show or hide it.
     */
    private val waitingDialog by lazy { WaitingDialog(this).apply { setCancelable(false) } }

    /** The layout's handler: its area bar and add button. */
    inner class TableListActions {
        fun onAreaClick() {
            // Position -1 with no area asks the dialog for a new area.
            AreaDialog().showArea(-1, null, areaListener, supportFragmentManager, "area")
        }

        fun onAddClick() {
            // With no areas loaded, the add button does nothing, since a new table needs an area.
            val area = areas.getOrNull(selectedArea) ?: return
            TableDialog().showTableDialog(areas, area, -1, null, tableListener, supportFragmentManager, "table")
        }
    }

    private val areaListener = object : OrderItemListener {
        override fun onItemChanged(position: Int, item: AreaEntity) = viewModel.loadAreas()
        override fun onItemAdded(position: Int, item: AreaEntity) = viewModel.loadAreas()
        override fun onItemRemoved(areaEntity: AreaEntity) {
            // The removed area may be the selected one, so the selection returns to the first area
            // before the reload.
            selectedArea = 0
            viewModel.loadAreas()
        }
    }

    private val tableListener = object : OrderItemListener2 {
        // Any table change reloads the selected area's tables from the server instead of editing
        // the local list.
        override fun onItemAppended(item: TableEntity2) = reloadTables()
        override fun onItemInserted(position: Int, item: TableEntity2) = reloadTables()
        override fun onItemSelected(item: TableEntity2) = reloadTables()
        override fun onItemChanged(position: Int, item: TableEntity2) = reloadTables()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        binding = setDataBindingContentViewSetCustomTitle(R.layout.activity_table_list)
        setTitleTextView(R.string.table_management)
        viewModel = ViewModelProvider(this)[TableListViewModel::class.java]
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.setHandler(TableListActions())

        binding.areaList.layoutManager = LinearLayoutManager(this)
        binding.areaList.adapter = AreaAdapter()
        binding.tableList.layoutManager = GridLayoutManager(this, 3)
        binding.tableList.adapter = tableAdapter
        tableAdapter.setOnItemClickListener { _, _, position ->
            val area = areas.getOrNull(selectedArea) ?: return@setOnItemClickListener
            // The adapter is backed by tables, so the clicked position indexes it directly.
            TableDialog().showTableDialog(areas, area, position, tables[position], tableListener, supportFragmentManager, "table")
        }

        viewModel.getAreas().observe(this) {
            areas.clear()
            areas.addAll(it)
            // If areas shrank, say selectedArea 3 with only 2 areas now, the selection goes back
            // to 0.
            if (selectedArea >= areas.size) selectedArea = 0
            binding.areaList.adapter?.notifyDataSetChanged()
            // loadAreas itself loads the first area's tables
            if (selectedArea != 0) reloadTables()
        }
        viewModel.getTableList().observe(this) {
            tables.clear()
            tables.addAll(it)
            tableAdapter.notifyDataSetChanged()
        }
        viewModel.loading.observe(this) { loading ->
            if (loading && !waitingDialog.isShowing) waitingDialog.show()
            if (!loading && waitingDialog.isShowing) waitingDialog.dismiss()
        }
        // Called after the observers are registered, so its results and the loading flag are seen.
        viewModel.loadAreas()
    }

    private fun reloadTables() {
        areas.getOrNull(selectedArea)?.let { viewModel.loadTables(it.areaID) }
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (waitingDialog.isShowing) waitingDialog.dismiss()
        super.onDestroy()
    }

    private class AreaHolder(val item: TableListAreaItemBinding) : RecyclerView.ViewHolder(item.root)

    /** The area rows (table_list_area_item): a tap selects the area, a tap on the selected area edits it. */
    private inner class AreaAdapter : RecyclerView.Adapter<AreaHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AreaHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.table_list_area_item, parent, false))

        override fun getItemCount() = areas.size

        override fun onBindViewHolder(holder: AreaHolder, position: Int) {
            holder.item.setArea(areas[position])
            holder.item.setSelected(position == selectedArea)
            holder.item.executePendingBindings()
            holder.item.root.setOnClickListener {
                // The position is read at tap time rather than captured at bind, since rows may
                // have moved; it is -1 while the row is being removed.
                val at = holder.bindingAdapterPosition
                if (at < 0) return@setOnClickListener
                // A second tap on the highlighted area edits it; a tap on another area moves the
                // highlight, redraws every row and loads that area's tables.
                if (at == selectedArea) {
                    AreaDialog().showArea(at, areas[at], areaListener, supportFragmentManager, "area")
                } else {
                    selectedArea = at
                    notifyDataSetChanged()
                    reloadTables()
                }
            }
        }
    }
}
