package com.ixsalia.print.usage.delivery;

import com.ixsalia.diamond.R;
import com.ixsalia.print.usage.UsagePreviewActivity;

/** The delivery usage's preview (printer page, delivery): the sample order's slip, printed on the delivery printers. */
public class DeliveryPreviewActivity extends UsagePreviewActivity {
    public DeliveryPreviewActivity() {
        super(R.string.printer_usage_delivery, "delivery_not_specified");
    }
}
