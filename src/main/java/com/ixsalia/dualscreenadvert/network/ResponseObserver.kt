/*
 * Base Rx observer for calls that return the response envelope. onNext splits on the envelope's
 * result flag: true goes to the subclass's onResult, and false becomes an ApiException carrying
 * the server's msg_no and message. Failures that reach onError are mapped by exception type to one
 * fixed message and wrapped as a local-error ApiException. Both paths end in handleError, which
 * shows a toast unless the subclass intercepts.
 */
package com.ixsalia.dualscreenadvert.network

import com.ixsalia.util.helpers.ToastUtils
import com.squareup.moshi.JsonDataException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

import org.json.JSONException

import retrofit2.HttpException

/**
 * 响应结果订阅基类
 */
abstract class ResponseObserver<T> : Observer<LqkAdvertNetWorkResponse<T>> {
    /** 句柄  */
    private var disposable: Disposable? = null
    /** 静默标志，不显示错误提示 */
    private var silent = false

    /**
     * 返回成功响应回调
     *
     * @param t 响应对象
     */
    abstract fun onResult(t: LqkAdvertNetWorkResponse<T>)

    /**
     * 拦截错误设置，返回true时拦截，不显示错误提示
     *
     * @param e 异常
     * @return 是否拦截
     */
    open fun interceptError(e: ApiException): Boolean {
        return false
    }

    private fun handleError(e: ApiException) {
        // A subclass that returns true from interceptError takes over error display; otherwise
        // e.message is shown as a toast.
        if (!silent && !interceptError(e)) {
            ToastUtils.showText(e.message)
        }
    }

    /**
     * 请求结果回调
     *
     * @param response 返回响应
     */
    final override fun onNext(response: LqkAdvertNetWorkResponse<T>) {
        // A failed envelope never reaches onResult. For example, result=false with msg_no=5 gives
        // an ApiException with code 5, and isLocalError returns false.
        if (response.result) {
            /** 返回成功时，执行回调方法  */
            onResult(response)
        } else {
            /** 返回异常处理  */
            handleError(ApiException(response.msg_no, response.message))
        }
    }

    /**
     * 请求完成
     */
    final override fun onComplete() {
        disposeIfDisposed()
    }

    final override fun onError(e: Throwable) {
        var message: String?
        if (e is ConnectException || e is SocketException) {
            message = "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38"
        } else if (e is SocketTimeoutException) {
            message = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6"
        } else if (e is UnknownHostException || e is HttpException) {
            message = "\u670d\u52a1\u5668\u8fde\u63a5\u5f02\u5e38"
        } else if (e is JsonDataException || e is JSONException || e is ParseException) {
            message = "\u6570\u636e\u89e3\u6790\u9519\u8bef"
        } else {
            message = "\u672a\u77e5\u9519\u8bef"
        }
        // The original throwable becomes the cause, and the code is set to the local error value.
        handleError(ApiException(message, e))
        disposeIfDisposed()
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    private fun disposeIfDisposed() {
        if (disposable?.isDisposed == true) {
            disposable?.dispose()
        }
    }
}
