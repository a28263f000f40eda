package com.ixsalia.print.printtype;

/**
 * Kitchen slips: per station, the whole order, by category, and their reprints.
 */
public class KitchenPrintType extends PrintType {
    public KitchenPrintType() {
        super(null, types("kitchen_port", "kitchen_total", "kitchen_slip_by_category", "kitchen_port_reprint", "kitchen_total_reprint", "kitchen_slip_by_category_reprint", "kitchen_not_specified"));
    }
}
