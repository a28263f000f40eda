package com.ixsalia.charge;

import android.app.Activity;
import android.view.View;

/** The title bar's back button of {@link ChargeMethodSelector}: leaves without a choice. */
public class ChargeBackClickListener implements View.OnClickListener {
    private final Activity activity;

    public ChargeBackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
