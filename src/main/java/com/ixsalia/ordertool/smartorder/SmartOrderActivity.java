package com.ixsalia.ordertool.smartorder;

import com.ixsalia.diamond.R;
import com.ixsalia.ordertool.OrderToolPagesActivity;

/** The smart order screen: its settings page (switch and download code), its introduction and its app download. */
public class SmartOrderActivity extends OrderToolPagesActivity {
    @Override
    protected int getTitleRes() {
        return R.string.smart_order_name;
    }

    @Override
    protected Object[][] getPages() {
        return new Object[][]{
                {R.string.smart_order_name, SmartOrderSettingsFragment.class},
                {R.string.order_tool_introduction, SmartOrderIntroFragment.class},
                {R.string.order_tool_download, SmartOrderDownloadFragment.class},
        };
    }
}
