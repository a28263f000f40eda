package com.ixsalia.print.printtype;

import com.ixsalia.print.PrintDestination;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The print type ids of each usage. A "_reprint" id prints again what its base id printed; a
 * "_not_specified" id goes to every printer of the usage.
 */
public final class PrintTypeCatalog {
    private PrintTypeCatalog() {
    }

    private static Set<String> of(String... ids) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(ids)));
    }

    public static final Set<String> receiptTypes = of("settle_receipt", "settle_receipt_reprint", "receipt_not_specified",
            "takeout", "takeout_reprint", "shift", "auth", "vip_recharge");
    public static final Set<String> tagTypes = of("tag_not_specified", "tag_not_specified_reprint");
    public static final Set<String> kitchenTypes = of("kitchen_port", "kitchen_total", "kitchen_slip_by_category",
            "kitchen_port_reprint", "kitchen_total_reprint", "kitchen_slip_by_category_reprint", "kitchen_not_specified",
            "dish", "dish_reprint");
    public static final Set<String> deliveryTypes = of("delivery_not_specified");
    /** Types printed after the receipt settings' delay (the settle receipt, first print only). */
    public static final Set<String> delayedTypes = of("settle_receipt", "takeout");

    public static Set<String> typesOf(PrintDestination usage) {
        switch (usage) {
            case RECEIPT:
                return receiptTypes;
            case TAG:
                return tagTypes;
            case KITCHEN:
                return kitchenTypes;
            default:
                return deliveryTypes;
        }
    }
}
