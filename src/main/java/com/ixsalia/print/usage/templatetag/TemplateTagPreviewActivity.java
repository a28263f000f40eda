package com.ixsalia.print.usage.templatetag;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.UsagePreviewActivity;
import com.ixsalia.util.helpers.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/** The label usage's preview (printer page, labels): a label a product line of the sample order, printed on the label printers. */
public class TemplateTagPreviewActivity extends UsagePreviewActivity {
    public TemplateTagPreviewActivity() {
        super(R.string.printer_usage_tag, "tag_not_specified");
    }

    @Override
    protected List<PrintContent> buildSlips(PosActivitySettementEntity order) {
        return labels(order);
    }

    /** A label a product line of the order (also the label usage's test page, TagSettingsStore). */
    public static ArrayList<PrintContent> labels(PosActivitySettementEntity order) {
        ArrayList<PrintContent> labels = new ArrayList<>();
        for (PosActivityProductEntity product : order.productList) {
            labels.add(new PrintContent.Builder()
                    .appendPlainText(product.name + "  " + NumberFormatter.formatAmount(product.getSalesPrice()))
                    .build());
        }
        return labels;
    }
}
