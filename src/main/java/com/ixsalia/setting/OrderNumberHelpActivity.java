package com.ixsalia.setting;

import android.os.Bundle;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

/** Tells how an order number is made from its rule (the order number list's help button opens it). */
public class OrderNumberHelpActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.order_number_help);
        setTitleTextViewHideRightView(getString(R.string.order_number_help));
    }
}
