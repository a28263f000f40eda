package com.ixsalia.milestone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixsalia.sales.Sales;
import com.ixsalia.track.util.TrackViewHelper;

/** The business type rows: the sales row opens the sales list (type 100001), the sales-return row the returns (100015). */
public class BusinessTypeClickListener implements View.OnClickListener {
    private final Activity activity;

    public BusinessTypeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        String businessType = v.getId() == com.ixsalia.diamond.R.id.business_type_sales_returnLayout ? "100015" : "100001";
        activity.startActivity(new Intent(activity, Sales.class).putExtra("BusinessType", businessType));
    }
}
