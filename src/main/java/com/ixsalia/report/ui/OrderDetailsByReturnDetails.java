package com.ixsalia.report.ui;

import android.content.Context;
import android.os.Bundle;

import com.ixsalia.diamond.R;
import com.ixsalia.report.transactiondetail.OrderDetailsRoot;

/**
 * The details of a sale's return order (not in the first commit; written from its caller, the order details
 * screen's "go to the return" line): the return's lines (the stock-in rows), its payments back and totals.
 */
public class OrderDetailsByReturnDetails extends OrderDetailsRoot {

    public static void start(Context context, String orderNo, String orderTime) {
        context.startActivity(obtainIntent(context, OrderDetailsByReturnDetails.class, orderNo, orderTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setTitleTextViewHideRightView(R.string.pos_report_transaction_details_title);
        }
    }

    @Override
    public void getProductDoc(String orderNo, String orderTime) {
        mPresenter.loadReturnOrderDoc(orderNo, orderTime);
    }

    @Override
    public void getPayTypes(String orderNo, String orderTime) {
        mPresenter.loadPayTypes(orderNo, orderTime, true);
    }
}
