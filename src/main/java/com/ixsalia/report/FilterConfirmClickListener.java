package com.ixsalia.report;

import android.view.View;

/** The filter screen's title OK button: checks the dates and returns the chosen conditions. */
class FilterConfirmClickListener implements View.OnClickListener {
    private final FilterActivity activity;

    FilterConfirmClickListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitFilter();
    }
}
