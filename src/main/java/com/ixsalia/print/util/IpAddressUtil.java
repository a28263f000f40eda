package com.ixsalia.print.util;

import com.ixsalia.util.NetworkUtils;

/** IPv4 addresses as the numbers the printer discovery compares. */
public final class IpAddressUtil {
    private IpAddressUtil() {
    }

    public static long parseIp(String ip) {
        return NetworkUtils.ipToLong(ip);
    }
}
