/*
 * A top-aligned, screen-width dialog for creating, renaming or deleting one product unit.
 * showEditor must run first: it stores the unit id and name, resets the view model's
 * operationResult to an idle type-0 value, and then shows the dialog. onContentViewCreated then
 * wires the views, buttons and result observer, and picks create mode for a null id or edit mode
 * otherwise. Button actions hand entities to the view model, and operationResult reports back; a
 * successful result of type 1, 2 or 3 dismisses the dialog and forwards the entity to the
 * listener. The canEdit, canDelete and canCreate flags gate both the layout and each action.
 */
package com.ixsalia.unit

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.FragmentDialogRoot
import com.ixsalia.util.StringUtils
import com.ixsalia.util.helpers.SoftInputUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.vip.R

class ProductUnitDialog(
        private val viewModel: ProductUnitViewModel,
        private val canEdit: Boolean,
        private val canDelete: Boolean,
        private val canCreate: Boolean,
) : FragmentDialogRoot() {

    /**
     * A null value means create mode; it is read by onContentViewCreated, save, deleteUnit and
     * updateNameEditable.
     */
    private var unitId: Long? = null
    private var initialName: String? = null


    private var nameEdit: EditText? = null
    private var titleView: TextView? = null
    private var deleteButton: TextView? = null
    private var cancelButton: TextView? = null
    private var sureButton: TextView? = null

    /**
     * When this is null, successful results still dismiss the dialog but nothing is forwarded.
     */
    private var listener: ProductUnitActions? = null


    override fun getLayoutId() = R.layout.pos_product_unit_dialog

    override fun getGravity() = Gravity.TOP

    override fun getDialogWidth() = getScreenWidth(activity)


    override fun onContentViewCreated(root: View) {
        deleteButton = root.findViewById(com.ixsalia.db.R.id.delete)
        sureButton = root.findViewById(com.ixsalia.db.R.id.sure)
        cancelButton = root.findViewById(com.ixsalia.db.R.id.cancel)
        nameEdit = root.findViewById(R.id.et_unit_name)
        titleView = root.findViewById(com.ixsalia.db.R.id.title)

        bindButtonListeners()
        observeOperations()

        // A null initialName shows an empty field.
        nameEdit?.setText(initialName ?: "")
        if (unitId == null) {
            titleView?.setText(com.ixsalia.diamond.R.string.pos_product_new_unit)
            deleteButton?.visibility = View.GONE
            nameEdit?.requestFocus()
            updateNameEditable()
        } else {
            titleView?.setText(com.ixsalia.diamond.R.string.pos_product_edit_unit)
            deleteButton?.visibility = if (canDelete) View.VISIBLE else View.GONE
            // In edit mode focus goes to the title rather than the name field.
            titleView?.isFocusable = true
            titleView?.isFocusableInTouchMode = true
            titleView?.requestFocus()
            updateNameEditable()
        }
    }

    private fun observeOperations() {
        // Because showEditor resets the value to (0, false, "", null), the first delivery on
        // observe shows no toast and returns at the success check.
        viewModel.operationResult.observe(viewLifecycleOwner, { result ->
            if (result.type != 0 && !StringUtils.isEmpty(result.msg)) {
                ToastUtils.showText(result.msg)
            }
            // A failed operation leaves the dialog open so the user can try again.
            if (!result.result) return@observe

            // 1: 新建, 2: 修改, 3: 删除
            when (result.type) {
                1 -> {
                    dismiss()
                    // The dialog is dismissed before the listener is called; on success
                    // productUnitEntity must be non-null or the !! throws.
                    listener?.createUnit(result.productUnitEntity!!)
                }

                2 -> {
                    dismiss()
                    listener?.updateUnit(result.productUnitEntity!!)
                }

                3 -> {
                    dismiss()
                    listener?.deleteUnit(result.productUnitEntity!!)
                }
            }
        })
    }

    private fun updateNameEditable() {
        // Create mode uses canCreate and edit mode uses canEdit; for example, editing with canEdit
        // false leaves the name read-only.
        val enabled = if (unitId == null) canCreate else canEdit
        nameEdit?.isEnabled = enabled
    }


    private fun bindButtonListeners() {
        sureButton?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            save()
        }
        cancelButton?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
        deleteButton?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // The button is shown only when canDelete is true, and the permission is checked again
            // here.
            if (canDelete) {
                deleteUnit()
            } else {
                ToastUtils.showResource(R.string.tv_Insufficient_employee_rights)
            }
        }
    }

    fun deleteUnit() {
        // Does nothing in create mode, where unitId is null.
        unitId?.let {
            viewModel.deleteUnit(ProductUnitEntity(it, ""))
        }
    }

    fun save() {
        val name = nameEdit?.text.toString().trim()
        // Input is trimmed first, so "  " becomes empty and shows the not-null toast, while a name
        // like "kg's" shows the name-error toast.
        if (name.isNotEmpty() && !name.contains("'")) {
            if (unitId == null) {
                if (!canCreate) {
                    ToastUtils.showResource(R.string.tv_Insufficient_employee_rights)
                    return
                }
                // A new unit's id is the current epoch time in milliseconds.
                val timeStamp = System.currentTimeMillis()
                viewModel.createUnit(ProductUnitEntity(timeStamp, name))
            } else {
                if (!canEdit) {
                    ToastUtils.showResource(R.string.tv_Insufficient_employee_rights)
                    return
                }
                viewModel.updateUnit(ProductUnitEntity(unitId!!, name))
            }
        } else {
            if (name.isEmpty()) {
                ToastUtils.showResource(context, com.ixsalia.db.R.string.pos_product_not_null)
            } else {
                ToastUtils.showResource(context, com.ixsalia.db.R.string.pos_product_name_error)
            }
            // After invalid input, focus returns to the name field and the soft keyboard is raised
            // for the focused view.
            nameEdit?.requestFocus()
            SoftInputUtils.showSoftInput(requireContext(), activity?.currentFocus)
        }
    }

    fun showEditor(manager: FragmentManager, unitId: Long?, initialName: String?) {
        this.unitId = unitId
        this.initialName = initialName
        // The reset runs before show so that the newly attached observer does not act on a
        // previous dialog's result.
        viewModel.operationResult.value = ProductUnitOperationEntity(0, false, "", null)
        show(manager, "showUnitDialog")
    }


    fun setListener(listener: ProductUnitActions) {
        this.listener = listener
    }

}
