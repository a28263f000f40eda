/*
 * Passes request params, url, callback and repository straight to PagingViewModel and adds no
 * behaviour of its own; T is the item type that the repository pages.
 */
package com.ixsalia.member.report.vipdoc

import com.ixsalia.ui.recycleview.pagingrecyclerview.DataSourceCallBack
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingDataSourceProvider
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingRequestParams
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingViewModel

class VipDocViewModel<T>(
    requestParams: PagingRequestParams,
    url: String,
    dataSourceCallBack: DataSourceCallBack,
    repository: PagingDataSourceProvider<T>
) : PagingViewModel<T>(requestParams, url, dataSourceCallBack, repository)
