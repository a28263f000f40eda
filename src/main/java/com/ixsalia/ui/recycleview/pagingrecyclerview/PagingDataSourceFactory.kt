/*
 * Creates a fresh PagingDataSource, built with the current request params, each time Paging asks
 * for one. It publishes each new source through a LiveData so observers can reach its load state
 * and retry. Changing the params through updateParams invalidates the live source, which makes
 * Paging call create again with the new params.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

class PagingDataSourceFactory<T> internal constructor(
    private var requestParams: PagingRequestParams,
    private val requestUrl: String,
    private val dataSourceCallBack: DataSourceCallBack,
    private val itemClass: Class<T>
) : DataSource.Factory<Int, T>() {
    private val dataSourceLiveData = MutableLiveData<PagingDataSource<T>>()
    private var dataSource: PagingDataSource<T>? = null

    fun getDataSourceLiveData(): MutableLiveData<PagingDataSource<T>> {
        return dataSourceLiveData
    }

    fun invalidateDataSource() {
        dataSource?.invalidate()
        // Also invalidates the posted value, which can differ from the field until postValue has
        // delivered it.
        dataSourceLiveData.value?.invalidate()
    }

    override fun create(): DataSource<Int, T> {
        dataSource = PagingDataSource(requestUrl, requestParams, dataSourceCallBack, itemClass)
        dataSourceLiveData.postValue(dataSource)
        return dataSource!!
    }

    fun updateParams(newParams: PagingRequestParams) {
        // Params are compared by identity, so passing the same instance never reloads.
        if (requestParams !== newParams) {
            requestParams = newParams
            invalidateDataSource()
        }
    }
}
