package com.ixsalia.scanorder.settings;

import com.ixsalia.diamond.R;
import com.ixsalia.ordertool.OrderToolPagesActivity;

/** The scan-order settings of a shop with tables: its more settings, its modes (with the
 * table QR code export), the store's own mini program and its products (display and extra fees). */
public class ScanOrderSettingActivity extends OrderToolPagesActivity {
    @Override
    protected int getTitleRes() {
        return R.string.scan_code_order_dishes;
    }

    @Override
    protected Object[][] getPages() {
        return new Object[][]{
                {R.string.order_tool_more_settings, ScanOrderMoreSettingFragment.class},
                {R.string.scan_order_mode_page, ScanOrderModeFragment.class},
                {R.string.order_tool_store_mini_program, StoreExclusiveMiniProgramFragment.class},
                {R.string.pos_setting_product_manage, ProductManageFragment.class},
        };
    }
}
