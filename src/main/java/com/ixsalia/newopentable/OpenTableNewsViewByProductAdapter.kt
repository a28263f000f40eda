/*
 * Shows NewScanOrderInfoProductEntity rows through data binding in a BaseQuickAdapter list. Each
 * holder binds its view once, and convert only swaps the bound item.
 */
package com.ixsalia.newopentable

import android.view.View
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.diamond.R
import com.ixsalia.diamond.databinding.ProductScanorderNewsItemBinding
import com.ixsalia.entity.NewScanOrderInfoProductEntity

class OpenTableNewsViewByProductAdapter(data: List<NewScanOrderInfoProductEntity>) :
    BaseQuickAdapter<NewScanOrderInfoProductEntity, OpenTableNewsViewByProductAdapter.ArticleItemViewHolder>(
        R.layout.product_scanorder_news_item, data
    ) {
    override fun convert(holder: ArticleItemViewHolder, item: NewScanOrderInfoProductEntity) {
        holder.binding?.run {
            this.item = item
            // Applying bindings now fills the row before it is measured, so a recycled row never
            // shows the previous item's values for a frame.
            executePendingBindings()
        }


    }

    class ArticleItemViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * DataBindingUtil.bind gives null for a view whose layout has no binding, and then convert
         * leaves the row untouched.
         */
        val binding: ProductScanorderNewsItemBinding? = DataBindingUtil.bind(view)
    }
}
