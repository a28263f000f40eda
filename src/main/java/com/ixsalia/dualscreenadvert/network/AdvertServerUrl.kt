package com.ixsalia.dualscreenadvert.network

import com.ixsalia.dualscreenadvert.AdvertManage

/**
 * 广告服务地址统一解析入口。
 */
object AdvertServerUrl {
    /**
     * 根据当前开关返回广告服务基础地址。
     */
    fun resolveBaseUrl(): String {
        // The advert.server.url setting points the client at another advert service, such as the
        // stand-in on this machine.
        System.getProperty("advert.server.url")?.let { return it }
        // The dual-screen switch is read on every call, so the host follows its value at that
        // moment.
        return if (AdvertManage.getInstance().isDualScreenEnabled()) {
            "https://test.service-host.example"
        } else {
            "https://service-host.example"
        }
    }
}
