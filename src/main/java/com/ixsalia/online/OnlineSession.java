package com.ixsalia.online;

import com.ixsalia.db.DbQueryHelper;

/** This till's online session with the app's server: it is opened for the signed-in shop, whose id names it. */
public final class OnlineSession {

    private OnlineSession() {
    }

    public static String getSessionId() {
        return DbQueryHelper.getInstance().getShopId();
    }
}
