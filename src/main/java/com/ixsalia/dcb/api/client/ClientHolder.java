/*
 * Keeps one lazily created shared holder for a Netty Channel and reports whether that channel is
 * set and active.
 */
package com.ixsalia.dcb.api.client;

import io.netty.channel.Channel;

public class ClientHolder {

    /** 连接通道 */
    public Channel channel;

    public static ClientHolder getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ClientHolder instance = new ClientHolder();
    }

    public static boolean isChannelActive() {
        if (getInstance().channel != null) {
            // Read into a local so the null check and isActive use the same reference.
            Channel c = getInstance().channel;
            return c != null && c.isActive();
        }

        return false;
    }
}
