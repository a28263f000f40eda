package com.ixsalia.ui.recycleview.pagingrecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Creates and binds the item rows of a PagingAdapter; the adapter itself adds the footer row. */
interface ViewHolderCallback<T> {

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun bindViewHolder(holder: RecyclerView.ViewHolder, onItemClick: (T) -> Unit, item: T, selectedPosition: Int)
}
