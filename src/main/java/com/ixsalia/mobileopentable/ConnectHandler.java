package com.ixsalia.mobileopentable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** On the main thread: a connection attempt ended, the order result screen shows the link's state. */
class ConnectHandler extends Handler {
    private final OrderResultActivity activity;

    ConnectHandler(OrderResultActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.hideProgress();
        activity.updateConnectState();
    }
}
