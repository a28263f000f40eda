/*
 * Wires a PagingDataSourceFactory from the repository into a LiveData of PagedList. It merges the
 * load state of every data source the factory creates into one stateLiveData. refresh swaps in new
 * params, which invalidates the source and restarts from loadInitial, and retry reruns the current
 * source's last failed load.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import java.util.concurrent.Executors

open class PagingViewModel<T> internal constructor(
    private var requestParams: PagingRequestParams,
    private val url: String,
    private val dataSourceCallBack: DataSourceCallBack,
    private val repository: PagingDataSourceProvider<T>,
) : ViewModel() {
    lateinit var transactions: LiveData<PagedList<T>>
    private lateinit var dataSourceFactory: PagingDataSourceFactory<T>
    private val stateLiveData = MutableLiveData<PagingState>()

    init {
        initPagedList()
    }

    private fun initPagedList() {
        this@PagingViewModel.dataSourceFactory =
            repository.createDataSourceFactory(requestParams, url, dataSourceCallBack)
        // Each newly created data source gets its own forever observer, so state keeps flowing
        // after Paging replaces the source on invalidation.
        dataSourceFactory.getDataSourceLiveData().observeForever {
            it?.getLoadState()?.observeForever { state ->
                stateLiveData.postValue(state)
            }
        }
        // 调用Paging-runtime中的LivePagedListBuilder创建
        val config = PagedList.Config.Builder()
            .setPageSize(requestParams.limit)
            .setInitialLoadSizeHint(requestParams.limit)
            .setEnablePlaceholders(false)
            .build()
        // Page size and initial load both equal requestParams.limit, which PagingDataSource
        // compares against to decide whether more pages follow; loads run on one background
        // thread.
        transactions = LivePagedListBuilder(dataSourceFactory, config)
            .setFetchExecutor(Executors.newSingleThreadExecutor())
            .build()
    }

    fun getStateLiveData() = stateLiveData

    fun refresh() {
        stateLiveData.postValue(PagingState.Idle)
        // A reload happens only when refresh() returns a new instance, because updateParams
        // compares by identity.
        requestParams = requestParams.refresh()
        dataSourceFactory.updateParams(requestParams)
    }

    fun retry() {
        stateLiveData.postValue(PagingState.Idle)
        dataSourceFactory.getDataSourceLiveData().value?.runRetry()
    }
}
