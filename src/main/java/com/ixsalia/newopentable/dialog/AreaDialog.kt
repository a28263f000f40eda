/*
 * Full-screen dialog for creating or editing one area name. showArea fills AreaDialogViewModel
 * with either a blank entity or a copy of the given area, records the listener and position, then
 * shows the dialog. The layout's buttons call AreaDialogActions, which check the name and the
 * network before asking the view model to add, update or delete. The view model's error and
 * loading LiveData are observed on the view lifecycle to raise toasts and a blocking waiting
 * dialog.
 */
package com.ixsalia.newopentable.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.ixsalia.entity.AreaEntity
import com.ixsalia.newopentable.OrderItemListener
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.AreaDialogBinding
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils

class AreaDialog : DialogFragment() {

    /**
     * Each dialog instance builds its own repository and view model, so the state set by showArea
     * lives only as long as this fragment.
     */
    private val areaDialogPresenter : AreaRepository by lazy { AreaRepositoryImpl() }
    private val areaDialogViewModel : AreaDialogViewModel by lazy { AreaDialogViewModel(areaDialogPresenter) }
    /**
     * Stays null until onCreateView runs, so any code reached earlier, such as a first showArea
     * call, skips the view steps through safe calls.
     */
    private var binding: AreaDialogBinding?=null

    /**
     * Built lazily from the host activity and made non-cancelable, so the user cannot dismiss it
     * while a request is loading.
     */
    private val waitingDialog: WaitingDialog by lazy {
        WaitingDialog(activity).apply { setCancelable(false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.dialog_fullscreenTranslucent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.ixsalia.opentable.R.layout.area_dialog, container)
            .apply {
                binding = DataBindingUtil.bind(this)
                binding?.viewModel = areaDialogViewModel
                binding?.handler = AreaDialogActions()
                bindObservers()
            }
    }

    inner class AreaDialogActions {
        /** Shows a hint and returns true when the entered area name is blank or contains a quote. */
        private fun hasInputError(): Boolean {
            val name = areaDialogViewModel.entity.value?.areaName.orEmpty()
            if (!StringUtils.isBlank(name) && !StringUtils.isBlank(name.trim())) {
                if (name.contains("'")) {
                    binding?.nameEdit?.requestFocus()
                    ToastUtils.showResource(R.string.pos_product_name_error)
                    return true
                }
                return false
            }
            binding?.nameEdit?.requestFocus()
            ToastUtils.showResource(R.string.pos_product_not_null)
            return true
        }

        fun onCancel() {
            dismiss()
        }

        fun onSave() {
            // The name is checked first, so the network toast appears only for a valid name;
            // either failure stops before the view model is called.
            if (hasInputError() || showNetworkErrorIfOffline()) {
                return
            }

            areaDialogViewModel.add()
        }

        /**
         * Deleting skips name validation and checks only connectivity.
         */
        fun onDelete() {
            if (showNetworkErrorIfOffline()) {
                return
            }

            areaDialogViewModel.delete()
        }

        /**
         * Runs the same two checks as onSave but ends in update() instead of add().
         */
        fun onSaveAndAdd() {
            if (hasInputError()) {
                return
            }
            if (showNetworkErrorIfOffline()) {
                return
            }

            areaDialogViewModel.update()
        }

    }

    /**
     * With area null, the form is empty with areaId -1 and enabled true. Otherwise it holds
     * area.copy(area.areaID) with enabled false.
     */
    fun showArea(position: Int, area: AreaEntity?, areaCallBack: OrderItemListener, manager: FragmentManager, tag: String?) {
        areaDialogViewModel.resetError()
        if (area == null) {
            areaDialogViewModel.enabled.value = true
            areaDialogViewModel.entity.value = AreaEntity(-1, "")
            // The name field is enabled and focused only when the view already exists.
            binding?.let {
                it.nameEdit.requestFocus()
                it.nameEdit.isEnabled = true
            }
        } else {
            areaDialogViewModel.enabled.value = false
            areaDialogViewModel.entity.value = area.copy(area.areaID)
            binding?.let {
                CommonUtil.moveCursorToEnd(it.nameEdit)
            }
        }
        // The listener and list position are handed to the view model before show, so they are
        // already set when the dialog's actions run.
        areaDialogViewModel.targetList.value = areaCallBack
        areaDialogViewModel.position.value = position
        super.show(manager, tag)
    }

    /**
     * Returns true when offline and shows the check-network toast as a side effect, so callers can
     * use it directly as a guard.
     */
    private fun showNetworkErrorIfOffline(): Boolean {
        return (!NetworkUtils.isNetworkAvailable(activity)).also { isOffline ->
            if (isOffline) {
                ToastUtils.showResource(R.string.please_check_network)
            }
        }
    }

    private fun bindObservers() {
        areaDialogViewModel.errorMessage.observe(viewLifecycleOwner, ToastMessageObserver)

        areaDialogViewModel.errorResId.observe(viewLifecycleOwner, object : Observer<Int?> {

            override fun onChanged(value: Int?) {
                // A resource id of 0 means there is no error, so no toast is raised.
                if (value != null && value == 0) {
                    return
                }
                ToastUtils.showResource(value!!)
            }
        })

        areaDialogViewModel.loading.observe(viewLifecycleOwner, object : Observer<Boolean?> {

            override fun onChanged(value: Boolean?) {
                if (value!!) {
                    // The isShowing checks stop repeated true or false values from showing or
                    // dismissing the dialog twice.
                    if (!waitingDialog.isShowing()) {
                        waitingDialog.show()
                    }
                } else {
                    if (waitingDialog.isShowing()) {
                        waitingDialog.dismiss()
                    }
                }
            }
        })
    }

    /**
     * A single shared observer that shows the text only when StringUtils.isBlank does not treat it
     * as blank.
     */
    private object ToastMessageObserver : Observer<String?> {

        override fun onChanged(s: String?) {
            if (!StringUtils.isBlank(s)) {
                ToastUtils.showText(s)
            }
        }
    }

}
