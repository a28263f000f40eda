/*
 * Loads a list forward, page by page, for the Paging library from one URL. Each load builds a
 * request JSON through DataSourceCallBack, then either posts it encrypted or hands it to the
 * callback. It unwraps a nested response and parses its listOfData field into items of itemClass.
 * Results go to the Paging callbacks, while a LiveData of PagingState reports Idle, Loading,
 * Finished or Error. loadInitial must run first because it fetches the Gson session that loadAfter
 * and fetchPage reuse, and a failed load leaves a retry closure for runRetry.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.jaldevia.TrackLogger
import com.ixsalia.util.network.HttpClient2
import com.ixsalia.util.network2.ResponseParser
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class PagingDataSource<T> internal constructor(
    private val requestUrl: String,
    // 请求的数据
    val requestParams: PagingRequestParams,
    // 回调
    val dataSourceCallBack: DataSourceCallBack,
    // the item class, which the erased T can't give at run time
    private val itemClass: Class<T>
) : PageKeyedDataSource<Int, T>() {
    private val loadState = MutableLiveData<PagingState>(PagingState.Loading)
    /**
     * Holds the last failed load with its own params and callback; each failure replaces it and
     * runRetry consumes it.
     */
    private var retryAction: (() -> Unit)? = null
    /**
     * True only when the last page came back at exactly the requested size.
     */
    private var hasMore: Boolean = true
    /**
     * When true, requests go through dataSourceCallBack.requestPage instead of sendRequest.
     */
    private var useCallback: Boolean = false
    /**
     * Built on first use from itemClass because T is erased at run time; parseList needs the
     * concrete List type.
     */
    private val listTypeLazy: Lazy<Type> = lazy { TypeToken.getParameterized(List::class.java, itemClass).type }
    /**
     * Set only in loadInitial; if loadAfter runs while it is null, the NullPointerException it
     * throws is caught there and reported as an Error state.
     */
    private var session: Gson? = null

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        loadState.postValue(PagingState.Idle)
        val  result = params.key to params.requestedLoadSize
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = with(dataSourceCallBack) {
                    fetchPage(
                        buildRequestUrl(session ?: throw NullPointerException(), requestParams, result.first, result.second),
                        result.first,
                        result.second
                    )
                }
                if (response.lqkResponse.isResult()) {
                    val requestedLoadSize = params.requestedLoadSize
                    val list = response.payload
                    // A page at least as long as requested asks for the next key: with
                    // requestedLoadSize 20, 20 items give key+1, while 15 items give null, which
                    // ends paging.
                    val newKey = if (list.size >= params.requestedLoadSize) (params.key + 1) else null
                    callback.onResult(list, newKey)
                    hasMore = list.size == requestedLoadSize
                    // Loading tells observers more pages may follow, and Finished tells them the
                    // end was reached.
                    loadState.postValue(if (hasMore) PagingState.Loading else PagingState.Finished)
                } else {
                    // The closure keeps the same params and callback, so a retry asks for the same
                    // page again.
                    retryAction = { loadAfter(params, callback) }
                    loadState.postValue(PagingState.Error(response.lqkResponse.message))
                }
            } catch (e: Exception) {
                retryAction = { loadAfter(params, callback) }
                loadState.postValue(PagingState.Error(e.message))
            }
        }
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, T>) {
        loadState.postValue(PagingState.Idle)
        // The first request passes requestParams.page and the Paging initial load size as its page
        // and limit.
        val (pageSize, totalCount) = requestParams.page to params.requestedLoadSize
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Fetched on the IO thread before the first request; later loadAfter calls reuse
                // it.
                session = dataSourceCallBack.getViewModelSource()
                val response = with(dataSourceCallBack) {
                    fetchPage(buildRequestUrl(session ?: throw NullPointerException(), requestParams, pageSize, totalCount), pageSize, totalCount)
                }
                if (response.lqkResponse.isResult()) {
                    val requestedLoadSize = params.requestedLoadSize
                    val list = response.payload
                    val hasMore = list.size >= params.requestedLoadSize
                    // There is no previous key because loadBefore does nothing; a full first page
                    // names page 2 as the next key.
                    callback.onResult(list, null, if (hasMore) 2 else null)
                    this@PagingDataSource.hasMore = list.size == requestedLoadSize
                    loadState.postValue(if (this@PagingDataSource.hasMore) PagingState.Loading else PagingState.Finished)
                } else {
                    retryAction = { loadInitial(params, callback) }
                    loadState.postValue(PagingState.Error(response.lqkResponse.message))
                }
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                retryAction = { loadInitial(params, callback) }
                loadState.postValue(PagingState.Error(e.message))
            }
        }
    }

    /**
     * Clears the stored action before running it, so a second call does nothing until the rerun
     * fails again and stores a new one.
     */
    fun runRetry() {
        val retry = retryAction
        retryAction = null
        retry?.invoke()
    }

    /**
     * Left empty, so paging only moves forward.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
    }

    fun getLoadState(): LiveData<PagingState> = loadState

    private fun getListType2() = listTypeLazy.value

    // 有异常直接抛出给上层处理
    private fun fetchPage(requestJson: String, page: Int, limit: Int): LqkDataResponse<ArrayList<T>> {
        Log.d("PagingDataSource", "page $page limit $limit ")
        // Either path returns an outer LqkResponse whose message holds another serialized
        // LqkResponse.
        val response: LqkResponse = if (useCallback) {
            dataSourceCallBack.requestPage(session!!, requestJson, page, limit, requestUrl)
        } else {
           sendRequest(JSONObject(requestJson), requestUrl)
        }
        if (response.isResult()) {
            // The inner response's message is a JSON object, and only its listOfData string is
            // parsed into items.
            val response = LqkResponse.fromJson(response.message)
            return if (response.isResult()) {
                val listOfData = JSONObject(response.message).getString("listOfData")
                LqkDataResponse(response, dataSourceCallBack.parseList(session!!, listOfData, getListType2()))
            } else {
                // A failure at either level returns that level's response with an empty list, so
                // the caller's isResult check and error message come from the level that failed.
                LqkDataResponse(response, ArrayList())
            }
        } else {
            return LqkDataResponse(response, ArrayList())
        }
    }

    @Throws(Exception::class)
    private fun sendRequest(jsonObject: JSONObject, url: String): LqkResponse {
        val parameters = hashMapOf<String, String>()
        // The request JSON travels encrypted in one form field next to a platform marker; the
        // request and response logs share one timestamp so they can be paired.
        parameters["ixsalia_encrypt"] = ResponseParser.encrypt(jsonObject.toString(), 1)
        parameters["platform"] = "app"
        val requestTime = System.currentTimeMillis()
        TrackLogger.trackInfoLog("Request-" + requestTime + " " + url, jsonObject)
        val responseContent = HttpClient2.postMapForResult(parameters, url, 1)
        TrackLogger.trackInfoLog("Response-" + requestTime + " " + url, responseContent)
        return responseContent
    }
}
