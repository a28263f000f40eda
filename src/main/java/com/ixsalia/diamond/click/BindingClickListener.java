/*
 * Click listener that records each click through TrackViewHelper and then forwards it, with the
 * fixed int given at construction, to a ClickHandler.
 */
package com.ixsalia.diamond.click;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

public final class BindingClickListener implements View.OnClickListener {
    final ClickHandler handler;
    final int position;

    public BindingClickListener(ClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        TrackViewHelper.trackViewOnClick(view);
        // The int passed as viewId is this listener's position, not the clicked view's id.
        handler.handleClick(position, view);
    }

    public interface ClickHandler {
        void handleClick(int viewId, View clickView);
    }
}
