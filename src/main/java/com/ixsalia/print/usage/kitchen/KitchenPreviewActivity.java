package com.ixsalia.print.usage.kitchen;

import com.ixsalia.diamond.R;
import com.ixsalia.print.usage.UsagePreviewActivity;

/** The kitchen usage's preview (printer page, kitchen): the sample order's slip, printed on the kitchen printers. */
public class KitchenPreviewActivity extends UsagePreviewActivity {
    public KitchenPreviewActivity() {
        super(R.string.printer_usage_kitchen, "kitchen_not_specified");
    }
}
