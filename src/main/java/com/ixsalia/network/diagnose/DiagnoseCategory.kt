/*
 * Names the kind of network check each DiagnoseItem performs.
 */
package com.ixsalia.network.diagnose

/**
 * 诊断项分类。
 */
enum class DiagnoseCategory {
    NETWORK_SWITCH,
    WIFI_SIGNAL,
    WIFI_CONNECTION,
    IP_ADDRESS,
    ROUTER,
    INTERNET,
    SERVER,
    /** 登录环节的网络链路 */
    LOGIN_ROUTE,
}
