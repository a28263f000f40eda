/*
 * Shows a full-screen dialog for adding or editing a table within an area, with the form state
 * held in a TableDialogViewModel built on an OpenTableCoroutineRepository. Callers open it through
 * showTableDialog, which fills the view model's LiveData and then shows the fragment: a new or
 * copied TableEntity2, the area list, the chosen area, the position and the callback. onCreateView
 * binds the layout to the view model and a ClickHandler, and starts observing errors, message ids
 * and the loading flag. Button clicks run the validators and a network check before passing the
 * work to the view model. The area picker writes the selected area back into the view model.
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
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.newopentable.OrderItemListener2
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableDialogBinding
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.dialog.SpinnerDialog2
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.view.InputFilterUtil

class TableDialog : DialogFragment() {
    private var binding: TableDialogBinding? = null
    /**
     * Created on first use, and the view model below wraps this same instance.
     */
    private val tablePresenter by lazy { OpenTableCoroutineRepository() }
    private val tableDialogViewModel: TableDialogViewModel by lazy { TableDialogViewModel(tablePresenter) }
    /**
     * Not cancelable, so the user cannot close it while loading is still true; the loading
     * observer in bindObservers shows and hides it.
     */
    private val waitingDialog: LoadingDialog by lazy { LoadingDialog(activity).apply { setCancelable(false) } }

    /**
     * This is a Lazy object rather than a delegate, so the click handler reaches it through value.
     * It is built once with the names that exist at that moment, which is why onSelectAreaClick
     * refreshes its items before each show.
     */
    private val selectAreaDialog = lazy {
        SpinnerDialog2<String>(context, tableDialogViewModel.getTableNames(), object : SpinnerDialog2.SpinnerDialogListener {
            override fun onItemSelected(i: Int) {
                // Needs getTables to hold a list, which showTableDialog sets, and the !! throws
                // otherwise. Index i comes from the picker, so picking the third name copies entry
                // 2 into getTable.
                tableDialogViewModel.getTable().value = tableDialogViewModel.getTables().value!![i].copy()
                binding?.tvAreaName?.text = tableDialogViewModel.getTable().value?.areaName
            }
        })
    }

    /**
     * Returns true when the device is offline, after showing a toast, so every caller treats true
     * as a reason to stop.
     */
    private fun checkNetwork(): Boolean {
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.showResource(R.string.please_check_network)
            return true
        }
        return false
    }

    /**
     * Uses viewLifecycleOwner, so it must run once the view exists, as it does in onCreateView;
     * the observers stop when the view is destroyed.
     */
    private fun bindObservers() {
        tableDialogViewModel.getErrorMessage().observe(viewLifecycleOwner, TableNameErrorObserver)
        tableDialogViewModel.getMessageResId().observe(viewLifecycleOwner, IntToastObserver)
        tableDialogViewModel.getLoading().observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(show: Boolean) {
                // The isShowing checks stop repeated true or false values from showing the dialog
                // twice or dismissing a hidden one.
                if (show) {
                    if (!waitingDialog.isShowing)
                        waitingDialog.show()
                } else
                    if (waitingDialog.isShowing)
                        waitingDialog.dismiss()
            }
        })
    }

    /**
     * Clears errors, puts a blank table into the view model, then empties the fields and moves
     * focus to the name.
     */
    fun resetForm() {
        tableDialogViewModel.clearError()

        tableDialogViewModel.getTableEntity().value = TableEntity2(
            -1L,
            tableName = "",
            hourFee = if (RootApplication.getIxsaliaPreferenceManager().isHourFeeEnabled)
                NumberFormatter.formatDouble(RootApplication.getIxsaliaPreferenceManager().defaultHourFee)
            else
                "0",
            feeType = RootApplication.getIxsaliaPreferenceManager().defaultFeeType,
            maxPerson = "",
            state = 0
        )
        binding?.apply {
            etTableName.setText("")
            etPersonCount.setText("")
            etHourFee.setText(NumberFormatter.formatDouble(RootApplication.getIxsaliaPreferenceManager().defaultHourFee))
            etTableName.requestFocus()
            etTableName.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A no-frame style with the translucent full-screen theme makes the dialog cover the
        // screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_fullscreenTranslucent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.table_dialog, container)
        binding = DataBindingUtil.bind(root)
        // The layout reads the LiveData that showTableDialog filled before the fragment was shown.
        binding?.viewModel = tableDialogViewModel
        binding?.clickHandler = ClickHandler()
        bindObservers()
        return root
    }

    /**
     * Loads the view model first and then shows the fragment. On a first show the view does not
     * exist yet, so the binding blocks do nothing, and the layout picks up the values once it is
     * bound.
     */
    fun showTableDialog(
            arrayEntities: ArrayList<AreaEntity>,
            areaEntity: AreaEntity, position: Int,
            tableEntity: TableEntity2?,
            tableCallBack: OrderItemListener2,
            manager: FragmentManager,
            tag: String?) {
        tableDialogViewModel.clearError()

        // A null tableEntity means a new table: id -1, empty name and person count, and the
        // default fee and fee type, with getEnabled set to true. Otherwise a copy of the given
        // entity is stored and getEnabled is set to false.
        if (tableEntity == null) {
            tableDialogViewModel.getTableEntity().value = TableEntity2(
                    -1L,
                    tableName = "",
                    hourFee = NumberFormatter.formatDouble(RootApplication.getIxsaliaPreferenceManager().defaultHourFee),
                    feeType = RootApplication.getIxsaliaPreferenceManager().defaultFeeType,
                    maxPerson = "",
                    state = 0
            )

            binding?.apply {

                etTableName.requestFocus()
                etTableName.isEnabled = true
                etHourFee.filters = InputFilterUtil.getLengthFilter(99)
            }
            tableDialogViewModel.getEnabled().value = true
        } else {
            tableDialogViewModel.getTableEntity().value = tableEntity.copy(tableEntity.tableId)
            binding?.apply {
                CommonUtil.showKeyboard(etTableName)
                etHourFee.filters = InputFilterUtil.getLengthFilter(99)
            }
            tableDialogViewModel.getEnabled().value = false
        }
        tableDialogViewModel.getAdapter().value = tableCallBack
        tableDialogViewModel.getSelectedPosition().value = position
        // getTable holds the chosen area, and the area picker replaces it on each selection.
        tableDialogViewModel.getTable().value = areaEntity.copy()
        tableDialogViewModel.getTables().value = arrayEntities
        super.show(manager, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Each check returns true when the input is invalid and a message has been shown.
    private fun validateTableName(): Boolean {
        // A null entity or a null name counts as an empty name.
        val tableName = tableDialogViewModel.getTableEntity().value?.tableName ?: ""
        if (StringUtils.isBlank(tableName) || StringUtils.isBlank(tableName.trim())) {
            binding?.etTableName?.requestFocus()
            ToastUtils.showResource(R.string.pos_product_not_null)
            return true
        }
        // A name containing a single quote is rejected with its own message.
        if (tableName.contains("'")) {
            binding?.etTableName?.requestFocus()
            ToastUtils.showResource(R.string.pos_product_name_error)
            return true
        }
        return false
    }

    private fun validatePersonCount(): Boolean {
        val persCount = tableDialogViewModel.getTableEntity().value?.maxPerson ?: ""
        if (StringUtils.isBlank(persCount)) {
            binding?.etPersonCount?.requestFocus()
            ToastUtils.showResource(R.string.pos_person_not_null)
            return true
        }
        // A count of 0 or below fails here, while a count such as 4 passes.
        if (StringUtils.toInt(persCount) <= 0) {
            binding?.etPersonCount?.requestFocus()
            ToastUtils.showResource(R.string.pos_opentable_max_person)
            return true
        }
        return false
    }

    private fun validateHourFee(): Boolean {
        val hourFee = tableDialogViewModel.getTableEntity().value?.hourFee ?: ""
        if (StringUtils.isBlank(hourFee)) {
            binding?.etHourFee?.requestFocus()
            ToastUtils.showResource(R.string.pos_hour_free_not_null)
            return true
        }
        return false
    }

    /**
     * Runs the checks in the order name, person count, hour fee and stops at the first failure, so
     * only one message shows at a time.
     */
    private fun validateInputs(): Boolean {
        if (validateTableName()) return true
        if (validatePersonCount()) return true
        if (validateHourFee()) return true
        return false
    }

    inner class ClickHandler {
        fun onCloseClick() {
            dismiss()
        }

        /**
         * Validation runs before the network check, so invalid input is reported even when the
         * device is offline.
         */
        fun onSaveClick() {
            if (validateInputs()) return
            if (checkNetwork()) return
            tableDialogViewModel.addTable()
        }

        /**
         * Unlike the two save buttons, this handler and onOpenTableClick do not validate the form.
         */
        fun onCheckoutClick() {
            if (checkNetwork()) return
            tableDialogViewModel.addTableLocally()
        }

        fun onOpenTableClick() {
            if (checkNetwork()) return
            tableDialogViewModel.deleteTable()
        }

        fun onSaveAndOpenClick() {
            if (validateInputs()) return
            if (checkNetwork()) return
            tableDialogViewModel.saveTable()
        }

        fun onSelectAreaClick() {
            // The items are refreshed here because the lazy dialog keeps the list it was first
            // built with.
            selectAreaDialog.value.setItems(tableDialogViewModel.getTableNames())
            selectAreaDialog.value.show()
        }
    }
}
