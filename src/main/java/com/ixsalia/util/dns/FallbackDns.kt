/*
 * Resolves host names for OkHttp from the pre-resolver's address strings and falls back to the
 * system resolver whenever that yields no usable address.
 */
package com.ixsalia.util.dns

import java.net.InetAddress
import com.ixsalia.util.network.dns.HostPreResolver
import okhttp3.Dns

class FallbackDns : Dns {
    // Uses the pre-resolved addresses when available, otherwise the system resolver
    override fun lookup(hostname: String): List<InetAddress> {
        if (hostname.isBlank()) return Dns.SYSTEM.lookup(hostname)
        val addresses = HostPreResolver.dnsService().resolve(hostname)
        return if (addresses.isNullOrEmpty()) {
            Dns.SYSTEM.lookup(hostname)
        } else {
            val ret = ArrayList<InetAddress>()
            // A string that fails to parse is dropped, so one bad entry does not fail the lookup.
            addresses.map { runCatching { InetAddress.getByName(it) }.getOrNull() }.forEach {
                if (it != null) ret.add(it)
            }
            if (ret.isEmpty()) Dns.SYSTEM.lookup(hostname) else ret
        }
    }
}
