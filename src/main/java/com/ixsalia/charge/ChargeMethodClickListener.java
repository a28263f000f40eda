package com.ixsalia.charge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixsalia.wallet.R;

/**
 * The recharge method rows of {@link ChargeMethodSelector}: the chosen method goes back to the
 * screen that asked (extra {@link #EXTRA_METHOD}: {@link #METHOD_PACKAGE} or {@link #METHOD_UNION_PAY}).
 */
public class ChargeMethodClickListener implements View.OnClickListener {
    public static final String EXTRA_METHOD = "chargeMethod";
    public static final int METHOD_PACKAGE = 1;
    public static final int METHOD_UNION_PAY = 2;

    private final Activity activity;

    public ChargeMethodClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int method = v.getId() == R.id.llUnionPay ? METHOD_UNION_PAY : METHOD_PACKAGE;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_METHOD, method));
        activity.finish();
    }
}
