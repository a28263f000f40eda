/*
 * Supplies the paging data source for the VIP document list and builds its first request.
 * Credentials and shop id come from the app preference manager, chainQueryScope and version are
 * fixed, page starts at 1 and limit is fixed at 50.
 */
package com.ixsalia.member.report.vipdoc

import com.ixsalia.basic.RootApplication
import com.ixsalia.ui.recycleview.pagingrecyclerview.PagingDataSourceProvider

class VipDocRepository<T>(itemClass: Class<T>) : PagingDataSourceProvider<T>(itemClass) {
    private val pageSize = 50

    /**
     * Preferences are read on each call, so the params carry whatever user and shop are stored at
     * that moment. All filters default to empty or 0.
     */
    fun createParams(
        id: Long,
        types: String = "",
        payType: Int = 0,
        childPayType: Int = 0,
        startTime: Long = 0L,
        endTime: Long = 0L
    ) = VipDocRequestParams(
        username = RootApplication.getIxsaliaPreferenceManager().userPhone,
        password = RootApplication.getIxsaliaPreferenceManager().userPassword,
        shopId = RootApplication.getIxsaliaPreferenceManager().shopId,
        chainQueryScope = 0,
        version = "1",
        id = id,
        types = types,
        payType = payType,
        childPayType = childPayType,
        startTime = startTime,
        endTime = endTime,
        page = 1,
        limit = pageSize
    )
}
