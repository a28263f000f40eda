/*
 * Runs the merge-table panel shown inside a TableListDialog and shares that dialog's view model
 * instead of keeping its own. LiveData from the view model (isMergeTable, mergeTableEntity,
 * tableNumberList) decides which container is visible and what the horizontal list of table
 * numbers holds. Taps on that list write the choice back to the view model and mark it in the
 * adapter. The confirm button passes the current order, the adapter's selection and the chosen
 * table to mergeTables. onCreate fetches the view model, onCreateView builds the list, observers
 * and click listeners in that order, and onDestroyView undoes them.
 */
package com.ixsalia.newopentable.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableNumberEntity2
import com.ixsalia.newopentable.dialog.TableListDialog
import com.ixsalia.newopentable.dialog.TableListDialogViewModel
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableMergeFragmentBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.util.helpers.ToastUtils

class TableMergeFragment : Fragment() {

    private var binding: TableMergeFragmentBinding? = null
    private var viewModel: TableListDialogViewModel? = null
    /**
     * Public read-only so code outside the fragment can read the current selection, while only
     * this fragment replaces the adapter.
     */
    var tableNumberAdapter: TableNumberAdapter? = null
        private set
    /**
     * Kept in a field so onDestroyView can remove the same listener instance from the
     * RecyclerView.
     */
    private var attachStateListener: RecyclerView.OnChildAttachStateChangeListener? = null

    private var viewCache: HashMap<Any, Any>? = null


    /**
     * Mode tags read by setContainerVisibility and setMergeLayout: 2 shows layoutModeTwo, 3 and 4
     * show clChange, and 4 also sets it activated.
     */
    private val modeOne = 1
    private val modeTwo = 2
    private val modeThree = 3
    private val modeFour = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast needs this fragment to be a child of a TableListDialog; any other parent
        // throws.
        viewModel = (requireParentFragment() as TableListDialog).getViewModel2()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.table_merge_fragment,
            container,
            false
        )
        // onDestroyView clears viewModel but onCreate does not run again when the view is
        // recreated, so it is fetched again here.
        if (viewModel == null) {
            viewModel = (requireParentFragment() as TableListDialog).getViewModel2()
        }
        binding?.let { initViews(it) }
        observeViewModel()
        bindClickListeners()
        // Safe to force here because binding was assigned by the inflate call above.
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding?.root?.apply {
            requireActivity() is ActivityRoot
        }
        // The listener is removed before binding is cleared, because afterwards the RecyclerView
        // can no longer be reached.
        attachStateListener?.let {
            binding?.rvTableNumber?.removeOnChildAttachStateChangeListener(it)
        }
        attachStateListener = null
        binding = null
        viewModel = null
        super.onDestroyView()
        clearCache()
    }

    private fun initViews(binding: TableMergeFragmentBinding) {
        setupRecyclerView(mutableListOf(), binding)
    }

    private fun setupRecyclerView(
        dataList: MutableList<TableNumberEntity2>,
        binding: TableMergeFragmentBinding
    ) {
        // The adapter starts empty; rows arrive later through the tableNumberList observer.
        tableNumberAdapter = TableNumberAdapter(dataList)

        // 设置 RecyclerView
        binding.rvTableNumber.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)

        attachStateListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                requireActivity() is ActivityRoot
            }
        }

        // 点击监听
        binding.rvTableNumber.addOnItemTouchListener(object : OnItemClickListener() {
            // A tap on the current order's own number only shows a toast. For example, with order
            // id 5, tapping the item with id 5 leaves the selection as it was. Any other item is
            // stored in selectedTableNumber and marked in the adapter at the tapped position.
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                adapter?.let {
                    val item = it.getItem(position)
                    if (null != item && item is TableNumberEntity2) {
                        val orderEntity = viewModel?.tableOrderEntity?.value
                        if (orderEntity != null && orderEntity.id == (item as TableNumberEntity2).id) {
                            ToastUtils.instance.showResource(R.string.current_table_has_not_been_opened)
                        } else {
                            viewModel?.selectedTableNumber?.value = item as TableNumberEntity2
                            tableNumberAdapter?.selectItem(position, item as TableNumberEntity2)
                        }
                    }
                }
            }
            // Long presses do nothing.
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }
        })

        binding.rvTableNumber.addOnChildAttachStateChangeListener(attachStateListener!!)

        // 设置 adapter
        binding.rvTableNumber.adapter = tableNumberAdapter
    }

    private fun observeViewModel() {
        // 监听 mergeTableEntity 的变化并更新布局
        viewModel?.mergeTableEntity?.observe(viewLifecycleOwner) { updatedTableEntity ->
            if (viewModel?.isMergeTable?.value == true) {
                if (viewModel?.mergeTableEntity?.value == null) {
                    setContainerVisibility(modeTwo)
                } else {
                    if (viewModel?.mergeTableEntity?.value!!.state == 1) {
                        setContainerVisibility(modeFour)
                        setMergeLayout(modeFour)
                    } else {
                        setContainerVisibility(modeThree)
                        setMergeLayout(modeThree)
                    }
                }
            }
        }

        // Turning merge mode on always resets the panel to mode two. Turning it off is not handled
        // here.
        viewModel?.isMergeTable?.observe(viewLifecycleOwner) { isMergeTable ->
            if (isMergeTable == true) {
                setContainerVisibility(modeTwo)
            }
        }

        // Null or empty lists are ignored, and so is a list that arrives before a merge table is
        // chosen. Otherwise the selection is reconciled first, then the rows are replaced.
        viewModel?.tableNumberList?.observe(viewLifecycleOwner) { tableList ->
            if (!tableList.isNullOrEmpty()) {
                if (viewModel?.mergeTableEntity?.value == null) {
                    return@observe
                }
                // 切换桌号列表，更新选中桌子和桌号
                selectTableNumber(viewModel!!.mergeTableEntity.value!!, tableList)
                if (tableList.isEmpty()) {
                    binding?.rvTableNumber.setVisibleIfChanged(View.GONE)
                    tableNumberAdapter?.setNewData(mutableListOf())
                } else {
                    // With a single number, the list is hidden and that number is auto-selected at
                    // position 0, so confirm can proceed without a tap.
                    if (tableList.size == 1) {
                        binding?.rvTableNumber.setVisibleIfChanged(View.GONE)
                        viewModel?.selectedTableNumber?.value = tableList[0]
                        tableNumberAdapter?.setSelectedState(tableList[0],0)
                        tableNumberAdapter?.setNewData(tableList)
                    } else {
                        binding?.rvTableNumber.setVisibleIfChanged(View.VISIBLE)
                        // The position is looked up in tableList itself and used as an index into
                        // the same list.
                        if (viewModel?.tableOrderEntity?.value?.tableEntity?.hasMultiOrders == true) {
                            // 在桌号列表中查找当前订单的位置
                            val currentOrderNumberId = tableList.indexOfFirst { it.id == viewModel!!.tableOrderEntity.value!!.id }
                            // indexOfFirst returns -1 when the current order is not in the list,
                            // and then no preselection is made.
                            if (currentOrderNumberId >= 0) {
                                tableNumberAdapter?.setSelectedState(tableList[currentOrderNumberId], currentOrderNumberId)
                            }

                        }
                        // Selection state is set before the data so the rows are bound with it.
                        tableNumberAdapter?.setNewData(tableList)
                    }
                }
            }
        }
    }

    private fun bindClickListeners() {
        // Cancel only switches merge mode off; the isMergeTable observer ignores false, so the
        // visible container is not changed by it.
        binding?.tvCancel?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            if (viewModel?.isMergeTable?.value!!) {
                //取消拼桌
                viewModel?.isMergeTable?.value = false
            }
        }

        // Confirm does nothing unless merge mode is on.
        binding?.tvConfirm?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            if (viewModel?.isMergeTable?.value ?: false) {
                val currentOrderTable = viewModel?.tableOrderEntity?.value
                val selectTable = viewModel?.mergeTableEntity?.value
                // Needs the current order and an adapter selection whenever a merge table is
                // chosen; without a selection nothing happens, and the order is forced with !!.
                val selectedNumber = tableNumberAdapter?.selectedItem
                if (selectTable != null && selectedNumber != null) {
                    viewModel?.mergeTables(
                        viewModel?.tableOrderEntity?.value!!,
                        selectedNumber,
                        selectTable
                    )
                }
            }
        }
    }

    // 设置合桌布局
    private fun setMergeLayout(scenario: Int) {
        // clChange is activated only for mode four, matching setContainerVisibility.
        binding?.clChange?.apply {
            isActivated = scenario == 4
            when (scenario) {
                modeThree -> {
                    // 显示桌子名称和人数
                    val selectTable = viewModel?.mergeTableEntity?.value
                    // In mode three, a missing table sets the name text to null. The text is the
                    // table name followed by maxPerson and the person unit in full-width brackets,
                    // e.g. name A1 with maxPerson 4 gives "A1（4" + unit + "）".
                    binding?.tvTableName?.text = selectTable?.let {
                        "${it.tableName}（${it.maxPerson}${getString(R.string.person_unit)}）"
                    }
                    binding?.tvPersonInfo?.visibility = View.GONE
                }

                modeFour -> {
                    // 显示桌子名称和人数
                    val selectTable = viewModel?.mergeTableEntity?.value
                    // Mode four shows the same name text and makes tvPersonInfo visible but empty.
                    // If no table is set, both views keep their previous content.
                    selectTable?.let {
                        binding?.tvTableName?.text =
                            "${it.tableName}（${it.maxPerson}${getString(R.string.person_unit)}）"
                        binding?.tvPersonInfo?.text = ""
                        binding?.tvPersonInfo?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    // 设置容器的可见性
    private fun setContainerVisibility(modeTag: Int) {
        // Tags 1 to 4 each leave exactly one container visible. Any other tag hides all three.
        binding?.layoutModeOne?.visibility = if (modeTag == 1) View.VISIBLE else View.GONE
        binding?.layoutModeTwo?.visibility = if (modeTag == 2) View.VISIBLE else View.GONE
        binding?.clChange?.apply {
            visibility = if (modeTag == 3 || modeTag == 4) View.VISIBLE else View.GONE
            isActivated = modeTag == 4
        }
    }

    /**
     * The visibility is written only when it differs, and a null view is skipped.
     */
    private fun View?.setVisibleIfChanged(visibility: Int) {
        if (this == null) return
        if (this.visibility != visibility) {
            this.visibility = visibility
        }
    }

    /**
     * Brings the adapter's selection in line with the view model when a new list arrives. If the
     * adapter has no selection and the view model's saved number belongs to this table (same
     * tableId), that number is looked up by id in the new list. The found item, or null, is stored
     * back, and it is marked at its index, or -1. A saved number from another table, or none at
     * all, clears the selection. If the adapter already has a selection, it is kept unless the
     * view model's selection is null.
     */
    private fun selectTableNumber(
        tableEntity: TableEntity2,
        tableList: List<TableNumberEntity2>
    ) {
        if (tableNumberAdapter?.selectedItem == null) {
            // 没有选中的桌号
            if (viewModel?.selectedTableNumber?.value == null) {
                tableNumberAdapter?.setSelectedState(null, -1)
            } else {
                // 否则还是选中上次着色的桌号
                if (viewModel?.selectedTableNumber?.value?.tableId == tableEntity.tableId) {
                    var selectedTableNumber: TableNumberEntity2? = null
                    val selectedTablePosition = tableList.indexOfFirst {
                        it.id == viewModel?.selectedTableNumber?.value?.id
                    }
                    if (selectedTablePosition >= 0) {
                        selectedTableNumber = tableList[selectedTablePosition]
                    }
                    viewModel?.selectedTableNumber?.value = selectedTableNumber
                    tableNumberAdapter?.setSelectedState(selectedTableNumber, selectedTablePosition)
                } else {
                    // 没有选中任何桌号
                    tableNumberAdapter?.setSelectedState(
                        null,
                        -1
                    )
                }
            }
        } else {
            if (viewModel?.selectedTableNumber?.value == null) {
                // 没有选中任何桌号
                tableNumberAdapter?.setSelectedState(null, -1)
            }
        }
    }

    /**
     * Empties viewCache when it exists; onDestroyView calls this last.
     */
    fun clearCache() {
        viewCache?.clear()
    }
}
