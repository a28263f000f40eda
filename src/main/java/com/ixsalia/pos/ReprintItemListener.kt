/*
 * Handles the row buttons of the ReprintActivity list. Each handler takes the item at the clicked
 * position from the activity's adapter and passes it to the matching activity method, so the
 * adapter must be set before any click.
 */
package com.ixsalia.pos

import com.ixsalia.main.PosControl
import kotlinx.coroutines.launch

class ReprintItemListener(private val activity: ReprintActivity) :
    ReprintActivity.ReprintAdapter.ReprintAdapterListener {

    override fun onReprintClicked(position: Int) {
        // Runs in a coroutine on the activity, which serves as the CoroutineScope, because
        // requestSettlement is awaited.
        activity.launch {
            val item = activity.adapter!!.getItem(position)
            activity.showLoading()
            val response = activity.requestSettlement(item)
            activity.hideLoading()
            if (response.isResult) {
                val settlementOrder = PosControl.getSettlementOrder(item)
                // When no settlement order is found for the item, nothing is shown.
                if (settlementOrder != null) {
                    SettlementDetailDialog(activity.getActivity(), settlementOrder)
                        .apply {
                            setOnDismissListener {
                                // Redraws the list after the dialog closes.
                                activity.adapter!!.notifyDataSetChanged()
                            }
                        }.show()

                }
            } else {
                activity.showErrorMessage(response)
            }
        }
    }

    override fun onViewClicked(position: Int) {
        val item = activity.adapter!!.getItem(position)
        activity.viewOrder(item)
    }

    override fun onEditClicked(position: Int) {
        val item = activity.adapter!!.getItem(position)
        activity.editOrder(item)
    }

    override fun onDeleteClicked(position: Int) {
        val item = activity.adapter!!.getItem(position)
        activity.deleteOrder(item)
    }
}
