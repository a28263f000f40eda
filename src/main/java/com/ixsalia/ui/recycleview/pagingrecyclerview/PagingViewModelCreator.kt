package com.ixsalia.ui.recycleview.pagingrecyclerview

import androidx.lifecycle.ViewModel

/** Builds the view model that PagingViewModelFactory hands out. */
interface PagingViewModelCreator {
    fun createViewModel(): ViewModel
}
