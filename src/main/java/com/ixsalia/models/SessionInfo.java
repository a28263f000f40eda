package com.ixsalia.models;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

/** The logged-in session's stored values (user, shop) under the name the warehouse screens use. */
public class SessionInfo extends PreferenceManager2 {
    public SessionInfo(Context context) {
        super(context);
    }
}
