/*
 * Shows a full-screen dialog for browsing areas and their tables, picking a table, and moving or
 * merging a table's order onto another table. A vertical area list and a three-column table grid
 * get their data from LiveData in a lazily built view model: clicks write selections into the view
 * model, and observers push results back into the two adapters. The integer mode in the view model
 * chooses which cached child fragment fills nav_host_fragment: 0 empty, 1 info, 2 order info, 3
 * message, 4 merge. The move and merge flags switch the grid into a target-picking state; clearing
 * a flag turns the picked table into the selection and reloads the area's tables. showSafely shows
 * the dialog and resets the view model's lists and state, and onDestroyView removes the observers,
 * listeners, skin views and cached fragments.
 */
package com.ixsalia.newopentable.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.jaldevia.TrackLogger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableNumberEntity2
import com.ixsalia.newopentable.TableOperationCallback
import com.ixsalia.newopentable.fragment.TableEmptyFragment
import com.ixsalia.newopentable.fragment.TableInfoFragment
import com.ixsalia.newopentable.fragment.TableMergeFragment
import com.ixsalia.newopentable.fragment.TableMessageFragment
import com.ixsalia.newopentable.fragment.TableOrderInfoFragment
import com.ixsalia.newopentable.setting.BoxSeatSettingActivity
import com.ixsalia.newopentable.table.TableListActivity
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableListDialogBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.BaseDialogFragment
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.recycleview.SpaceGridItemDecoration
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.view.ActivityStartClickListener
import com.ixsalia.util.NetworkUtils

/**
 * Views, adapters, listeners and cached child fragments live only as long as the dialog's view and
 * are nulled in onDestroyView. The presenter, view model and waiting dialog are lazy fields of the
 * fragment instance, so they outlive a recreated view.
 */
class TableListDialog : BaseDialogFragment(){
    /**
     * Set in onCreateView and cleared as the last step of onDestroyView. Code that runs outside
     * that span reaches the binding through ?. calls.
     */
    private var binding: TableListDialogBinding? = null

    /**
     * The view model is handed whatever callback is set when viewModelLazy is first read.
     * setCallback must therefore run before the first getViewModel2 call, and onCreateView and
     * showSafely both make that call.
     */
    private var callback: TableOperationCallback? = null

    private val presenterLazy by lazy { TableListDialogPresenter() }
    /**
     * Built once with the shared presenter and the current callback. Every observer, click handler
     * and public helper reaches it through getViewModel2.
     */
    private val viewModelLazy by lazy { TableListDialogViewModel(this.getPresenterInstance(), getCallback()) }
    fun getViewModel2(): TableListDialogViewModel {
        return viewModelLazy
    }
    /**
     * Replaced by setupAreaList and setupTableList each time the view is created, and nulled in
     * onDestroyView. Callers use the nullable getters with ?.
     */
    private var areaAdapter: TableListDialogRecyclerViewByAreaAdapter? = null
    private var tableAdapter: TableListDialogRecyclerViewByTableAdapter? = null

    /**
     * Kept as fields so onDestroyView can release the skin views attached to them.
     */
    private var areaEmptyView: View? = null
    private var tableEmptyView: View? = null

    private var tableLayoutManager: androidx.recyclerview.widget.GridLayoutManager? = null
    private var areaLayoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null

    /**
     * Kept so onDestroyView can unregister the same listener instances from the RecyclerViews.
     */
    private var areaItemListener: OnItemClickListener? = null
    private var tableItemListener: OnItemClickListener? = null

    private var areaAttachListener: RecyclerView.OnChildAttachStateChangeListener? = null
    private var tableAttachListener: RecyclerView.OnChildAttachStateChangeListener? = null

    /**
     * Both are reset in onCreateView. currentMode holds the mode last passed to showFragment, and
     * pendingState stores showFragment's return value.
     */
    private var pendingState: Int? = null
    private var currentMode: Int = 0

    fun getAreaAdapter(): TableListDialogRecyclerViewByAreaAdapter? = areaAdapter
    fun getTableAdapter(): TableListDialogRecyclerViewByTableAdapter? = tableAdapter

    fun getCallback(): TableOperationCallback? = callback

    fun setCallback(callback: TableOperationCallback?) {
        this.callback = callback
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a load is running. The loading observer
     * shows and hides it. requireActivity means it must first be read while the fragment is
     * attached.
     */
    private val waitingDialogLazy by lazy { WaitingDialog(requireActivity()).apply { setCancelable(false) } }
    // 缓存fragment
    private var infoFragment: TableInfoFragment? = null
    /**
     * Each cached fragment is created on first use by its getter and cleared after
     * super.onDestroyView, so a recreated view gets new instances.
     */
    private var emptyFragment: TableEmptyFragment? = null
    private var orderInfoFragment: TableOrderInfoFragment? = null
    private var messageFragment: TableMessageFragment? = null
    private var mergeFragment: TableMergeFragment? = null

    /**
     * Three grid columns. spaceSize is passed as both spacing arguments of
     * SpaceGridItemDecoration.
     */
    private val spanCount = 3
    private val spaceSize = 10

    /**
     * Returns false when there is no pending order at all. It returns true only when both
     * baseProducts and modifyEntries are empty, so an order with zero products but one modify
     * entry is not empty.
     */
    fun isOrderEmpty(): Boolean {
        val pendingOrder = getViewModel2().pendingOrder.getValue() ?: return false
        return pendingOrder.baseProducts.isEmpty() && pendingOrder.modifyEntries.isEmpty()
    }



    private fun getPresenterInstance(): TableListDialogPresenter {
        return presenterLazy
    }




    /**
     * showSafely sets this to true. The isReloadRequested observer consumes it once: on the next
     * true request it clears the flag and reloads table numbers.
     */
    private var inMoveMode: Boolean = false
    fun isInMoveMode(): Boolean {
        return inMoveMode
    }
    fun setInMoveMode(moveMode: Boolean) {
        inMoveMode = moveMode
    }

    /**
     * Only request code 201 that comes back with RESULT_OK refreshes the orders. Any other result
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201 && resultCode == android.app.Activity.RESULT_OK) {
            getViewModel2().refreshOrders()
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must be called before the dialog is created, which is why it runs in onCreate
        // rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_fullscreenTranslucent)
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        // attachToParent is false because DialogFragment puts the returned root into its dialog
        // window itself.
        binding = androidx.databinding.DataBindingUtil.inflate(
            inflater, R.layout.table_list_dialog, container, false
        )

        // Adapters and observers are set up before the click listeners below. The observers are
        // tied to viewLifecycleOwner, so they stop with this view.
        binding?.let { initBinding(it) }

        binding?.ivClose?.setOnClickListener { v -> TrackViewHelper.trackViewOnClick(v); dismiss() }
        binding?.tvTableManager?.setOnClickListener(ActivityStartClickListener(requireActivity(), TableListActivity::class.java))
        binding?.tvTableSetting?.setOnClickListener { v -> TrackViewHelper.trackViewOnClick(v); BoxSeatSettingActivity.start(this@TableListDialog) }

        // Resets the mode state for each new view. The mode 0 value reaches the observer
        // registered in initBinding once the view lifecycle starts, and it shows the empty
        // fragment.
        pendingState = null
        currentMode = 0
        getViewModel2().mode.setValue(0)

        return binding!!.root
    }

    private fun initBinding(binding: TableListDialogBinding) {
        // Both lists start empty and are filled later by the areas and tables observers through
        // setNewData.
        setupAreaList(ArrayList<AreaEntity>(), binding)
        setupTableList(ArrayList<TableEntity2>(), binding)
        observeViewModel()
    }

    /**
     * Builds a vertical area list with an empty-state view. It adds a detach listener that
     * releases skin views and a touch-based item click listener.
     */
    private fun setupAreaList(list: List<AreaEntity>, binding: TableListDialogBinding) {
        areaAdapter = TableListDialogRecyclerViewByAreaAdapter(list)
        areaEmptyView = createEmptyView()
        if (areaAdapter != null) {
            areaAdapter!!.setEmptyView(areaEmptyView)
        }
        areaLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireActivity())
        binding.rvArea.layoutManager = areaLayoutManager
        // When a row scrolls off or is recycled, its skin views are removed from the hosting
        // ActivityRoot. Without this, detached rows would stay registered with the activity.
        areaAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(p0: View) {
                removeRootViewSkin(p0)
            }

            override fun onChildViewAttachedToWindow(p0: View) {
            }
        }
        binding.rvArea.adapter = areaAdapter
        binding.rvArea.addOnChildAttachStateChangeListener(areaAttachListener!!)
        // The selection is written to the view model and the adapter before the network check, so
        // the highlight moves even when offline. Only the load through selectAreaItem is skipped,
        // and a toast is shown instead.
        areaItemListener = object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // A null flag counts as not set. The detail pane falls back to mode 0 unless a
                // move or merge is in progress, so picking another area during a move keeps the
                // move pane open.
                if (getViewModel2().isMergeTable.value != true && getViewModel2().isMoveTable.value != true) {
                    getViewModel2().mode.setValue(0)
                }
                adapter?.let { ad ->
                    val item = ad.getItem(i)
                    if (item is AreaEntity) {
                        getViewModel2().selectedArea.setValue(item)
                        getAreaAdapter()?.selectAt(i, item)
                        // checkNetwork returns true when there is no connection.
                        if (checkNetwork()) return
                        getViewModel2().selectAreaItem(item)
                    }
                }
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                if (view?.id == R.id.update){
                    adapter?.let { ad ->
                        val item = ad.getItem(i)
                        if (item is AreaEntity) {
                        }
                    }
                }
            }
        }
        binding.rvArea.addOnItemTouchListener(areaItemListener!!)
    }

    /**
     * Builds the three-column table grid. Clicks are handled in one of three ways, depending on
     * the move and merge flags read from the view model at click time.
     */
    private fun setupTableList(tableEntities: MutableList<TableEntity2>, binding: TableListDialogBinding) {
        tableAdapter = TableListDialogRecyclerViewByTableAdapter(tableEntities)
        tableEmptyView = createEmptyView()
        if (tableAdapter != null) {
            tableAdapter!!.setEmptyView(tableEmptyView)
        }
        tableLayoutManager = androidx.recyclerview.widget.GridLayoutManager(context, spanCount)
        binding.rvTable.layoutManager = tableLayoutManager
        // The same spaceSize is used for horizontal and vertical spacing across spanCount columns.
        binding.rvTable.addItemDecoration(SpaceGridItemDecoration(context, spaceSize, spaceSize, spanCount))
        tableAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(p0: View) {
                removeRootViewSkin(p0)
            }

            override fun onChildViewAttachedToWindow(p0: View) {
            }
        }
        binding.rvTable.adapter = tableAdapter
        binding.rvTable.addOnChildAttachStateChangeListener(tableAttachListener!!)
        tableItemListener = object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (adapter == null) return
                val data = adapter.getItem(position)
                if (data !is TableEntity2) return
                
                // The current flags are pushed into the adapter before anything else, so its press
                // and next display modes match the branch taken below.
                val isMove = getViewModel2().isMoveTable.value == true
                getTableAdapter()?.setPressMode(isMove)
                val isMerge = getViewModel2().isMergeTable.value == true
                getTableAdapter()?.setNextMode(isMerge)
                
                if (isMove) {
                    // Needs a non-null selectedTable while moving. Picking the table the order
                    // already sits on only shows a toast. Otherwise the clicked table is stored in
                    // moveSourceTable and drawn as pressed.
                    if (data.tableId == getViewModel2().selectedTable.value!!.tableId) {
                        ToastUtils.showResource(R.string.order_is_already_at_the_current_table_number)
                        return
                    }
                    getViewModel2().moveSourceTable.setValue(data)
                    getTableAdapter()?.setPressedTable(position, data)
                } else if (isMerge) {
                    // A table whose state is 0 cannot be a merge target.
                    if (data.state == 0) {
                        ToastUtils.showResource(R.string.current_table_has_not_been_opened)
                        return
                    }
                    // The same-table check applies only when the table has a single order. A
                    // selected table with multiple orders may still be picked as its own merge
                    // target.
                    if (!data.hasMultiOrders) {
                        if (data.tableId == getViewModel2().selectedTable.value!!.tableId) {
                            ToastUtils.showResource(R.string.order_is_already_at_the_current_table_number)
                            return
                        }
                    }
                    // mergeTableNumber is cleared before the table numbers are requested. When
                    // they arrive, the tableNumbers observer highlights this table or clears the
                    // merge choice.
                    getViewModel2().mergeSourceTable.setValue(data)
                    getViewModel2().mergeTableNumber.setValue(null)
                    getViewModel2().selectTableNumber(data.tableId)
                } else {
                    // Normal selection: highlight the table, drop the previously chosen table
                    // number, then open the table through the view model.
                    getViewModel2().selectedTable.setValue(data)
                    getTableAdapter()?.setCurrentTable(position, data)
                    getViewModel2().tableNumber.setValue(null)
                    updateSelectedTable(data)
                }
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
            }
        }
        binding.rvTable.addOnItemTouchListener(tableItemListener!!)
    }





    /**
     * The view is inflated with no parent, so no layout params come from a container. They are set
     * here to fill the list area in both directions.
     */
    private fun createEmptyView(): View {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.rv_empty, null)
        view.layoutParams = android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val tvEmpty = view.findViewById<TextView>(R.id.tv_empty_message)
        tvEmpty?.setText(R.string.pos_product_attribute_no_data)
        return view
    }

    /**
     * Every observer except loading is bound to viewLifecycleOwner. Several of them write to other
     * LiveData, which chains updates; for example, mergeSourceTable changes drive mode, and mode
     * drives the child fragment.
     */
    private fun observeViewModel() {
        // On the first non-empty list with no selection, the first area is selected in both the
        // adapter and the view model. If a fresh adapter has no selection but the view model still
        // holds one, that area is reapplied to the adapter.
        getViewModel2().areas.observe(viewLifecycleOwner, object : Observer<ArrayList<AreaEntity>> {
            override fun onChanged(list: ArrayList<AreaEntity>) {
                val adapter = getAreaAdapter()
                adapter?.setNewData(list)
                if (list.isNotEmpty()) {
                    if (getViewModel2().selectedArea.value == null) {
                        getAreaAdapter()?.selectByArea(list[0])
                        getViewModel2().selectedArea.setValue(list[0])
                    }
                    if (getAreaAdapter()?.selectedArea == null) {
                        getViewModel2().selectedArea.value?.let { area ->
                            getAreaAdapter()?.selectByArea(area)
                        }
                    }
                }
            }
        })

        // tableReset works as a one-shot signal. It is set back to false at once, and the false
        // value that is re-delivered does nothing because of the if (b) check.
        getViewModel2().tableReset.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b) {
                    getViewModel2().tableReset.setValue(false)
                    getViewModel2().selectedTable.value?.let { tableEntity ->
                        val index = getTableAdapter()?.getCurrentPosition() ?: -1
                        // getCurrentPosition returning -1 means nothing is highlighted. Then no
                        // item is patched and only refreshCurrentIfValid runs.
                        if (index >= 0) {
                            getTableAdapter()?.getItem(index)?.let { item ->
                                item.orderStatus = tableEntity.orderStatus
                                item.state = tableEntity.state
                            }
                        }
                    }
                    getTableAdapter()?.refreshCurrentIfValid()
                }
            }
        })

        // The grid data is replaced before the area counts are recomputed from the same list. The
        // selection rules then mirror the areas observer: pick the first table if none is
        // selected, and reapply the view model's table to a fresh adapter.
        getViewModel2().tables.observe(viewLifecycleOwner, object : Observer<ArrayList<TableEntity2>> {
            override fun onChanged(list: ArrayList<TableEntity2>) {
                val adapter = getTableAdapter()
                adapter?.setNewData(list)
                // 根据桌台列表刷新所选区域的空闲/已开数量
                updateAreaCounts(list)
                if (list.isNotEmpty()) {
                    if (getViewModel2().selectedTable.value == null) {
                        getTableAdapter()?.selectTable(list[0])
                        getViewModel2().selectedTable.setValue(list[0])
                    }
                    if (getTableAdapter()?.getCurrentTable() == null) {
                        getViewModel2().selectedTable.value?.let { table ->
                            getTableAdapter()?.selectTable(table)
                        }
                    }
                }
            }
        })

        // Keeps the merge target in step with the loaded table numbers. The merge choice survives
        // only when the numbers are non-empty, a mergeSourceTable exists and that table is in the
        // grid.
        getViewModel2().tableNumbers.observe(viewLifecycleOwner, object : Observer<List<TableNumberEntity2>?> {
            override fun onChanged(tableNumbers: List<TableNumberEntity2>?) {
                // Example: grid tableIds [5, 8, 12] with mergeSourceTable id 8 marks position 1 as
                // the next table. With id 9, or with an empty number list, the merge source and
                // number are cleared, which also fires the mergeSourceTable observer.
                if (tableNumbers != null && !tableNumbers.isEmpty() && getViewModel2().mergeSourceTable.value != null) {
                    var selectedPosition = -1
                    val tables = getTableAdapter()?.data
                    if (tables != null) {
                        for (i in tables.indices) {
                            if (getViewModel2().mergeSourceTable.value!!.tableId == tables[i].tableId) {
                                selectedPosition = i
                                break
                            }
                        }
                    }
                    if (selectedPosition >= 0) {
                        getTableAdapter()?.setNextTable(selectedPosition, getViewModel2().mergeSourceTable.value)
                    } else {
                        getViewModel2().mergeSourceTable.setValue(null)
                        getViewModel2().mergeTableNumber.setValue(null)
                    }
                } else {
                    getViewModel2().mergeSourceTable.setValue(null)
                    getViewModel2().mergeTableNumber.setValue(null)
                }
            }
        })

        // Acts only on true, and resets the flag first so the request is handled once. The
        // table-number reload happens only when showSafely has set inMoveMode since the last
        // handled request.
        getViewModel2().isReloadRequested.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                if (b) {
                    getViewModel2().isReloadRequested.setValue(false)
                    if (isInMoveMode()) {
                        setInMoveMode(false)
                        getViewModel2().selectedArea.value?.let { area ->
                            getViewModel2().selectedTable.value?.let { table ->
                                // 区域匹配或选中全部区域时才重新加载桌号
                                if (area.areaID == table.areaId || area.areaID == 0L) {
                                    // Passes the current table number's id, or 0 when none is
                                    // chosen.
                                    getViewModel2().selectTableNumber(table.tableId, getViewModel2().tableNumber.value?.id ?: 0L)
                                }
                            }
                        }
                    }
                }
            }
        })

        getViewModel2().mode.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(mode: Int) {
                // showFragment is given the previous mode before currentMode is updated to the new
                // one.
                pendingState = showFragment(currentMode, mode, pendingState)
                currentMode = mode
            }
        })

        // Turning move on enters mode 3 and redraws the whole grid in press mode. Turning it off
        // applies the chosen target, if there is one, and returns to mode 0.
        getViewModel2().isMoveTable.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                getTableAdapter()?.setPressMode(b)
                if (b) {
                    getViewModel2().mode.setValue(3)
                    getTableAdapter()?.notifyDataSetChanged()
                } else {
                    // Both values are captured before moveSourceTable is cleared below.
                    // oldTableNumber is -1 when no target was picked, and oldTableId is 0 when no
                    // table number is set.
                    val oldTableNumber = getViewModel2().moveSourceTable.value?.tableId ?: -1L
                    val oldTableId = getViewModel2().tableNumber.value?.id ?: 0L
                    // The table number is rewritten with copy(targetTableId) only when a number
                    // exists and a target was picked.
                    if (getViewModel2().tableNumber.value != null && oldTableNumber >= 0L) {
                        getViewModel2().tableNumber.setValue(getViewModel2().tableNumber.value!!.copy(oldTableNumber))
                    }
                    // With no target picked, ending the move just closes the move pane.
                    if (getViewModel2().moveSourceTable.value == null) {
                        getViewModel2().mode.setValue(0)
                    } else {
                        // The target, as a copy, becomes the selected table. Clearing
                        // moveSourceTable fires its observer, which sets mode 2 while isMoveTable
                        // is false, and the mode 0 set below overrides that.
                        getViewModel2().moveSourceTable.value?.let { table ->
                            getViewModel2().selectedTable.setValue(table.copy())
                            getViewModel2().moveSourceTable.setValue(null)
                            // The pressed cell is promoted to the current one only when the target
                            // belongs to the area that is shown. Otherwise the grid holds another
                            // area's tables.
                            if (getViewModel2().selectedArea.value?.areaID == getViewModel2().selectedTable.value?.areaId) {
                                getTableAdapter()?.selectPressedTable()
                            }
                            // The area's tables are reloaded with the old table id and number id
                            // after the mode returns to 0.
                            getViewModel2().mode.setValue(0)
                            getViewModel2().selectedArea.value?.let { area ->
                                getViewModel2().loadTables(area, oldTableNumber, oldTableId)
                            }
                        }
                    }
                }
            }
        })

        // Maps isMoveTable to a mode whenever the target changes: null gives 0, true gives 3 and
        // false gives 2.
        getViewModel2().moveSourceTable.observe(viewLifecycleOwner, object : Observer<TableEntity2?> {
            override fun onChanged(tableEntity2: TableEntity2?) {
                if (getViewModel2().isMoveTable.value == null) {
                    getViewModel2().mode.setValue(0)
                } else {
                    if (getViewModel2().isMoveTable.value!!) {
                        getViewModel2().mode.setValue(3)
                    } else {
                        getViewModel2().mode.setValue(2)
                    }
                }
            }
        })

        // Works like the isMoveTable observer, using mode 4, mergeSourceTable, mergeTableNumber
        // and the adapter's next-table highlight. The merge number is cleared along with the
        // source.
        getViewModel2().isMergeTable.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                getTableAdapter()?.setNextMode(b)
                if (b) {
                    getViewModel2().mode.setValue(4)
                    getTableAdapter()?.notifyDataSetChanged()
                } else {
                    // Captured before the merge source is cleared below. oldTableNumber is -1
                    // without a source, and oldTableId is 0 without a merge table number.
                    val oldTableNumber = getViewModel2().mergeSourceTable.value?.tableId ?: -1L
                    val oldTableId = getViewModel2().mergeTableNumber.value?.id ?: 0L
                    if (getViewModel2().mergeTableNumber.value != null && oldTableNumber >= 0L) {
                        getViewModel2().mergeTableNumber.setValue(getViewModel2().mergeTableNumber.value!!.copy(oldTableNumber))
                    }
                    if (getViewModel2().mergeSourceTable.value == null) {
                        getViewModel2().mode.setValue(0)
                    } else {
                        // Clearing mergeSourceTable fires its observer, which sets mode 2, and the
                        // later mode 0 overrides that.
                        getViewModel2().mergeSourceTable.value?.let { table ->
                            getViewModel2().selectedTable.setValue(table.copy())
                            getViewModel2().mergeSourceTable.setValue(null)
                            getViewModel2().mergeTableNumber.setValue(null)
                            if (getViewModel2().selectedArea.value?.areaID == getViewModel2().selectedTable.value?.areaId) {
                                getTableAdapter()?.selectNextTable()
                            }
                            getViewModel2().mode.setValue(0)
                            getViewModel2().selectedArea.value?.let { area ->
                                getViewModel2().loadTables(area, oldTableNumber, oldTableId)
                            }
                        }
                    }
                }
            }
        })

        // Maps isMergeTable to a mode: null gives 0, true gives 4 and false gives 2.
        getViewModel2().mergeSourceTable.observe(viewLifecycleOwner, object : Observer<TableEntity2?> {
            override fun onChanged(tableEntity2: TableEntity2?) {
                if (getViewModel2().isMergeTable.value == null) {
                    getViewModel2().mode.setValue(0)
                } else {
                    if (getViewModel2().isMergeTable.value!!) {
                        getViewModel2().mode.setValue(4)
                    } else {
                        getViewModel2().mode.setValue(2)
                    }
                }
            }
        })

        // Registered with the fragment's own lifecycle rather than the view's. The isShowing
        // checks mean repeated equal values neither show a second time nor dismiss a dialog that
        // is already hidden.
        getViewModel2().loading.observe(this, object : Observer<Boolean> {
            override fun onChanged(loading: Boolean) {
                if (loading) {
                    if (!getWaitingDialogInstance().isShowing) {
                        getWaitingDialogInstance().show()
                    }
                } else {
                    if (getWaitingDialogInstance().isShowing) {
                        getWaitingDialogInstance().dismiss()
                    }
                }
            }
        })
    }

    /**
     * Opening is keyed only by tableId. The view model uses it to load the table's detail.
     */
    private fun updateSelectedTable(tableEntity: TableEntity2) {
        getViewModel2().openTable(tableEntity.tableId)
    }

    // -------- Fragment管理方法 --------
    private fun getInfoFragment(): TableInfoFragment {
        // The getters below share one pattern: create on first call, then return the same instance
        // until onDestroyView clears the fields.
        if (infoFragment == null) {
            infoFragment = TableInfoFragment()
        }
        return infoFragment!!
    }

    private fun getEmptyFragment(): TableEmptyFragment {
        if (emptyFragment == null) {
            emptyFragment = TableEmptyFragment()
        }
        return emptyFragment!!
    }

    private fun getOrderInfoFragment(): TableOrderInfoFragment {
        if (orderInfoFragment == null) {
            orderInfoFragment = TableOrderInfoFragment()
        }
        return orderInfoFragment!!
    }

    private fun getMessageFragment(): TableMessageFragment {
        if (messageFragment == null) {
            messageFragment = TableMessageFragment()
        }
        return messageFragment!!
    }

    private fun getMergeFragment(): TableMergeFragment {
        if (mergeFragment == null) {
            mergeFragment = TableMergeFragment()
        }
        return mergeFragment!!
    }

    /**
     * Does nothing when the container already holds a fragment of the same class, so setting the
     * same mode twice does not rebuild the pane.
     */
    fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        val currentFragment = childFragmentManager.findFragmentById(R.id.nav_host_fragment)
        if (currentFragment != null && currentFragment.javaClass == fragment.javaClass) {
            return
        }

        // Fragments are tagged with their class name. An instance the child manager already holds
        // is reused in place of the one passed in.
        val existingFragment = childFragmentManager.findFragmentByTag(fragment.javaClass.name)
        val targetFragment = existingFragment ?: fragment

        // commitAllowingStateLoss lets the switch run after state is saved, at the cost of the
        // change not being restored.
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.nav_host_fragment, targetFragment, targetFragment.javaClass.name)
            .commitAllowingStateLoss()
    }

    /**
     * Maps mode to a fragment. An unknown mode leaves the container as it is. The return value is
     * always null, and the mode observer stores it in pendingState.
     */
    private fun showFragment(seatStatus: Int, mode: Int, beforeTableId: Int?): Int? {
        val fragment = when (mode) {
            0 -> getEmptyFragment()
            1 -> getInfoFragment()
            2 -> getOrderInfoFragment()
            3 -> getMessageFragment()
            4 -> getMergeFragment()
            else -> null
        }

        fragment?.let { replaceFragment(it) }
        return null
    }

    // -------- 对外能力：提交订单 --------
    fun submitOrder(order: com.ixsalia.pos.hold.PendingFullOrderDetail, products: java.util.ArrayList<com.ixsalia.db.entity.PosActivityProductEntity>, editCallBack: (com.ixsalia.util.network.model.LqkDataResponse<com.ixsalia.pos.hold.PendingFullOrderDetail.ModifyEntry>) -> Unit) {
        // Passes the order, products and callback unchanged to the view model, which decides when
        // editCallBack receives the response.
        getViewModel2().submitOrder(order, products, editCallBack)
    }

    /**
     * Does nothing unless the host activity is an ActivityRoot. requireActivity throws if the
     * fragment is detached, so this must run while attached, as in onDestroyView before super.
     */
    private fun removeRootViewSkin(toTrim: View) {
        if (requireActivity() is ActivityRoot) {
            val activity = requireActivity() as ActivityRoot
            activity.deleteRootViewSkinViews(toTrim)
        }
    }

    /**
     * Returns true when offline, after showing a toast, so callers write if (checkNetwork())
     * return.
     */
    private fun checkNetwork(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(RootApplication.getInstance2())) {
            ToastUtils.showResource(R.string.please_check_network)
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // popBackStackImmediate throws once state is saved, so the child back stack is popped only
        // while that is still allowed.
        if (!isStateSaved) {
            childFragmentManager.popBackStackImmediate()
        }
    }

    private fun getWaitingDialogInstance(): WaitingDialog {
        return waitingDialogLazy
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // Observers are removed first so no LiveData update reaches views that are being torn
        // down.
        removeObservers2()
        dialog?.window?.decorView?.let { decor ->
            removeRootViewSkin(decor)
        }
        // The child fragment is removed synchronously before super.onDestroyView, so it does not
        // outlive the container it was placed in.
        val f = childFragmentManager.findFragmentById(R.id.nav_host_fragment)
        if (f != null) {
            childFragmentManager.beginTransaction().remove(f).commitNowAllowingStateLoss()
        }
        tableItemListener?.let { binding?.rvTable?.removeOnItemTouchListener(it) }
        tableItemListener = null
        areaItemListener?.let { binding?.rvArea?.removeOnItemTouchListener(it) }
        // Skin views are released for the area list, its empty view, the table grid, its empty
        // view and finally the root.
        binding?.rvArea?.let { if (requireActivity() is ActivityRoot) com.ixsalia.newopentable.order.SkinHelper.releaseSkinViews(it, requireActivity() as ActivityRoot) }

        areaEmptyView?.let { removeRootViewSkin(it) }
        binding?.rvTable?.let { if (requireActivity() is ActivityRoot) com.ixsalia.newopentable.order.SkinHelper.releaseSkinViews(it, requireActivity() as ActivityRoot) }

        tableEmptyView?.let { removeRootViewSkin(it) }
        areaAttachListener?.let { binding?.rvArea?.removeOnChildAttachStateChangeListener(it) }
        tableAttachListener?.let { binding?.rvTable?.removeOnChildAttachStateChangeListener(it) }
        areaAttachListener = null
        tableAttachListener = null
        areaItemListener = null
        binding?.ivClose?.setOnClickListener(null)
        binding?.root?.let { removeRootViewSkin(it) }
        tableLayoutManager = null
        areaLayoutManager = null
        tableAdapter = null
        areaAdapter = null
        // The cached fragments and the binding are cleared only after super.onDestroyView returns.
        super.onDestroyView()
        infoFragment = null
        emptyFragment = null
        orderInfoFragment = null
        messageFragment = null
        mergeFragment = null
        binding = null
    }

    /**
     * Removes only the observers owned by viewLifecycleOwner from each listed LiveData. Each
     * removal is guarded by hasActiveObservers.
     */
    private fun removeObservers2() {
        if (getViewModel2().areas.hasActiveObservers()) getViewModel2().areas.removeObservers(viewLifecycleOwner)
        if (getViewModel2().tables.hasActiveObservers()) getViewModel2().tables.removeObservers(viewLifecycleOwner)
        if (getViewModel2().tableReset.hasActiveObservers()) getViewModel2().tableReset.removeObservers(viewLifecycleOwner)
        if (getViewModel2().isMoveTable.hasActiveObservers()) getViewModel2().isMoveTable.removeObservers(viewLifecycleOwner)
        if (getViewModel2().isMergeTable.hasActiveObservers()) getViewModel2().isMergeTable.removeObservers(viewLifecycleOwner)
        if (getViewModel2().mode.hasActiveObservers()) getViewModel2().mode.removeObservers(viewLifecycleOwner)
        if (getViewModel2().moveSourceTable.hasActiveObservers()) getViewModel2().moveSourceTable.removeObservers(viewLifecycleOwner)
        if (getViewModel2().mergeSourceTable.hasActiveObservers()) getViewModel2().mergeSourceTable.removeObservers(viewLifecycleOwner)
        if (getViewModel2().loading.hasActiveObservers()) getViewModel2().loading.removeObservers(viewLifecycleOwner)
        if (getViewModel2().isReloadRequested.hasActiveObservers()) getViewModel2().isReloadRequested.removeObservers(viewLifecycleOwner)
    }

    fun showSafely(str: String, manager: FragmentManager, tag: String) {
        // No-op while a load is running, so a second call cannot stack on an ongoing request.
        if (getViewModel2().loading.value == true) {
            return
        }
        showDialog(manager, tag)

        // When offline, the dialog stays shown but the reset below is skipped, so the previous
        // lists and state remain.
        if (checkNetwork()) return

        // The reload flag is cleared before inMoveMode is set, so a stale true request cannot
        // consume the new inMoveMode.
        getViewModel2().isReloadRequested.setValue(false)
        inMoveMode = true
        // Emptying both lists clears the adapters through their observers before resetState starts
        // fresh loads.
        getViewModel2().tables.setValue(ArrayList<TableEntity2>())
        getViewModel2().areas.setValue(ArrayList<AreaEntity>())
        getViewModel2().resetState()
    }

    /**
     * 根据当前桌台列表，更新所选区域的空闲/已开桌台数
     */
    private fun updateAreaCounts(tables: ArrayList<TableEntity2>) {
        // Nothing happens without a selected area. Example: 7 tables, 2 of them with state 0, give
        // idle 2 and open 5.
        val current = getViewModel2().selectedArea.value ?: return
        val idle = tables.filter { it.state == 0 }.count()
        val open = tables.size - idle
        // Only a change in either count touches the area. The numbers are written both to the view
        // model's area and to the adapter's selected area, which may be separate objects, and then
        // only that row is refreshed.
        if (current.idleCount != idle || current.occupiedCount != open) {
            current.idleCount = idle
            current.occupiedCount = open
            getAreaAdapter()?.let { adapter ->
                adapter.selectedArea?.idleCount = idle
                adapter.selectedArea?.occupiedCount = open
                adapter.refreshSelectedItem()
            }
        }
    }

    /**
     * Guards against showing the dialog twice under the same tag.
     */
    private fun showDialog(manager: FragmentManager, tags: String) {
        val fragment = manager.findFragmentByTag(tags)
        // A fragment under this tag that is not being removed means the dialog is already shown,
        // so nothing happens.
        if (fragment != null && !fragment.isRemoving) {
            return
        }
        // A fragment that is still being removed is dropped first. commit throws
        // IllegalStateException after state is saved, and the exception is only logged.
        try {
            val ft = manager.beginTransaction()
            if (fragment != null) {
                ft.remove(fragment)
            }
            ft.commit()
        } catch (e: java.lang.IllegalStateException) {
            TrackLogger.logThrowable(e)
        }
        // super@ targets BaseDialogFragment's show, using the same manager and tag.
        super@TableListDialog.show(manager, tags)
    }
}
