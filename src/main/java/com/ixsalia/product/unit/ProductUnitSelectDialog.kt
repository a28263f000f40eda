/*
 * Lets the user pick one product unit of a given type from a grid and reports the pick to a
 * listener. A caller invokes showForUnit, which shows the dialog, gives the view model the type id
 * and current selection, and starts the load. onCreateView then reads those values to set the
 * header and the no-taste row, and observes the view model's LiveData to fill the adapter, restore
 * the highlight and toggle a blocking waiting dialog. A tap on a grid unit or on the no-taste row
 * updates the highlight, calls the listener and dismisses.
 */
package com.ixsalia.product.unit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.infrastructure.R
import com.ixsalia.infrastructure.databinding.DialogProductUnitBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.recycleview.SpaceGridItemDecoration
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils

/**
 * Full-screen dialog that lists the units of one type in a grid. A tap reports the unit, or null
 * for the "no taste" row, to the callback and then dismisses the dialog. The callback defaults to
 * null, which gives the no-argument constructor the system uses to make the dialog anew (screen
 * rotation, process restore); such a dialog has no callback, so a tap only dismisses it.
 */
class ProductUnitSelectDialog(
    val productUnitSelectCallBack: OnUnitSelectedListener? = null
) : DialogFragment() {

    /**
     * Number of grid columns, also given to the spacing decoration so the gaps follow the columns.
     */
    private val spanCount = 4
    /**
     * Used as both the horizontal and the vertical gap.
     */
    private val itemSpacing = 15

    /**
     * Assigned in onCreateView and null before that, hence the safe calls.
     */
    private var binding: DialogProductUnitBinding? = null
    private val mAdapter by lazy {
        ProductUnitSelectAdapter()
    }
    private val presenter by lazy {
        ProductUnitAsyncRepository()
    }

    private val viewModel by lazy {
        ProductUnitSelectViewModel(presenter)
    }
    /**
     * Stays null for type 254, because onCreateView then skips setupNoTasteOption.
     */
    private var noTasteView: View? = null


    /**
     * Cannot be cancelled, so it closes only when loadingLiveData turns false.
     */
    private val waitingDialog by lazy {
        WaitingDialog(activity).apply {
            setCancelable(false)
        }
    }

    /**
     * The adapter shows this whenever its list is empty, which includes during a load and after a
     * failed one.
     */
    private fun createEmptyView(): View {
        return layoutInflater.inflate(R.layout.rv_empty, null).apply {
            this.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            (this.findViewById<TextView>(R.id.tv_empty_message))!!
                .setText(R.string.pos_product_attribute_no_data)
        }
    }

    /**
     * A tap reports null, removes any grid highlight, marks the row and dismisses.
     */
    private fun setupNoTasteOption() {
        noTasteView = binding?.iDefaultItem?.apply {
            findViewById<TextView>(R.id.tv_name)
                ?.setText(R.string.pos_no_taste)
        }
        noTasteView?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            productUnitSelectCallBack?.onUnitSelected(null)
            mAdapter.clearSelectionAndNotify()
            if (!it.isSelected) {
                it.isSelected = !it.isSelected
            }
            dismiss()
        }
        // The row starts highlighted only when showForUnit passed no selected unit.
        noTasteView?.isSelected = viewModel.selectedUnitLiveData.value == null
    }

    private fun observeViewModel() {
        // Each new list replaces the adapter data and re-applies the highlight. For type 254 with
        // no selection, the first unit is chosen: units [A, B] with selected null highlight A. In
        // every other case, the stored selection is passed to selectUnit if there is one.
        viewModel.unitsLiveData.observe(viewLifecycleOwner) { units ->
            mAdapter.setNewData(units)
            val unitTypeId = viewModel.productUnitTypeId.value
            if (unitTypeId != null && unitTypeId == 254) {
                if (viewModel.selectedUnitLiveData.value == null && !units.isNullOrEmpty()) {
                    mAdapter.selectUnit(units[0])
                } else {
                    viewModel.selectedUnitLiveData.value?.let(mAdapter::selectUnit)
                }
            } else {
                viewModel.selectedUnitLiveData.value?.let(mAdapter::selectUnit)
            }
        }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { value ->
            if (value) {
                // The isShowing checks stop the waiting dialog from being shown twice or dismissed
                // while it is already closed.
                if (!waitingDialog.isShowing) {
                    waitingDialog.show()
                }
            } else {
                if (waitingDialog.isShowing) {
                    waitingDialog.dismiss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME,
            R.style.dialog_fullscreenTranslucent
        ) //设置全屏
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The header and the no-taste row depend on productUnitTypeId. show commits
        // asynchronously, so showForUnit has set the type id before this runs, or has left the
        // default 255 when its network check failed.
        return inflater.inflate(R.layout.dialog_product_unit, null).also {
            binding = DataBindingUtil.bind(it)
            binding?.tvProductUnitType?.setText(
                if (viewModel.productUnitTypeId.value == 254) {
                    R.string.unit_of_weight
                } else {
                    R.string.conventional_unit
                }
            )
            // The no-taste row exists only for types other than 254.
            if (viewModel.productUnitTypeId.value != 254) {
                binding?.llDefaultView?.visibility = View.VISIBLE
                setupNoTasteOption()
            } else {
                binding?.llDefaultView?.visibility = View.GONE
            }
            binding?.let { setupBinding(it) }
            binding?.llClose?.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                dismiss()
            }

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupBinding(
        binding: DialogProductUnitBinding
    ) {
        setupRecyclerView(binding)
        observeViewModel()
    }

    private fun setupRecyclerView(binding: DialogProductUnitBinding) {
        mAdapter.setEmptyView(createEmptyView())
        binding.rvProductUnit.apply {
            layoutManager = GridLayoutManager(this@ProductUnitSelectDialog.context, spanCount)

            addItemDecoration(
                SpaceGridItemDecoration(
                    this@ProductUnitSelectDialog.context,
                    itemSpacing,
                    itemSpacing,
                    spanCount
                )
            )
            // A touch listener on the RecyclerView handles the grid taps, and long presses do
            // nothing.
            addOnItemTouchListener(object : OnItemClickListener() {
                override fun onItemLongClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View,
                    position: Int
                ) {
                }

                override fun onSimpleItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View,
                    position: Int
                ) {
                    adapter?.apply {
                        // Only ProductUnitEntity items react. The no-taste highlight is cleared,
                        // the position is marked, the listener gets the unit and the dialog
                        // closes.
                        when (val unit = getItem(position)) {
                            is ProductUnitEntity -> {
                                noTasteView?.isSelected = false
                                mAdapter.selectPosition(position)
                                productUnitSelectCallBack?.onUnitSelected(unit)
                                dismiss()
                            }
                        }
                    }
                }
            })
            adapter = mAdapter
        }
    }

    /**
     * The dialog is shown first. When offline, a toast appears and the dialog stays open with no
     * load. Otherwise the selection and type are stored before loadUnits, which reads the type id
     * with !!.
     */
    fun showForUnit(
        unitTypeId: Int,
        selected: ProductUnitEntity?,
        manager: FragmentManager,
        tag: String?
    ) {
        showSafely(manager, tag)
        if (checkNetworkUnavailable()) {
            return
        }
        viewModel.selectedUnitLiveData.value = selected
        viewModel.productUnitTypeId.value = unitTypeId
        // Clears units and highlight left over from an earlier showing of this same instance.
        mAdapter.clearSelection()
        mAdapter.setNewData(ArrayList())
        viewModel.loadUnits()
    }

    /**
     * Unlike the view model's isNetworkReady, this check runs whatever the network mode is; it
     * returns true and shows a toast when offline.
     */
    private fun checkNetworkUnavailable(): Boolean {
        return if (!NetworkUtils.isConnected(RootApplication.getInstance())) {
            CommonUtil.showToastById(R.string.please_check_network)
            true
        } else {
            false
        }
    }

    private fun showSafely(
        manager: FragmentManager,
        tag: String?
    ) {
        // A fragment already under this tag is removed in its own transaction, committed before
        // show's, so only the new dialog holds the tag.
        val mTransaction = manager.beginTransaction()
        val prevFragment = manager.findFragmentByTag(tag)
        if (null != prevFragment) {
            mTransaction.remove(prevFragment)
        }
        mTransaction.commit()
        super.show(manager, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
