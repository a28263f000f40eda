/*
 * Builds a PrintCore.Resolver that turns a request, a print type id plus a printer config, into a
 * print mode giving copies and, depending on the mode, a delay or ignore lists. Reprint ids
 * re-enter resolve with their original id and the same config. The delivery and tag ids depend on
 * whether the printer has that usage, and the kitchen ids read copies and ignore lists from the
 * kitchen selection. Every other id uses its type selection's copies, defaulting to one, with a
 * configured delay for ids in PrintTypeCatalog.delayedTypes.
 */
package com.ixsalia.print;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.printtype.PrintTypeCatalog;
import com.ixsalia.print.printtype.PrintTypeSelection;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintData;

public class ReprintResolverFactory {
    public static PrintCore.Resolver createResolver () {
        return new PrintCore.Resolver () {
            @Override
            public Result resolve (Request request) throws Exception {
                switch (request.type) {
                    case "settle_receipt_reprint": {
                        // Recursion goes one level deep: the base id is handled by a later case or
                        // by the default branch.
                        return resolve (new Request ("settle_receipt", request.config));
                    }
                    case "dish_reprint": {
                        return resolve (new Request ("dish", request.config));
                    }
                    case "kitchen_port_reprint": {
                        return resolve (new Request ("kitchen_port", request.config));
                    }
                    case "kitchen_total_reprint": {
                        return resolve (new Request ("kitchen_total", request.config));
                    }
                    case "kitchen_slip_by_category_reprint": {
                        return resolve (new Request ("kitchen_slip_by_category", request.config));
                    }
                    case "tag_not_specified_reprint": {
                        // Maps to "tag_not_specified" without the suffix, which the tag case below
                        // handles.
                        return resolve (new Request ("tag_not_specified", request.config));
                    }
                    case "delivery_not_specified": {
                        if (request.config.getUsages ().contains (PrintDestination.DELIVERY)) {
                            // One copy when the printer serves DELIVERY, otherwise zero.
                            return new Result (new PrintCore.TimedPrintMode (1));
                        } else {
                            return new Result (new PrintCore.TimedPrintMode (0));
                        }
                    }
                    case "tag_not_specified": {
                        if (request.config.getUsages ().contains (PrintDestination.TAG)) {
                            // The TAG selection is cast to TagUsageSelection so its product type
                            // ignore list can go into the tag mode with one copy.
                            UsageSelections.TagUsageSelection usageSelection = (UsageSelections.TagUsageSelection) request.config.getUsageSelection (PrintDestination.TAG);
                            return new Result (new PrintCore.TagPrintMode (1, usageSelection.getProductTypeIgnoreList ()));
                        } else {
                            return new Result (new PrintCore.TimedPrintMode (0));
                        }
                    }
                    case "kitchen_port":
                    case "kitchen_total":
                    case "kitchen_slip_by_category": {
                        final UsageSelections kitchenUsageSelection = request.config.getUsageSelection (PrintDestination.KITCHEN);
                        if (kitchenUsageSelection != null) {
                            UsageSelections.KitchenUsageSelection localKitchenUsageSelection;

                            PrintTypeSelection typeSelection;

                            localKitchenUsageSelection = (UsageSelections.KitchenUsageSelection) kitchenUsageSelection;

                            // The copy count comes only from the kitchen selection. A missing type
                            // gives 0 copies, unlike the default branch, which gives 1.
                            typeSelection = kitchenUsageSelection.getTypeSelection (request.type);

                            return new Result (new PrintCore.KitchenPrintMode (
                                typeSelection == null ? 0 : typeSelection.copies,
                                localKitchenUsageSelection.getProductTypeIgnoreList (),
                                    localKitchenUsageSelection.getOrderIgnoreList (),
                                    localKitchenUsageSelection.getOpenTableAreaIgnoreList ()
                            ));
                        } else {
                            // A printer without a kitchen usage gets zero copies for every kitchen
                            // type.
                            return new Result (new PrintCore.TimedPrintMode (0));
                        }
                    }
                    default: {
                        PrintTypeSelection printTypeSelection = request.config.getPrintTypeSelection (request.type);
                        int delay = 0;

                        // Only ids in delayedTypes get a delay, read from the receipt print
                        // settings on each call; all others use 0.
                        if (PrintTypeCatalog.delayedTypes.contains (request.type)) {
                            delay = ReceiptPrintData.from (RootApplication.getInstance2 ()).getConfig ().getDelay ();
                        }

                        // No selection means one copy: an id with no selection prints once, and a
                        // selection with copies = 3 prints three.
                        if (printTypeSelection == null) {
                            return new Result (new PrintCore.TimedPrintMode (1, delay));
                        } else {
                            return new Result (new PrintCore.TimedPrintMode (printTypeSelection.copies, delay));
                        }
                    }
                }
            }
        };
    }
}
