/*
 * Declares the hooks a paging data source relies on: build a page URL from request params, page
 * number and size, fetch that page with a token (this can throw InterruptedException), and parse
 * the returned JSON into a typed list. Each of these three takes a Gson as source, the type
 * getViewModelSource returns.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

import com.ixsalia.util.network.model.LqkResponse
import com.google.gson.Gson
import java.lang.reflect.Type

interface DataSourceCallBack {

    /**
     * 拼接请求的接口地址
     */
    fun buildRequestUrl(source: Gson, requestParams: PagingRequestParams,
                        page: Int, pageSize: Int): String


    /**
     * 获取 ViewModelSource
     */
    fun getViewModelSource(): Gson


    /**
     * 请求分页数据
     */
    @Throws(InterruptedException::class)
    fun requestPage(source: Gson, url: String, page: Int, pageSize: Int,
                    token: String): LqkResponse


    /**
     * 将 json 字符串解析为 dataList
     */
    fun <T> parseList(source: Gson, json: String, type: Type): ArrayList<T>

}
