package com.ixsalia.print.printtype;

import android.content.Context;

/**
 * The dish list of an open table (what was ordered), and its reprint.
 */
public class OpenTablePrintType extends PrintType {
    public OpenTablePrintType(Context context) {
        super(context, types("dish", "dish_reprint"));
    }
}
