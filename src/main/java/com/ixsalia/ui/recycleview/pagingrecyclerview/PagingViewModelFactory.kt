/*
 * A ViewModelProvider factory that ignores the requested class and returns whatever
 * PagingViewModelCreator.createViewModel builds, cast to the requested type.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 视图模型工厂，用于生产 PagingViewModel
 */
class PagingViewModelFactory<T>(
    private val provider: PagingViewModelCreator
) : ViewModelProvider.Factory {

    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        @Suppress("UNCHECKED_CAST")
        return provider.createViewModel() as VM
    }


}
