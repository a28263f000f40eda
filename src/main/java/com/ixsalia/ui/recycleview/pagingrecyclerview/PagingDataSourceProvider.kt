/*
 * Creates a PagingDataSourceFactory from query params, a request URL and a callback, passing along
 * the item Class fixed when the provider was built.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

/**
 * 分页数据源提供器
 */
open class PagingDataSourceProvider<T>(private val itemClass: Class<T>) {

    /**
     * 创建数据源工厂
     */
    fun createDataSourceFactory(queryRequest: PagingRequestParams, requestUrl: String,
        dataSourceCallBack: DataSourceCallBack): PagingDataSourceFactory<T> {
        return PagingDataSourceFactory(queryRequest, requestUrl, dataSourceCallBack, itemClass)
    }
}
