package com.ixsalia.mobileopentable;

import com.ixsalia.dcb.api.client.PosConnection;
import com.ixsalia.dcb.api.util.ServerAddressStore;

/** Connects the link to the till again at the kept address, then tells the screen's connect handler. */
class ReconnectThread extends Thread {
    private final OrderResultActivity activity;

    ReconnectThread(OrderResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServerAddressStore store = new ServerAddressStore(activity);
        PosConnection.reconnect(store.getServerAddress());
        store.close();
        activity.connectHandler.sendEmptyMessage(0);
    }
}
