package com.ixsalia.pos.industry.weiorder;

/** Holds the callback type of the WeChat shop binding's result (not in the first commit; BindingActivityListener implements it). */
public final class BindingCallbackHolder {

    private BindingCallbackHolder() {
    }

    /** Told whether binding the shop succeeded. */
    public interface BindingCallback {
        void onResult(boolean success);
    }
}
