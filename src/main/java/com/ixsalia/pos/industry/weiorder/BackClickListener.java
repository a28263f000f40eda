package com.ixsalia.pos.industry.weiorder;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** The takeout marketing screen's back button: asks whether to save before leaving. */
final class BackClickListener implements View.OnClickListener {
    private final TakeOutMarketingActivity activity;

    BackClickListener(TakeOutMarketingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        activity.showQuitSaveDialog();
    }
}
