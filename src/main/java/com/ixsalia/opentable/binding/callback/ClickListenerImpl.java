package com.ixsalia.opentable.binding.callback;

import android.view.View;

/**
 * A view click listener of a binding class: passes each click to the binding with the source id
 * that tells which view's handler to run.
 */
public final class ClickListenerImpl implements View.OnClickListener {

    public interface ClickCallback {
        void handleClick(int sourceId, View callbackArg_0);
    }

    private final ClickCallback callback;
    private final int sourceId;

    public ClickListenerImpl(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.handleClick(sourceId, view);
    }
}
