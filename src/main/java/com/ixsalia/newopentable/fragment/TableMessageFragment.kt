/*
 * Shows the state of the move-table flow, using the view model it takes from its parent
 * TableListDialog. Observers on isMoveTable and moveSourceTable pick one of the idle, empty or
 * clChange panels. When a source table is chosen, the panel also shows that table's name and
 * capacity. The cancel button switches move mode off, and the confirm button asks the view model
 * to move the current order to the chosen table. Observers are bound to viewLifecycleOwner, so
 * they end with each view and are added again on the next onCreateView.
 */
package com.ixsalia.newopentable.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixsalia.newopentable.dialog.TableListDialog
import com.ixsalia.newopentable.dialog.TableListDialogViewModel
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableMessageFragmentBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot

/**
 * 桌位状态 列表的 包含数据
 */
class TableMessageFragment : Fragment() {

    private var binding: TableMessageFragmentBinding? = null

    private var viewModel: TableListDialogViewModel? = null

    /**
     * These codes choose which panel showStateViews shows. Occupied and change share the clChange
     * panel and differ only in its activated flag.
     */
    private val stateIdle = 1//空置状态
    private val stateEmpty = 2//空台
    private val stateOccupied = 3//有餐位、有单
    private val stateChange = 4//换台

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent must be a TableListDialog, or this cast throws a ClassCastException.
        viewModel = (requireParentFragment() as TableListDialog).getViewModel2()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.table_message_fragment, container, false)
        if (viewModel == null) viewModel = (requireParentFragment() as TableListDialog).getViewModel2()
        observeViewModel()
        bindClickListeners()
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding?.run {
            if (requireActivity() is ActivityRoot)
                (requireActivity() as ActivityRoot).deleteRootViewSkinViews(binding!!.root)
        }
        binding = null
        // Cleared with the view; onCreateView takes it again from the parent, since onCreate may
        // not run before the next onCreateView.
        viewModel = null
        super.onDestroyView()
    }

    /**
     * 数据监听
     */
    private fun observeViewModel() {
        // Only acts while a move is in progress. No selection shows the empty panel. A table with
        // state 1 shows the change panel with its warning, and any other state shows the occupied
        // panel. In both cases apply runs showTableInfo after the panels switch.
        viewModel?.moveSourceTable?.observe(viewLifecycleOwner, Observer {
            if (viewModel?.isMoveTable?.value == true) {
                if (viewModel?.moveSourceTable?.value == null)
                    showStateViews(stateEmpty)
                else {
                    if (viewModel?.moveSourceTable?.value!!.state == 1)
                        showStateViews(stateChange).apply { showTableInfo(stateChange) }
                    else
                        showStateViews(stateOccupied).apply { showTableInfo(stateOccupied) }
                }
            }
        })


        // Entering move mode resets the view to the empty panel until a source table is chosen. A
        // false value leaves the panels as they are.
        viewModel?.isMoveTable?.observe(viewLifecycleOwner, Observer {
            if (it == true) showStateViews(stateEmpty)
        })
    }

    /**
     * view监听
     */
    private fun bindClickListeners() {
        binding?.tvCancelMove?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // Needs isMoveTable to hold a value, and only writes false when it is true, so
            // observers are not triggered again needlessly.
            if (viewModel?.isMoveTable?.value!!)
                viewModel?.isMoveTable?.value = false
        }

        binding?.tvConfirmMove?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // Confirm does nothing unless a move is in progress and a source table is chosen.
            // tableOrderEntity must already hold a value for the call below.
            if (viewModel?.isMoveTable?.value != true) return@setOnClickListener
            val tableEntity = viewModel?.moveSourceTable?.value ?: return@setOnClickListener
            viewModel?.moveTable(viewModel?.tableOrderEntity?.value!!, tableEntity)
        }
    }

    /**
     * 更新桌位状态
     */
    private fun showStateViews(stateActivated: Int) {
        // Each panel is visible only for its own state. For example, stateChange hides clIdle and
        // clEmpty and shows clChange in its activated look.
        binding?.clIdle?.visibility = (stateActivated == stateIdle).mapTo()
        binding?.clEmpty?.visibility = (stateActivated == stateEmpty).mapTo()
        binding?.clChange?.apply {
            visibility = (stateActivated == stateOccupied || stateActivated == stateChange).mapTo()
            isActivated = stateActivated == stateChange
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden panels take no layout space.
     */
    private fun Boolean.mapTo(): Int {
        return (if (this) View.VISIBLE else View.GONE)
    }

    /**
     * 移台时 原始桌位信息
     */
    private fun showTableInfo(stateActivated: Int) {

        // Both states show the label as table name plus capacity. For example, table A1 with
        // maxPerson 4 reads A1（4 followed by the person_unit string）. The occupied state hides the
        // tip. The change state also shows the fixed warning that the spot is already taken.
        binding?.clChange?.apply {
            //移台标识
            isActivated = stateActivated == stateChange

            if (stateActivated == stateOccupied) {
                //原始桌位信息 容纳人数
                binding?.tvTableInfo?.text = viewModel?.moveSourceTable?.value?.let {
                    it.tableName + "（${it.maxPerson}${getString(R.string.person_unit)}）"
                }
                //隐藏移台提示信息
                binding?.tvMoveTip?.visibility = View.GONE
            } else if (stateActivated == stateChange) {
                //移台时 指向桌位信息
                viewModel?.moveSourceTable?.value?.let {
                    //更改桌位 容纳人数
                    binding?.tvTableInfo?.text = it.tableName + "（${it.maxPerson}${getString(R.string.person_unit)}）"
                    //显示移台提示信息
                    binding?.tvMoveTip?.text = "此位置已占用，切换后此位置上会多一张不同的订单"
                    // Reached only when a source table exists. With no table, the tip keeps
                    // whatever visibility it had before.
                    binding?.tvMoveTip?.visibility = View.VISIBLE
                }
            }
        }
    }

}
