/*
 * Stand-in for the phone ordering device's LAN link (see PosConnection): registers a screen's receiver for the
 * link's results. The link's results come from the till, which is not reached here, so none is ever sent.
 */
package com.ixsalia.dcb.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public final class ReceiverRegistry {
    /** The action of the link's result broadcasts. */
    public static final String ACTION = "com.ixsalia.dcb.api.RESULT";

    private ReceiverRegistry() {
    }

    /** Registers [receiver] with [context] for the link's results; [code] names the registering screen's request. */
    public static void register(Context context, BroadcastReceiver receiver, int code) {
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
