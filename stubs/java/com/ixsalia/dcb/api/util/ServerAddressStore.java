/*
 * Stand-in for the phone ordering device's LAN link (see PosConnection): the till's address the device keeps.
 * The address is kept in the device's preferences; close() has no open link to close.
 */
package com.ixsalia.dcb.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerAddressStore {
    private final SharedPreferences prefs;

    public ServerAddressStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("pos_link", Context.MODE_PRIVATE);
    }

    /** The till's address, null while none is kept. */
    public String getServerAddress() {
        return prefs.getString("server_address", null);
    }

    public void setServerAddress(String address) {
        prefs.edit().putString("server_address", address).apply();
    }

    public void close() {
    }
}
