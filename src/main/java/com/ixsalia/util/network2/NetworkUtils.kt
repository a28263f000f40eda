/*
 * Helpers for network requests. An RxJava transformer runs a request on the io pool, reports its
 * start and delivers results on the main thread. Two checks test connectivity: one probes a remote
 * page, the other reads the device's active network.
 */
package com.ixsalia.util.network2

import android.content.Context
import android.net.ConnectivityManager
import com.ixsalia.util.logging.Logger3
import com.ixsalia.util.network.ApiClient
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object NetworkUtils {

    fun <T> callbackTransformer(requestCallBack: RequestCallBack): ObservableTransformer<T, T> {
        return CallBackTransformer<T>(requestCallBack)
    }


    private class CallBackTransformer<T>(private val requestCallBack: RequestCallBack) : ObservableTransformer<T, T> {
        override fun apply(upstream: Observable<T>): Observable<T> {
            return upstream
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    requestCallBack.onStart()
                }
                .subscribeOn(AndroidSchedulers.mainThread()) // 在主线程中进行订阅事件
                .observeOn(AndroidSchedulers.mainThread())
        }
    }


    /**
     * 检查网络是否可达
     */
    fun isInternetReachable(): Boolean {
        try {
            val (statusCode, result) = ApiClient.getWithStatus("https://cdn.vendor.example/CDN/aliWebStopped.html")

            // Only status 200 counts as reachable. Any other code is logged and returns false, as
            // does any thrown Exception.
            if (statusCode == 200) {
                return true
            }
            Logger3.logInfo("isInternetAvailable", "网络异常 $statusCode")
            return false
        } catch (e: Exception) {
            e.printStackTrace()

            // 记录具体错误原因
            Logger3.logException(e)
            return false
        }
    }

    fun isNetworkConnected(context: Context?): Boolean {
        // A null context yields false. Otherwise the device counts as connected only if an active
        // network exists and reports isConnected.
        if (context != null) {
            val networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }
        return false
    }

}
