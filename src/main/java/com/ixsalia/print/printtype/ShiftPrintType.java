/*
 * Serves only the "shift" print type id.
 */
package com.ixsalia.print.printtype;

import android.content.Context;

/**
 * The shift handover receipt.
 */
public class ShiftPrintType extends PrintType {
    public ShiftPrintType(Context context) {
        super(context, types("shift"));
    }
}
