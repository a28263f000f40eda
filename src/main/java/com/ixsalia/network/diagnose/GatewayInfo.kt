package com.ixsalia.network.diagnose

/**
 * 网关 IP 与接口名的快照。
 */
data class GatewayInfo(
    val gateway: String?,
    val iface: String?,
)
