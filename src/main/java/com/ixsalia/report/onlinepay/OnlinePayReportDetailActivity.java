package com.ixsalia.report.onlinepay;

import android.os.Bundle;
import android.widget.TextView;

import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.date.DateFormatUtils;
import com.ixsalia.vip.R;

/**
 * One online payment of the online pay report: its order number, pay type, status, amount, time and cashier, as the
 * report puts them in the extras.
 */
public class OnlinePayReportDetailActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pay_report_detail);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_detail_order_no)).setText(extras.getString("sOrderNo"));
        ((TextView) findViewById(R.id.tv_detail_pay_type)).setText(extras.getString("sPayType"));
        ((TextView) findViewById(R.id.tv_detail_status)).setText(extras.getString("sStatusText"));
        ((TextView) findViewById(R.id.tv_detail_amount)).setText(extras.getString("fAmount"));
        ((TextView) findViewById(R.id.tv_detail_time)).setText(
                DateFormatUtils.formatDateTime(String.valueOf(extras.getLong("nDateTime")), this));
        ((TextView) findViewById(R.id.tv_detail_user)).setText(extras.getString("sUserName"));
    }
}
