/*
 * Stand-in for the phone ordering device's LAN link to the till (the mobile open table, ResendDialog,
 * OrderResultActivity). How the device finds the till and what it sends over the link is a device protocol that is
 * not in the first commit and is not known here, so no till is reached: the link reports no connection (state 0)
 * unless a test's own call sets another state, reconnecting changes nothing, and an order resent over the link
 * reaches the till only while the link is connected (state 1); the till then holds it. The orders that failed on the
 * link (per table and table number) are the ones a test's own call kept.
 */
package com.ixsalia.dcb.api.client;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PosConnection {
    /** The link's state: 1 connected, 0 no connection, 4 the till's account does not match, -1 connecting. */
    public static volatile int connectState = 0;

    /** Whether the till asks the device to confirm the settlement before a 3004 order is finished: not asked. */
    public static volatile boolean settlementRequired = false;

    private static final Set<Object> RECEIVED = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private static final Map<String, Object> FAILED = new ConcurrentHashMap<>();

    private PosConnection() {
    }

    /** Sends [order] to the till; true when the till took it (only while connected). */
    public static boolean send(Object order) {
        if (connectState != 1) {
            return false;
        }
        RECEIVED.add(order);
        return true;
    }

    /** Whether the till holds [order]. */
    public static boolean isReceived(Object order) {
        return RECEIVED.contains(order);
    }

    /** The order that failed on the link for table [tableId]'s number [tableNumber], null when none did. */
    public static Object failedOrder(long tableId, long tableNumber) {
        return FAILED.get(tableId + "." + tableNumber);
    }

    /** Keeps [order] as failed on the link for table [tableId]'s number [tableNumber]. */
    public static void keepFailedOrder(long tableId, long tableNumber, Object order) {
        FAILED.put(tableId + "." + tableNumber, order);
    }

    /** Connects again to the till at [address] (none is reached: the state stays as it is). */
    public static void reconnect(String address) {
    }

    /** Back to no connection and no orders held (a test's end). */
    public static void reset() {
        connectState = 0;
        settlementRequired = false;
        RECEIVED.clear();
        FAILED.clear();
    }
}
