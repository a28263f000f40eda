package com.ixsalia.mobileopentable;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** The order result screen's retry after a failure: the link to the till connects again, with progress shown. */
class RefreshClickListener implements View.OnClickListener {
    private final OrderResultActivity activity;

    RefreshClickListener(OrderResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        activity.showProgress();
        activity.reconnect();
    }
}
