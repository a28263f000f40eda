/*
 * Records the click for tracking, then starts the takeout marketing screen's save; the screen
 * decides what saving does.
 */
package com.ixsalia.pos.industry.weiorder;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** The takeout marketing screen's save button. */
final class SaveClickListener implements View.OnClickListener {
    private final TakeOutMarketingActivity activity;

    SaveClickListener(TakeOutMarketingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        activity.save();
    }
}
