package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

/** Keeps the id that the push service gave this device, which the server addresses it by. */
public class PushClientModel {
    private final PreferenceManager2 preferences;

    public PushClientModel(Context context) {
        preferences = new PreferenceManager2(context);
    }

    public void updateClientId(long clientId) {
        preferences.setPushClientId(String.valueOf(clientId));
    }

    public void close() {
        preferences.close();
    }
}
