package com.ixsalia.util.network.model

import k.s

data class RetrofitInterceptorEntity(
    /**
     * 基础Url地址
     */
    val url: String = "",
    /**
     * Headers
     */
    val headers: s = s.a().a()
)
