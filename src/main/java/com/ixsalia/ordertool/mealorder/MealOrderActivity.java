package com.ixsalia.ordertool.mealorder;

import com.ixsalia.diamond.R;
import com.ixsalia.ordertool.OrderToolPagesActivity;

/** The meal order (self-ordering) screen: its switch and download page, and its help page. */
public class MealOrderActivity extends OrderToolPagesActivity {
    @Override
    protected int getTitleRes() {
        return R.string.meal_order_name;
    }

    @Override
    protected Object[][] getPages() {
        return new Object[][]{
                {R.string.meal_order_name, MealOrderDownloadFragment.class},
                {R.string.order_tool_introduction, MealOrderIntroFragment.class},
        };
    }
}
