/*
 * Groups the logging options with defaults, so a caller can override only the ones it needs by
 * name. Debug logging is off by default, and isDebug is the only mutable field, so it can be
 * switched after construction.
 */
package com.ixsalia.util.network.model

data class RetrofitConfigEntity(
    /**
     * TAG标签
     */
    val tag: String = "Retrofit_TAG",
    /**
     * 是否开启日志
     */
    var isDebug: Boolean = false,
    /**
     * 是否开启线程的Log
     */
    val enableThreadName: Boolean = true,
    /**
     * 打印请求
     */
    val requestPrint: Boolean = true,
    /**
     * 打印请求TAG标签
     */
    val requestTag: String = "Request",
    /**
     * 打印返回
     */
    val responsePrint: Boolean = true,
    /**
     * 打印返回TAG标签
     */
    val responseTag: String = "Response",
    /**
     * 是否隐藏竖线
     */
    val hideVerticalLineFlag: Boolean = true
)
