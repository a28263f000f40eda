/*
 * Shows each TableEntity2 in the list as a row inflated from table_list_table_item. The view
 * holder creates the row's data binding once, when it is built, and convert passes the item into
 * that binding every time the row is bound.
 */
package com.ixsalia.newopentable.table

import android.view.View
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.entity.TableEntity2
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableListTableItemBinding

class TableListRecyclerViewByTableAdapter(data: List<TableEntity2>) : BaseQuickAdapter<TableEntity2, TableListRecyclerViewByTableAdapter.ArticleItemViewHolder>(
    R.layout.table_list_table_item,
    data
) {

    override fun convert(holder: ArticleItemViewHolder, item: TableEntity2) {
        holder.binding?.item = item
        // Applies the new item to the views now rather than on the next frame, so a reused row is
        // drawn with its new values.
        holder.binding?.executePendingBindings()
    }

    class ArticleItemViewHolder(view: View) : BaseViewHolder(view) {
        val binding : TableListTableItemBinding? = DataBindingUtil.bind(itemView)
    }
}
