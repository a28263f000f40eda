package com.ixsalia.pos.settings;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.main.OrderType;
import com.ixsalia.ui.ActivityRoot;

/**
 * The order types the till tells apart (phone, car, table, online and other orders, keys 86001 to
 * 86005 as OrderType names them), one row each.
 */
public class OrderTypeSettingActivity extends ActivityRoot {
    static final String[] ORDER_TYPE_IDS = {"86001", "86002", "86003", "86004", "86005"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_order_type_setting);
        setTitleTextViewHideRightView(getString(R.string.order_type_setting_title));
        LinearLayout list = findViewById(R.id.order_type_list);
        for (String id : ORDER_TYPE_IDS) {
            TextView row = new TextView(this);
            row.setText(new OrderType.Builder().setTypeId(id).build().getOrderTypeName());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            list.addView(row);
        }
    }
}
