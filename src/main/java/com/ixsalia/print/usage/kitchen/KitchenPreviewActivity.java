package com.ixsalia.print.usage.kitchen;

import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.main.PrintTask;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.UsagePreviewActivity;

import java.util.Collections;
import java.util.List;

/** The kitchen usage's preview (printer page, kitchen): the sample order's slip, printed on the kitchen printers. */
public class KitchenPreviewActivity extends UsagePreviewActivity {
    @Override
    protected int titleRes() {
        return R.string.printer_usage_kitchen;
    }

    @Override
    protected String printType() {
        return "kitchen_not_specified";
    }

    @Override
    protected List<PrintContent> buildSlips(PosActivitySettementEntity order) {
        return Collections.singletonList(new PrintTask(this, order).buildReceipt());
    }
}
