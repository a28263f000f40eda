package com.ixsalia.print.usage;

import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.printtype.PrintTypeCatalog;
import com.ixsalia.print.printtype.PrintTypeSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * The usage a printer gets when it is added without choosing: a receipt printer (ESC/POS) prints
 * every receipt type, a label printer (TSPL) every label type, one copy each, leaving nothing out.
 */
public final class PrintFormatFactory {
    private PrintFormatFactory() {
    }

    private static List<PrintTypeSelection> allOf(PrintDestination usage) {
        List<PrintTypeSelection> selections = new ArrayList<>();
        for (String id : PrintTypeCatalog.typesOf(usage)) {
            selections.add(new PrintTypeSelection(id, 1));
        }
        return selections;
    }

    public static UsageSelections createReceiptFormat() {
        return new UsageSelections(PrintDestination.RECEIPT, allOf(PrintDestination.RECEIPT));
    }

    public static UsageSelections createLabelFormat() {
        return new UsageSelections.TagUsageSelection(allOf(PrintDestination.TAG), new ArrayList<Long>());
    }
}
