/*
 * Lists the view model's merged table orders, one row per table, with an empty-state text when
 * there are none. onCreate sets up the list and its adapter, observes tableOrders, and only then
 * asks the view model to refresh. Each new tableOrders value replaces the adapter's rows and
 * toggles the empty text. A row's confirm and reject buttons hand that row's entity back to the
 * view model.
 */
package com.ixsalia.newopentable

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsalia.diamond.R
import com.ixsalia.entity.TableMergeOrderInfoEntity
import com.ixsalia.ui.ActivityRoot

/**
 * The diners' scan orders, one row a table (its orders merged): what each table ordered, with
 * confirm and reject. Opened from the new-order entry of the main screen.
 */
class OpenTableNewsOrderActivity : ActivityRoot() {

    private val viewModel by lazy { ViewModelProvider(this).get(OpenTableNewsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.open_table_news_order_activity)
        setTitleTextView(R.string.open_table_news_title)

        val empty = findViewById<TextView>(R.id.open_table_news_empty)!!
        val list = findViewById<RecyclerView>(R.id.open_table_news_list)!!
        val adapter = TableOrdersAdapter()
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Observed before refresh() so the first load's result reaches the adapter; setNewData
        // replaces the whole list rather than merging into it.
        viewModel.tableOrders.observe(this) { orders ->
            adapter.setNewData(orders)
            empty.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.refresh()
    }

    private inner class TableOrdersAdapter :
        BaseQuickAdapter<TableMergeOrderInfoEntity, BaseViewHolder>(R.layout.open_table_news_order_item) {
        override fun convert(holder: BaseViewHolder, item: TableMergeOrderInfoEntity) {
            holder.setText(R.id.open_table_news_table, item.title)
                .setText(R.id.open_table_news_time, item.createTimeText)
                .setText(R.id.open_table_news_amount, item.totalAmount)
                .setText(R.id.open_table_news_products,
                    item.products.joinToString("\n") { "${it.displayName} x${it.quantityText}" })
            // Listeners are reset on every bind, so a recycled row acts on the item it now shows.
            holder.getView<View>(R.id.open_table_news_confirm).setOnClickListener { viewModel.confirmOrder(item) }
            holder.getView<View>(R.id.open_table_news_reject).setOnClickListener { viewModel.rejectOrder(item) }
        }
    }
}
