/*
 * Builds PrintCore.ReprintFilter objects that decide whether a printer configuration should take a
 * given print or reprint. forReprintType maps a reprint type id to the id of its original print
 * and hands it to forPrintType, which accepts when the configuration holds a selection for that id
 * with at least one copy. The four "not specified" ids go to forUsage instead, which only checks
 * that the printer serves the matching destination. None of the filters read the clazz argument.
 */
package com.ixsalia.print;

import com.ixsalia.print.printtype.PrintTypeSelection;

public class PrintReprintFilters {
    public static PrintCore.ReprintFilter forReprintType(final String printType) {
        return new PrintCore.ReprintFilter() {
            @Override
            public boolean accept(PrinterUsageConfig config, Class clazz, String reprintType) {
                String originalPrintTypeId;

                // The switch tests the reprintType given to accept, not the printType captured by
                // the factory; the captured value is used only by the default branch.
                switch (reprintType) {
                    case "settle_receipt_reprint": {
                        originalPrintTypeId = "settle_receipt";
                        break;
                    }
                    case "kitchen_port_reprint": {
                        originalPrintTypeId = "kitchen_port";
                        break;
                    }
                    case "kitchen_total_reprint": {
                        originalPrintTypeId = "kitchen_total";
                        break;
                    }
                    case "kitchen_slip_by_category_reprint": {
                        originalPrintTypeId = "kitchen_slip_by_category";
                        break;
                    }
                    case "dish_reprint": {
                        originalPrintTypeId = "dish";
                        break;
                    }
                    case "takeout_reprint": {
                        originalPrintTypeId = "takeout";
                        break;
                    }
                    case "tag_not_specified_reprint": {
                        // The "not specified" ids ignore copy counts: any printer whose usages
                        // include the destination is accepted.
                        return forUsage(PrintDestination.TAG).accept(config, clazz, reprintType);
                    }
                    case "delivery_not_specified": {
                        return forUsage(PrintDestination.DELIVERY).accept(config, clazz, reprintType);
                    }
                    case "receipt_not_specified": {
                        return forUsage(PrintDestination.RECEIPT).accept(config, clazz, reprintType);
                    }
                    case "kitchen_not_specified": {
                        return forUsage(PrintDestination.KITCHEN).accept(config, clazz, reprintType);
                    }
                    default: {
                        // An unlisted reprintType falls back to the factory's printType, so
                        // forReprintType("takeout") called with reprintType "x" checks the
                        // "takeout" selection.
                        originalPrintTypeId = printType;

                        break;
                    }
                }

                // reprintType is passed on unchanged, and forPrintType's filter never reads it.
                return forPrintType(originalPrintTypeId).accept(config, clazz, reprintType);
            }
        };
    }

    public static PrintCore.ReprintFilter forPrintType(final String printType) {
        return new PrintCore.ReprintFilter() {
            @Override
            public boolean accept(PrinterUsageConfig config, Class clazz, String reprintType) {
                PrintTypeSelection typeSelection = config.getPrintTypeSelection(printType);

                // A missing selection and zero copies both reject; a selection with copies = 2
                // accepts.
                return typeSelection != null && typeSelection.copies > 0;
            }
        };
    }

    public static PrintCore.ReprintFilter forUsage(final PrintDestination usage) {
        return new PrintCore.ReprintFilter() {
            @Override
            public boolean accept(PrinterUsageConfig config, Class clazz, String reprintType) {
                // Only membership is checked; the contents of that usage's selection are not
                // looked at.
                return config.getUsages().contains(usage);
            }
        };
    }
}
