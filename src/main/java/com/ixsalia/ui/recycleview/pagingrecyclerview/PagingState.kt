package com.ixsalia.ui.recycleview.pagingrecyclerview

sealed class PagingState {

    /**
     * Only Error carries data, and its message may be null.
     */
    data class Error(val message: String?) : PagingState()

    object Loading: PagingState()

    object Finished: PagingState()

    object Idle: PagingState()
}
