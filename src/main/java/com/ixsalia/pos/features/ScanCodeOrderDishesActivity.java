package com.ixsalia.pos.features;

import com.ixsalia.diamond.R;
import com.ixsalia.ordertool.OrderToolPagesActivity;

/** The scan-code ordering screen without tables: its function switch (auto confirm) and its numbering mode. */
public class ScanCodeOrderDishesActivity extends OrderToolPagesActivity {
    @Override
    protected int getTitleRes() {
        return R.string.scan_code_order_dishes;
    }

    @Override
    protected Object[][] getPages() {
        return new Object[][]{
                {R.string.scan_code_order_dishes, ScanOrderFunctionSwitchFragment.class},
                {R.string.order_tool_numbering_mode, FunctionIntroduction.class},
        };
    }
}
