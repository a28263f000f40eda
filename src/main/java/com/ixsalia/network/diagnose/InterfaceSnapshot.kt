package com.ixsalia.network.diagnose

import java.util.Locale

/**
 * 网络接口快照，包含名称、状态、IP 地址和子网前缀长度。
 */
data class InterfaceSnapshot(
    val name: String,
    val state: String,
    val ip: String,
    val prefixLength: Int?,
) {
    /** 接口是否为无线网络（wlan 或 wifi 前缀）。 */
    val isWifi: Boolean get() =
        name.startsWith("wlan", ignoreCase = true) || name.startsWith("wifi", ignoreCase = true)

    /** 接口是否为以太网（eth 前缀）。 */
    val isEthernet: Boolean get() = name.startsWith("eth", ignoreCase = true)

    /** 接口是否为局域网接口（即 WiFi 或以太网）。 */
    val isLanInterface: Boolean get() = isWifi || isEthernet

    /** 接口状态转为大写后是否包含 "UP"。 */
    val isUp: Boolean get() = state.uppercase(Locale.getDefault()).contains("UP")
}
