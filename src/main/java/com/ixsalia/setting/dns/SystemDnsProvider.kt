/*
 * Reads the DNS server addresses of the device's active network, giving an empty list when the
 * connectivity service, active network or its link properties are missing.
 */
package com.ixsalia.setting.dns

import android.content.Context
import android.net.ConnectivityManager

/**
 * 读取当前网络的系统 DNS
 */
object SystemDnsProvider {

    /**
     * Nothing is cached, so each call reflects the network active at that moment.
     */
    fun getSystemDns(context: Context): List<String> {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return emptyList()
        val network = manager.activeNetwork ?: return emptyList()
        val properties = manager.getLinkProperties(network) ?: return emptyList()
        return properties.dnsServers.mapNotNull { it.hostAddress }
    }
}
