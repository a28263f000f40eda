/*
 * Extends PagedListAdapter with one extra footer row after the paged data. The footer exists
 * whenever loadState is not Loading. Positions 0 to n−1 are data rows, bound through
 * ViewHolderCallback. Position n, when present, is a LoadStateViewHolder that reflects loadState
 * and calls retry. setLoadState keeps RecyclerView informed by sending insert, remove or change
 * notifications as the footer appears, disappears or changes state.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ixsalia.infrastructure.databinding.LoadStateItemBinding

class PagingAdapter<T : Any>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val onItemClick: (T) -> Unit,
    private val retry: () -> Unit,
    private val viewHolderCallBack: ViewHolderCallback<T>,
) : PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * Starts as Loading, so a new adapter has no footer until setLoadState gives it another state.
     */
    private var loadState: PagingState = PagingState.Loading
    /**
     * Passed unchanged into every data-row bind.
     */
    private var selectedPosition = -1

    /**
     * Visibility is read before and after the swap to decide which single notification to send.
     */
    fun setLoadState(loadState: PagingState) {
        val previousState = this.loadState
        val previousVisible = isLoadStateVisible()
        this.loadState = loadState
        val newVisible = isLoadStateVisible()

        when {
            previousVisible != newVisible -> {
                if (previousVisible) {
                    // super.getItemCount() is the data count, which is also the footer's index.
                    // With 10 items the footer at position 10 is removed.
                    notifyItemRemoved(super.getItemCount())
                } else {
                    // Inserts at the index just after the last data row.
                    notifyItemInserted(super.getItemCount())
                }
            }

            // If the footer stays visible but its state changes, only that row is rebound. Setting
            // the same state again sends nothing.
            newVisible && previousState != loadState -> {
                // Here itemCount already includes the footer, so itemCount − 1 is the footer's
                // position.
                notifyItemChanged(itemCount - 1)
            }
        }
    }

    /**
     * Data count plus one when the footer is visible.
     */
    override fun getItemCount(): Int = super.getItemCount() + if (isLoadStateVisible()) 1 else 0

    /**
     * Only the final position can be the footer, and only while it is visible.
     */
    override fun getItemViewType(position: Int): Int = if (isLoadStateVisible() && position == itemCount - 1) TYPE_LOAD_STATE else TYPE_ITEM

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        if (holder is LoadStateViewHolder) {
            holder.bindLoadState(loadState)
        } else {
            // The selection index is passed along so the callback can style the selected row.
            viewHolderCallBack.bindViewHolder(holder, onItemClick, getItem(position)!!, selectedPosition)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        when (viewType) {
            // Data-row holders come entirely from the callback. Only footer holders are built
            // here.
            TYPE_ITEM -> viewHolderCallBack.createViewHolder(parent)

            TYPE_LOAD_STATE ->
                LoadStateViewHolder(
                    LoadStateItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    retry,
                )

            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }

    // The extra footer row is shown for every state except the initial one.
    private fun isLoadStateVisible(): Boolean = loadState != PagingState.Loading

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOAD_STATE = 1
    }
}
