/*
 * A click listener that records the tap with the tracking helper, then starts the printer help
 * screen from the activity it was built with.
 */
package com.ixsalia.pos.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixsalia.print.PrinterFaqHelpActivity;
import com.ixsalia.track.util.TrackViewHelper;

/** The kitchen print setting's help button: opens the printer questions and answers. */
final class HelpClickListener implements View.OnClickListener {
    private final Activity activity;

    HelpClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the screen starts, so the tap is recorded even if starting the
        // screen fails.
        TrackViewHelper.trackViewOnClick(v);
        activity.startActivity(new Intent(activity, PrinterFaqHelpActivity.class));
    }
}
