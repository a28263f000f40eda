/*
 * Lists cloud service fee options and keeps one row selected. setSelectedPosition stores the index
 * and redraws every row. convert shows the check icon and the activated background only on the row
 * whose adapter position matches that index. getSelectedItem reads the same index back from the
 * adapter data.
 */
package com.ixsalia.cloudservicefee.adapter

import android.annotation.SuppressLint
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.basic.RootApplication
import com.ixsalia.diamond.R
import com.ixsalia.pos.model.entity.CloudServiceFee

class CloudServiceFeeListAdapter constructor() : BaseQuickAdapter<CloudServiceFee, BaseViewHolder>(R.layout.item_cloud_service_fee) {

    /**
     * Starts at 0, so the first row appears selected before any tap.
     */
    private var selectedPosition = 0

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(p: Int) {
        this.selectedPosition = p
        // A full refresh is used because both the old and the new selected rows must rebind their
        // icon and activated state.
        notifyDataSetChanged()
    }

    fun getSelectedItem(): CloudServiceFee? {
        // Returns null when the data is null or empty, otherwise the item at the stored index.
        return if (!data.isNullOrEmpty()) {
            data[selectedPosition]
        } else {
            null
        }
    }

    override fun convert(holder: BaseViewHolder, tagTemplateListItemEntity: CloudServiceFee) {
        holder.setVisible(R.id.ivCloudServiceFee, holder.adapterPosition == selectedPosition)
            .setText(R.id.tvCloudServiceFeeUnit, String.format(mContext.getString(R.string.pos_text_cloud_service_fee_money_unit), tagTemplateListItemEntity.quantity, tagTemplateListItemEntity.unit))
            .setText(R.id.tvCloudServiceFee, String.format(mContext.getString(R.string.pos_text_cloud_service_fee_money), RootApplication.getMoneySymbol(), tagTemplateListItemEntity.amount))
        holder.getView<RelativeLayout>(R.id.rlCloudServiceFee).isActivated = holder.adapterPosition == selectedPosition

    }
}
