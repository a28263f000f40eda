package com.ixsalia.mobileopentable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** On the main thread: the order result screen closes with its result (after the paid notice). */
class UiHandler extends Handler {
    private final OrderResultActivity activity;

    UiHandler(OrderResultActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing()) {
            activity.finishByResult();
        }
    }
}
