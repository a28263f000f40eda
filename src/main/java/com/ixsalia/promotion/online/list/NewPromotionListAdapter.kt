/*
 * Binds each PromotionEntity to a data-binding row. The view holder creates the binding once per
 * row view, and convert fills it with the entity plus a formatted time string.
 */
package com.ixsalia.promotion.online.list

import android.view.View
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.db.promotion.entity.PromotionEntity
import com.ixsalia.promotion.R
import com.ixsalia.promotion.databinding.NewPromotionIngListItemBinding
import com.ixsalia.promotion.utils.PromotionTimeFormatter

class NewPromotionListAdapter(data: List<PromotionEntity>) :
    BaseQuickAdapter<PromotionEntity, NewPromotionListAdapter.ArticleItemViewHolder>(
        R.layout.new_promotion_ing_list_item, data) {

    override fun convert(holder: ArticleItemViewHolder, item: PromotionEntity) {
        val binding = holder.binding
        binding?.setPromotion(item)
        binding?.timeText?.text =
            PromotionTimeFormatter.format(item.time, mContext)
        // Applies bindings now so a reused row shows the new item at once.
        binding?.executePendingBindings()
    }

    class ArticleItemViewHolder(view: View): BaseViewHolder(view) {
        /**
         * Nullable; if binding yields null, convert's safe calls skip the row's updates.
         */
        val binding: NewPromotionIngListItemBinding? = DataBindingUtil.bind(view)
    }
}
