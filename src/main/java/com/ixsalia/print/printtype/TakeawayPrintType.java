/*
 * Serves the takeaway receipt, its reprint and the delivery slip.
 */
package com.ixsalia.print.printtype;

import android.content.Context;

/**
 * Takeaway receipts and delivery slips.
 */
public class TakeawayPrintType extends PrintType {
    public TakeawayPrintType(Context context) {
        super(context, types("takeout", "takeout_reprint", "delivery_not_specified"));
    }
}
