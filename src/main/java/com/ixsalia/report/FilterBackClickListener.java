package com.ixsalia.report;

import android.view.View;

/** The filter screen's title back button: leaves the filter without applying it (result code 2). */
class FilterBackClickListener implements View.OnClickListener {
    private final FilterActivity activity;

    FilterBackClickListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cancelFilter();
    }
}
