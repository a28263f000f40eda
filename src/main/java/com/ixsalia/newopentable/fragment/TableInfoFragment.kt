/*
 * Fills in and edits the order details for one table inside the parent TableListDialog, whose view
 * model it shares. onCreate fetches that view model, and onCreateView inflates the binding, wires
 * the listeners and starts observing. Each time orderLiveData emits, the pane redraws in one of
 * three states chosen by isOrderedLiveData. The start and end time views carry epoch millis as
 * strings in their tags, which the confirm button reads back. Confirm either saves the existing
 * order or creates a new one through the view model, and cancel only writes a value into
 * pendingStateLiveData.
 */
package com.ixsalia.newopentable.fragment

import android.os.Bundle
import android.text.format.Time
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.newopentable.dialog.TableListDialog
import com.ixsalia.newopentable.dialog.TableListDialogViewModel
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableInfoFragmentBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.DateRangeDialog
import com.ixsalia.ui.dialog.OrderNoteDialog
import com.ixsalia.ui.keybord.KeyBoardController
import com.ixsalia.util.helpers.NumberFormatter
import com.ixsalia.util.helpers.SoftInputUtils
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils

class TableInfoFragment : Fragment() {
    /**
     * Obtained from the parent dialog in onCreate and cleared in onDestroy, so later calls through
     * viewModel? do nothing.
     */
    private var viewModel: TableListDialogViewModel? = null
    private var binding: TableInfoFragmentBinding? = null
    /**
     * One reusable Time, reset to each billing millis value before formatting, so the start and
     * end texts are never formatted at the same moment.
     */
    private var time: Time? = null
    /**
     * Built on first use and dropped in onDestroyView, so each new view gets a fresh picker.
     */
    private var dateTimeDialog: DateRangeDialog? = null
    private var noteInputDialog: OrderNoteDialog? = null
    /**
     * Format pattern used by Time.format and handed to DateRangeDialog, giving year-month-day
     * hour:minute.
     */
    private val dateFormat = "%Y-%m-%d %H:%M"
    // The pane's views by their layout ids, as the kotlin-android-extensions import named them (not in the build)
    private val tvTableName get() = binding!!.tvTableName
    private val tvTableMaxPerson get() = binding!!.tvTableMaxPerson
    private val etTablePerson get() = binding!!.etTablePerson
    private val etHourlyFee get() = binding!!.etHourlyFee

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        time = Time()
        // The parent fragment must be a TableListDialog, or the cast throws.
        viewModel = (requireParentFragment() as TableListDialog).getViewModel2()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate<TableInfoFragmentBinding>(
            inflater,
            R.layout.table_info_fragment,
            container,
            false
        )
        // Must run after the binding is assigned, because bindListeners dereferences it with !!.
        bindListeners()
        observeTableData()
        return binding!!.root
    }

    override fun onDestroy() {
        time = null
        viewModel = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The skin views registered for this root are removed while the binding still exists, and
        // only when the host activity is an ActivityRoot.
        binding?.root?.let {
            if (requireActivity() is ActivityRoot) {
                (requireActivity() as ActivityRoot).deleteRootViewSkinViews(it)
            }
        }
        binding = null
        dateTimeDialog = null
        super.onDestroyView()
    }

    /** Shows no time in the view; its tag "0" reads back as no time. */
    private fun clearTime(view: TextView?) {
        view?.text = getString(R.string.person_info_null)
        view?.tag = "0"
    }

    private fun showDateTimePicker(view: TextView) {
        // The dialog and its callback are created once and then reused, and each call only
        // reanchors it to the tapped view.
        if (dateTimeDialog == null) {
            dateTimeDialog = DateRangeDialog(requireActivity(), dateFormat)
            dateTimeDialog?.setCallback(object : DateRangeDialog.DateRangeCallback {
                override fun rejectRange(dateTime: TextView, sDateTime: String, iDateTime: Long): Boolean {
                    return false
                }

                override fun onRangeSet(dateTime: TextView, sDateTime: String, iDateTime: Long) {
                    println()
                }

            })
        }
        dateTimeDialog?.showAt(view)
    }

    private fun showOrderNoteDialog(orderNote: String) {
        if (noteInputDialog == null) {
            noteInputDialog = OrderNoteDialog(requireActivity())
            noteInputDialog?.setCallback(object : OrderNoteDialog.IOrderNoteDialogCallback {
                override fun onConfirm(orderNote: String?, color: Int) {
                    binding?.orderNoteText?.setText(orderNote)
                }

            })
        }
        // The current note goes through the dialog's prepare before it is set as content, so
        // reopening shows the text already on screen.
        noteInputDialog?.setNoteContent(noteInputDialog?.prepare(orderNote))

        // The dialog is shown only when it is not already open, so repeated taps do not stack it.
        if (!noteInputDialog!!.isShowing) {
            noteInputDialog!!.show()
        }
    }

    private fun observeTableData() {
        // Observing with viewLifecycleOwner ties the observer to the view, so it stops before
        // onDestroyView clears the binding.
        viewModel?.orderLiveData?.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Null means no order state yet, false means an unordered table that can still be
                // cancelled, and true means an existing order is shown.
                val isOrdered = viewModel?.isOrderedLiveData?.value
                if (isOrdered == null) {
                    viewModel?.tableLiveData?.value?.let { tableEntity ->
                        tvTableName.text = "${tableEntity.areaName}${tableEntity.tableName}"
                        tvTableMaxPerson.text = tableEntity.maxPerson
                        etTablePerson.setText("1")
                        // The table's own fee wins when it parses above zero. Otherwise the
                        // default from preferences is formatted instead, so a table fee of "0"
                        // shows the default.
                        etHourlyFee.setText(
                            if (StringUtils.toDouble(tableEntity.hourFee) > 0) tableEntity.hourFee
                            else NumberFormatter.formatDouble(RootApplication.getIxsaliaPreferenceManager().defaultHourFee)
                        )
                        binding?.orderNoteText?.text = ""
                        clearTime(binding?.startTimeText)
                        clearTime(binding?.endTimeText)
                        updateInfoRows(RootApplication.getIxsaliaPreferenceManager().isTimerEnabled)
                        // Only this null state hides cancel. The other two states show it.
                        binding?.cancelButton?.visibility = View.GONE
                    }
                } else if (!isOrdered) {
                    viewModel?.tableLiveData?.value?.let { tableEntity ->
                        tvTableName.text = "${tableEntity.areaName}${tableEntity.tableName}"
                        tvTableMaxPerson.text = tableEntity.maxPerson
                        etTablePerson.setText("1")
                        // Unlike the null state, the table fee is copied as-is, even when it is
                        // zero or blank.
                        etHourlyFee.setText(tableEntity.hourFee)
                        binding?.orderNoteText?.text = ""
                        clearTime(binding?.startTimeText)
                        clearTime(binding?.endTimeText)
                        updateInfoRows(RootApplication.getIxsaliaPreferenceManager().isTimerEnabled)
                        binding?.cancelButton?.visibility = View.VISIBLE
                    }
                } else {
                    viewModel?.orderLiveData?.value?.let { order ->
                        tvTableName.text = "${order.tableEntity.areaName}${order.tableEntity.tableName}"
                        tvTableMaxPerson.text = order.tableEntity.maxPerson
                        etTablePerson.setText(order.person)
                        etHourlyFee.setText(order.hourFee.toString())
                        binding?.orderNoteText?.text = order.orderNote
                        binding?.cancelButton?.visibility = View.VISIBLE
                        // A zero billing time shows the empty placeholder instead of a formatted
                        // date.
                        if (order.billingStartTime == 0L) {
                            binding?.startTimeText?.text =
                                getString(R.string.person_info_null)
                        } else {
                            time?.set(order.billingStartTime)
                            binding?.startTimeText?.text = time?.format(dateFormat)
                        }
                        if (order.billingEndTime == 0L) {
                            binding?.endTimeText?.text =
                                getString(R.string.person_info_null)
                        } else {
                            time?.set(order.billingEndTime)
                            binding?.endTimeText?.text = time?.format(dateFormat)
                        }
                        updateInfoRows(order.isOpenTimer)
                        // Tags are set after the texts, so confirm reads these millis values, or
                        // "0" for an unset time.
                        binding?.startTimeText?.tag = order.billingStartTime.toString()
                        binding?.endTimeText?.tag = order.billingEndTime.toString()
                    }
                }
                // Runs after every emission, whichever state was drawn.
                focusPersonField()
            }
        })
    }

    /**
     * Timer-enabled tables and open-timer orders show the fee, note and end-time rows. Otherwise
     * the rows are made INVISIBLE rather than GONE, so the layout keeps their space.
     */
    private fun updateInfoRows(showInfo: Boolean) {
        if (showInfo) {
            showInfoRows()
        } else {
            hideInfoRows()
        }
    }

    private fun showInfoRows() {
        binding?.hourlyFeeLayout?.visibility = View.VISIBLE
        binding?.orderNoteLayout?.visibility = View.VISIBLE
        binding?.endTimeLayout?.visibility = View.VISIBLE
    }

    private fun hideInfoRows() {
        binding?.hourlyFeeLayout?.visibility = View.INVISIBLE
        binding?.orderNoteLayout?.visibility = View.INVISIBLE
        binding?.endTimeLayout?.visibility = View.INVISIBLE
    }

    private fun bindListeners() {
        // The system keyboard is suppressed on both fields, and the in-layout KeyBoardController
        // types into whichever field gains focus.
        activity?.window?.let {
            SoftInputUtils.disableSoftInput(it, binding?.etTablePerson!!)
            SoftInputUtils.disableSoftInput(it, binding?.etHourlyFee!!)
        }

        val controller = KeyBoardController.attach(binding!!.root)

        binding?.etTablePerson?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                controller.bindEditText(view as EditText)
            }
        }
        binding?.etHourlyFee?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                controller.bindEditText(view as EditText)
            }
        }

        binding?.startTimeText?.let { tv ->
            tv.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it);
                showDateTimePicker(tv)
            }
            binding?.startTimeIcon?.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it);
                // The icon beside each time clears that time, which resets its tag to "0".
                clearTime(tv)
            }
        }
        binding?.endTimeText?.let { tv ->
            tv.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it);
                showDateTimePicker(tv)
            }
            binding?.endTimeIcon?.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it);
                clearTime(tv)
            }
        }
        binding?.operationLayout?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            showOrderNoteDialog(binding?.orderNoteText?.text.toString().trim())
        }

        binding?.confirmButton?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // The person count must be non-blank and must parse above zero, and each failure shows
            // a toast and stops the click.
            etTablePerson.text.toString().let {
                if (StringUtils.isBlank(it)) {
                    ToastUtils.showResource(R.string.please_enter_the_person_number)
                    return@setOnClickListener
                }
            }
            etTablePerson.text.toString().let {
                if (StringUtils.toInt(it) <= 0) {
                    ToastUtils.showResource(R.string.please_enter_the_person_more_than_the_zero)
                    return@setOnClickListener
                }
            }
            // A missing tag reads as 0. The click is rejected only when both times are set and the
            // end is earlier: start 1000 and end 500 fail, while end 0 skips the check.
            if (StringUtils.toLong((binding?.startTimeText?.tag ?: 0).toString()) > 0
                && StringUtils.toLong((binding?.endTimeText?.tag ?: 0).toString()) > 0
                && StringUtils.toLong((binding?.endTimeText?.tag ?: 0).toString()) < StringUtils.toLong(
                    (binding?.startTimeText?.tag ?: 0).toString()
                )
            ) {
                ToastUtils.showResource(R.string.pos_business_hours_warning)
                return@setOnClickListener
            }

            // Only an explicit true saves over the existing order. False or null creates a new
            // order.
            if (viewModel?.isOrderedLiveData?.value == true) {
                viewModel?.orderLiveData?.value?.let {
                    // The times go back to strings after a toLong round trip, so an unparseable
                    // tag is sent in whatever form StringUtils.toLong turns it into.
                    viewModel?.saveOrder(
                        it.id,
                        it.tableEntity.tableId,
                        etTablePerson.text.toString(),
                        etHourlyFee.text.toString(),
                        StringUtils.toLong((binding?.startTimeText?.tag ?: 0).toString()).toString(),
                        StringUtils.toLong((binding?.endTimeText?.tag ?: 0).toString()).toString(),
                        binding?.orderNoteText?.text.toString()
                    )
                }
            } else {
                viewModel?.let { model ->
                    model.createOrder(
                        TableOrderEntity(
                            tableEntity = viewModel?.tableLiveData?.value?.copy()!!,
                            billingStartTime = StringUtils.toLong(
                                (binding?.startTimeText?.tag ?: 0).toString()
                            ),
                            billingEndTime = StringUtils.toLong((binding?.endTimeText?.tag ?: 0).toString()),
                            person = etTablePerson.text.toString(),
                            hourFee = StringUtils.toDouble(
                                etHourlyFee.text.toString()
                            ),
                            orderTime = System.currentTimeMillis(),
                            orderNote = binding?.orderNoteText?.text.toString()
                        )
                    )
                }
            }
        }
        binding?.cancelButton?.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // Cancel does no work here. Whatever observes pendingStateLiveData reacts to the value
            // 2.
            viewModel?.pendingStateLiveData?.value = 2
        }
        focusPersonField()
    }

    private fun focusPersonField() {
        // The delay lets the layout settle before focus moves. The null check covers a view
        // destroyed during those 50 ms, since onDestroyView clears the binding.
        binding?.etTablePerson?.postDelayed({
            if (binding?.etTablePerson != null) {
                binding?.etTablePerson?.run {
                    requestFocus()
                    // Selecting all means the next keypad entry replaces the count rather than
                    // adding to it.
                    selectAll()
                }
            }
        }, 50)
    }
}
