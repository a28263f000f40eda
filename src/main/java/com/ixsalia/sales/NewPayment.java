package com.ixsalia.sales;

import android.os.Bundle;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

/**
 * The payment screen that the sales list's "new" button opens: titled with the extra "ActLabel", it shows the order
 * number it was given ("sOrderNo"; the order "OrderID"). Nothing in the first commit tells more of it.
 */
public class NewPayment extends ActivityRoot {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.new_payment);
        Bundle extras = getIntent().getExtras();
        setTitleTextViewHideRightView(extras.getString("ActLabel", ""));
        ((TextView) findViewById(R.id.new_payment_order_no)).setText(extras.getString("sOrderNo", ""));
    }
}
