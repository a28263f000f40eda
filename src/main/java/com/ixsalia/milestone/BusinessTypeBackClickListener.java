/*
 * Back-button click handler for the business type screen: it records the click through
 * TrackViewHelper, then finishes the activity it was given.
 */
package com.ixsalia.milestone;

import android.app.Activity;
import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** The business type screen's back button: closes it. */
public class BusinessTypeBackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BusinessTypeBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        activity.finish();
    }
}
