/*
 * Shows product unit types in a vertical list and the units of the selected type in a six-column
 * grid, and opens ProductUnitDialog to create or edit units when the rights read at start allow
 * it. onCreate reads rights before building views, because button visibility depends on canAdd,
 * then wires listeners and asks the view model for types. The view model's LiveData fills both
 * adapters and drives a non-cancelable waiting dialog. Selecting a type stores it in
 * selectedUnitType and loads its units. The dialog reports back through the ProductUnitActions
 * callbacks, which patch the grid at the unit adapter's selected position instead of reloading it.
 */
package com.ixsalia.unit

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixsalia.auth.AuthChecker
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.diamond.databinding.ActivityProductUnitListBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.recycleview.SpaceGridItemDecoration
import com.ixsalia.util.helpers.ToastUtils

class ProductUnitListActivity : ActivityRoot(), ProductUnitActions {
    /**
     * Assigned in onCreate before initView; any earlier access throws because it is lateinit.
     */
    lateinit var binding: ActivityProductUnitListBinding

    /**
     * All three stay false until readPermissions runs, and each is also passed into every
     * ProductUnitDialog.
     */
    private var canAdd: Boolean = false
    private var canEdit: Boolean = false
    private var canDelete: Boolean = false

    /**
     * The same span count feeds the grid layout and the spacing decoration, so gaps line up with
     * the columns.
     */
    private val spanCount = 6
    private val itemSpacing = 15

    private val typeAdapter by lazy { ProductUnitTypeAdapter() }
    private val unitAdapter by lazy { ProductUnitAdapter() }
    private var unitDialog: ProductUnitDialog? = null

    private val presenter by lazy { CoroutineProductUnitRepository() }
    private val viewModel by lazy { ProductUnitViewModel(presenter) }

    /**
     * Not cancelable, so only the loading observer below can close it.
     */
    private val waitingDialog by lazy {
        WaitingDialog(activity).apply { setCancelable(false) }
    }

    private fun loadData() {
        viewModel.loadUnitTypes()
    }

    private fun readPermissions() {
        val authChecker = AuthChecker(this)
        val permissions = authChecker.checkPermissions()
        // The checker is closed right after reading; the returned array is used afterwards.
        authChecker.close()
        // Entries 13 to 15 hold the add, edit and delete rights
        canAdd = permissions[13]
        canEdit = permissions[14]
        canDelete = permissions[15]
    }

    private fun observeViewModel() {
        viewModel.unitTypes.observe(this, Observer { types ->
            typeAdapter.setNewData(types)
        })

        viewModel.units.observe(this, Observer { units ->
            unitAdapter.setNewData(units)
        })

        // The isShowing checks keep a repeated true from showing the dialog twice and a repeated
        // false from dismissing a hidden one.
        viewModel.getLoading().observe(this, Observer {
            if(it) {
                if(!waitingDialog.isShowing)
                    waitingDialog.show()
            } else {
                if(waitingDialog.isShowing)
                    waitingDialog.dismiss()
            }
        })
    }

    private fun setListeners() {
        typeAdapter.setOnItemClickListener { _, _, position ->
            typeAdapter.selectPosition(position)
            // The block runs only when the type list has data, so an empty adapter loads nothing.
            typeAdapter.getSelectedItem()?.run {
                // The type is stored in the view model before loadUnits is called.
                viewModel.selectedUnitType.value = typeAdapter.data[position]
                viewModel.loadUnits()
            }
        }

        unitAdapter.setOnItemClickListener { _, _, position ->
            unitAdapter.selectPosition(position)
            val unitEntity = unitAdapter.data[position]
            // Default units are refused before the edit right is checked, so even editors cannot
            // open them.
            if (!unitEntity.isDefaultUnit) {
                if(canEdit) {
                    // A new dialog is built on every click, replacing the previous reference; this
                    // activity receives its results.
                    unitDialog = ProductUnitDialog(viewModel, canEdit, canDelete, canAdd)
                    unitDialog?.setListener(this)
                    unitDialog?.showEditor(supportFragmentManager, unitEntity.id, unitEntity.name)
                } else {
                    ToastUtils.instance.showResource(com.ixsalia.vip.R.string.tv_Insufficient_employee_rights)
                }
            } else {
                ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.system_default_unit_cannot_be_modified)
            }
        }

        binding.btnCreateProductUnit.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)

            if(canAdd) {
                unitDialog = ProductUnitDialog(viewModel, canEdit, canDelete, canAdd)
                unitDialog?.setListener(this)
                // Passes null id and name, unlike the grid click, which passes the chosen unit's.
                unitDialog?.showEditor(supportFragmentManager, null, null)
            } else {
                ToastUtils.instance.showResource(com.ixsalia.vip.R.string.tv_Insufficient_employee_rights)
            }
        }
    }

    private fun initView() {
        binding.rvProductUnitTypeList.adapter = typeAdapter
        binding.rvProductUnitTypeList.layoutManager = LinearLayoutManager(this)

        binding.rvProductUnit.layoutManager = GridLayoutManager(this, spanCount)
        binding.rvProductUnit.addItemDecoration(SpaceGridItemDecoration(this, itemSpacing, itemSpacing, spanCount))
        unitAdapter.bindToRecyclerView(binding.rvProductUnit)


        // Observers are registered after the adapters are attached and before loadData, so the
        // first values reach them.
        observeViewModel()

        // Reads canAdd, so readPermissions must already have run.
        updateCreateButtonVisibility()

    }

    private fun updateCreateButtonVisibility() {
        binding.btnCreateProductUnit.visibility = if(canAdd) View.VISIBLE else View.GONE
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature must be requested before setContentView, and setFeatureInt applied
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        binding = DataBindingUtil.setContentView(this, com.ixsalia.diamond.R.layout.activity_product_unit_list)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.db.R.layout.pos_title)
        setTitleTextView(com.ixsalia.diamond.R.string.sc_productUnitTxt)


        readPermissions()

        initView()

        setListeners()

        loadData()
    }

    override fun createUnit(unitEntity: ProductUnitEntity) {
        // The unit is appended at the end of the current grid.
        unitAdapter.addData(unitEntity)
    }

    override fun deleteUnit(unitEntity: ProductUnitEntity) {
        // Removes the row at the position recorded by the last grid click.
        val selectedPosition = unitAdapter.selectedPosition
        unitAdapter.remove(selectedPosition)
    }

    override fun updateUnit(unitEntity: ProductUnitEntity) {
        val selectedPosition = unitAdapter.selectedPosition
        val selectedItem = typeAdapter.getSelectedItem()
        val typeId = unitEntity.type
        // If the unit's type still matches the shown type, its row is replaced in place; otherwise
        // the row is removed. Example: shown type id 3, edited unit now type 5, so the row leaves
        // the grid.
        if(selectedItem != null && typeId == selectedItem.id) {
            unitAdapter.setData(selectedPosition, unitEntity)
        } else {
            unitAdapter.remove(selectedPosition)
        }
    }


}
