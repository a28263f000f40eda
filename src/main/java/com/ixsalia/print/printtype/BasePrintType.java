package com.ixsalia.print.printtype;

import android.content.Context;

/**
 * A print type for one-off prints (test prints from the settings screens): serves every id.
 */
public class BasePrintType extends PrintType {
    public BasePrintType(Context context) {
        super(context);
    }
}
