package com.ixsalia.mobileopentable;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** The order result screen's back: the screen closes with its result. */
class BackClickListener implements View.OnClickListener {
    private final OrderResultActivity activity;

    BackClickListener(OrderResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        activity.finishByResult();
    }
}
