/*
 * Shows a paged list of stored payment order log records. Pages of twenty rows are loaded from
 * OrderLogWriter on the IO dispatcher, and the results are applied on the main thread. The
 * activity owns a single items list that the adapter reads directly, so each change to it is
 * followed by a notify call. A refresh from onResume or the title button starts again at offset
 * zero. Scrolling near the end, or a page that does not fill the screen, appends the next page.
 * The adapter adds a footer row whose text follows a LoadingState, and tapping a row flips its
 * expanded flag to show the request id and log text.
 */
package com.ixsalia.report.onlinepay

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeHelper
import com.ixsalia.db.paymentlog.OrderLogWriter
import com.ixsalia.db.paymentlog.PaymentOrderLog
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines launched here use MainScope, so the code after withContext runs on the main thread,
 * and scope.cancel in onDestroy stops any load still pending.
 */
class PaymentOrderLogActivity : ActivityRoot(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private lateinit var recyclerView: RecyclerView
    private lateinit var noDataView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: PaymentOrderLogAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * The same list instance is handed to the adapter, so the activity's changes are what the
     * adapter shows once it is notified.
     */
    private val items = ArrayList<PaymentOrderLogItem>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * isLoading blocks overlapping queries. hasMore turns false once a page returns fewer than
     * PAGE_SIZE rows.
     */
    private var isLoading = false
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_payment_order_log)
        setTitleTextView(R.string.payment_order_log_title)
        setTitleTextViewRight(R.string.payment_order_log_refresh) {
            TrackViewHelper.trackViewOnClick(it)
            refresh()
        }

        recyclerView = findViewById(R.id.rv_payment_order_log)!!
        noDataView = findViewById(R.id.no_data)!!
        progressBar = findViewById(R.id.pb_loading)!!

        adapter = PaymentOrderLogAdapter(items, dateFormat, ::toggleExpanded)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Paging is triggered only on a downward scroll with no load running and more rows
        // expected, once the last visible position is within two of itemCount. For example, with
        // 20 items and no footer, itemCount is 20 and reaching position 18 starts the next load.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0 || isLoading || !hasMore) {
                    return
                }
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (lastVisibleItem >= adapter.itemCount - 2) {
                    loadMoreIfNeeded()
                }
            }
        })
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Runs on every return to the screen, including right after onCreate, so the list always
     * reloads from the first page. The call is ignored while a load is already in flight.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun loadMoreIfNeeded() {
        // Nothing is appended before a first page exists; an empty list is only filled by refresh.
        if (items.isEmpty()) {
            return
        }
        loadOrders(false)
    }

    private fun refresh() {
        loadOrders(true)
    }

    private fun loadOrders(reset: Boolean) {
        if (isLoading) {
            return
        }
        // The offset is the number of rows already held. After two full pages it is 40.
        val offset = if (reset) 0 else items.size
        isLoading = true
        if (reset) {
            progressBar.visibility = View.VISIBLE
            noDataView.visibility = View.GONE
        } else {
            // Appending shows the LOADING footer instead of the full-screen progress bar used for
            // a reset.
            adapter.state = LoadingState.LOADING
            adapter.notifyDataSetChanged()
        }
        launch {
            val orders = withContext(Dispatchers.IO) {
                OrderLogWriter.queryRecent(PAGE_SIZE, offset)
            }
            // If the activity is finishing, the result is dropped without touching views or the
            // list.
            if (isFinishing) {
                return@launch
            }
            if (reset) {
                items.clear()
            }
            items += orders.map { PaymentOrderLogItem(entity = it) }
            // A short page ends paging. If the last page holds exactly 20 rows, hasMore stays true
            // and one more query returns nothing.
            hasMore = orders.size >= PAGE_SIZE
            isLoading = false
            progressBar.visibility = View.GONE
            // The footer stays hidden while the list is empty or more pages are expected. It shows
            // NO_MORE only after the final short page.
            adapter.state = when {
                items.isEmpty() -> LoadingState.HIDDEN
                hasMore -> LoadingState.HIDDEN
                else -> LoadingState.NO_MORE
            }
            adapter.notifyDataSetChanged()
            val hasData = items.isNotEmpty()
            recyclerView.visibility = if (hasData) View.VISIBLE else View.GONE
            noDataView.visibility = if (hasData) View.GONE else View.VISIBLE
            if (hasMore && hasData) {
                // Keep loading while the list does not yet fill the screen.
                recyclerView.post {
                    // The conditions are checked again after layout. canScrollVertically(1)
                    // returns false when the rows do not fill the view, so another page is
                    // requested without any scrolling.
                    if (!isLoading && hasMore && !recyclerView.canScrollVertically(1)) {
                        loadMoreIfNeeded()
                    }
                }
            }
        }
    }

    private fun toggleExpanded(item: PaymentOrderLogItem) {
        item.expanded = !item.expanded
        // Identity is compared because the data class equals compares fields, so two rows with
        // equal entities and flags would otherwise match the first one.
        val position = items.indexOfFirst { it === item }
        if (position >= 0) {
            adapter.notifyItemChanged(position)
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }

    /**
     * Pairs a stored entity with an expanded flag that exists only in the UI. The flag is changed
     * in place by toggleExpanded.
     */
    private data class PaymentOrderLogItem(
        val entity: PaymentOrderLog,
        var expanded: Boolean = false
    )

    private enum class LoadingState {
        HIDDEN,
        LOADING,
        NO_MORE
    }

    private class PaymentOrderLogAdapter(
        private val items: List<PaymentOrderLogItem>,
        private val formatter: SimpleDateFormat,
        private val onToggleExpand: (PaymentOrderLogItem) -> Unit
    ) : RecyclerView.Adapter<PaymentOrderLogAdapter.ViewHolder>() {

        /**
         * The activity sets this before calling notifyDataSetChanged; the adapter never notifies
         * on its own.
         */
        var state: LoadingState = LoadingState.HIDDEN

        override fun getItemCount(): Int {
            // The footer row is counted only when there are items and the state is not HIDDEN.
            return items.size + if (hasFooter()) 1 else 0
        }

        override fun getItemViewType(position: Int): Int {
            // Any position at or past items.size is the single footer row.
            return if (position < items.size) {
                VIEW_TYPE_ITEM
            } else {
                VIEW_TYPE_FOOTER
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (holder) {
                is ItemViewHolder -> {
                    holder.bind(position, items[position], onToggleExpand)
                }
                is FooterViewHolder -> holder.bind(state)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return if (viewType == VIEW_TYPE_ITEM) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_payment_order_log, parent, false)
                ItemViewHolder(view, formatter)
            } else {
                FooterViewHolder(createFooterView(parent))
            }
        }

        private fun hasFooter(): Boolean {
            return items.isNotEmpty() && state != LoadingState.HIDDEN
        }

        /**
         * The footer is built in code. Its padding converts dp to pixels with the screen density;
         * at density 3, the padding is 48 px on top and 60 px below.
         */
        private fun createFooterView(parent: ViewGroup): TextView {
            val context = parent.context
            val density = context.resources.displayMetrics.density
            val footerView = TextView(context)
            footerView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
            footerView.gravity = Gravity.CENTER
            footerView.setPadding(0, (16 * density).toInt(), 0, (20 * density).toInt())
            footerView.textSize = 14f
            footerView.setTextColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.info_text_color))
            return footerView
        }

        private class ItemViewHolder(
            itemView: View,
            private val formatter: SimpleDateFormat
        ) : ViewHolder(itemView) {
            private val contentLayout: View = itemView.findViewById(R.id.layout_content)!!
            private val indexView: TextView = itemView.findViewById(R.id.tv_index)!!
            private val orderNoView: TextView = itemView.findViewById(R.id.tv_order_no)!!
            private val statusView: TextView = itemView.findViewById(R.id.tv_status)!!
            private val startTimeView: TextView = itemView.findViewById(com.ixsalia.db.R.id.tv_start_time)!!
            private val endTimeView: TextView = itemView.findViewById(com.ixsalia.db.R.id.tv_end_time)!!
            private val expandIcon: ImageView = itemView.findViewById(R.id.iv_expand)!!
            private val detailLayout: View = itemView.findViewById(R.id.layout_detail)!!
            private val requestIdView: TextView = itemView.findViewById(R.id.tv_request_id)!!
            private val logDetailView: TextView = itemView.findViewById(R.id.tv_log_detail)!!

            /**
             * Every field, including visibility and rotation, is set on each bind because holders
             * are recycled between rows. The click listeners are replaced each time so they
             * capture the current item.
             */
            fun bind(position: Int, item: PaymentOrderLogItem, onToggleExpand: (PaymentOrderLogItem) -> Unit) {
                val context = itemView.context
                val entity = item.entity
                // The index shown starts at 1, so the row at position 0 displays "1".
                indexView.text = (position + 1).toString()
                orderNoView.text = context.getString(R.string.payment_order_log_order_no_value, entity.orderNo)
                startTimeView.text = context.getString(
                    R.string.payment_order_log_start_time_value,
                    formatTime(context, entity.createTime)
                )
                endTimeView.text = context.getString(
                    R.string.payment_order_log_end_time_value,
                    formatTime(context, entity.updateTime)
                )
                statusView.text = getStatusText(context, entity.status)
                statusView.setTextColor(getStatusColor(context, entity.status))
                // A blank request id hides its row instead of showing an empty value.
                if (entity.requestId.isBlank()) {
                    requestIdView.visibility = View.GONE
                } else {
                    requestIdView.visibility = View.VISIBLE
                    requestIdView.text = context.getString(R.string.payment_order_log_request_id_value, entity.requestId)
                }
                // A blank log text is replaced by a fixed empty-detail string, so the expanded
                // area is never empty.
                logDetailView.text = if (entity.logText.isBlank()) {
                    context.getString(R.string.payment_order_log_empty_detail)
                } else {
                    entity.logText
                }
                detailLayout.visibility = if (item.expanded) View.VISIBLE else View.GONE
                // The icon is turned 180 degrees while the detail is open.
                expandIcon.rotation = if (item.expanded) 180f else 0f
                contentLayout.setOnClickListener {
                    TrackViewHelper.trackViewOnClick(it)
                    onToggleExpand(item)
                }
                expandIcon.setOnClickListener {
                    TrackViewHelper.trackViewOnClick(it)
                    onToggleExpand(item)
                }
            }

            /**
             * Status 1 maps to success and 2 to failed; any other code is shown as unknown.
             */
            private fun getStatusText(context: Context, status: Int): String {
                return when (status) {
                    1 -> context.getString(R.string.payment_order_log_status_success)
                    2 -> context.getString(R.string.payment_order_log_status_failed)
                    else -> context.getString(R.string.payment_order_log_status_unknown)
                }
            }

            /**
             * Uses the same status mapping as getStatusText: green for 1, red for 2, and the main
             * text color otherwise.
             */
            private fun getStatusColor(context: Context, status: Int): Int {
                return when (status) {
                    1 -> ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.green_color_10500)
                    2 -> ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.red_color_10500)
                    else -> ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color)
                }
            }

            private fun formatTime(context: Context, time: Long): String {
                // Zero or negative timestamps show the placeholder string instead of a date near
                // the epoch.
                if (time <= 0L) {
                    return context.getString(R.string.payment_order_log_placeholder)
                }
                return formatter.format(Date(time))
            }
        }

        private class FooterViewHolder(itemView: View) : ViewHolder(itemView) {
            /**
             * The cast holds because onCreateViewHolder builds footer holders only from the
             * TextView returned by createFooterView.
             */
            private val textView = itemView as TextView

            fun bind(state: LoadingState) {
                textView.text = when (state) {
                    LoadingState.LOADING -> textView.context.getString(R.string.payment_order_log_loading_more)
                    LoadingState.NO_MORE -> textView.context.getString(R.string.payment_order_log_no_more)
                    // Gives empty text for HIDDEN. hasFooter already leaves the footer row out in
                    // that state.
                    LoadingState.HIDDEN -> ""
                }
            }
        }

        companion object {
            private const val VIEW_TYPE_ITEM = 0
            private const val VIEW_TYPE_FOOTER = 1
        }

        /**
         * A shared base type lets onCreateViewHolder return either holder, and lets
         * onBindViewHolder tell them apart with when.
         */
        open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
