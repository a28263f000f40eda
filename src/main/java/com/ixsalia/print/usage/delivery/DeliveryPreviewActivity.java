package com.ixsalia.print.usage.delivery;

import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PrintTask;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.UsagePreviewActivity;

import java.util.Collections;
import java.util.List;

/** The delivery usage's preview (printer page, delivery): the sample order's slip, printed on the delivery printers. */
public class DeliveryPreviewActivity extends UsagePreviewActivity {
    @Override
    protected int titleRes() {
        return R.string.printer_usage_delivery;
    }

    @Override
    protected String printType() {
        return "delivery_not_specified";
    }

    @Override
    protected List<PrintContent> buildSlips(PosActivitySettementEntity order) {
        return Collections.singletonList(new PrintTask(this, order).buildReceipt());
    }
}
